/*
 * Holds one lazily built scheduler for the download engine. The constructor starts a
 * HandlerThread, routes its messages to DownloadMessageHandler, gives the Handler to
 * DownloadManager, installs a ChangeListener that requests scheduling, and posts a restore pass.
 * That pass runs on the scheduler thread: it loads the saved schedule, adjusts each task's status
 * against network state, saves it, and then sends message 1. stop() posts DownloadManager.shutdown
 * onto the same thread, so it runs after work already queued there.
 */
package com.tencent.mtt.miniqb.download.engine.database;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.evlabex.tencent.common.http.Apn;
import com.tencent.mtt.miniqb.download.engine.core.task.data.model.DownloadManager;
import com.tencent.mtt.miniqb.download.engine.transfer.http.DownloadTask;

import java.util.Iterator;
import java.util.List;

public class EngineInitializer
{
  DownloadManager engine;
  Handler handler;
  static EngineInitializer instance;
  public static String SERVICE_NAME = "QBDownloadService";
  DownloadMessageHandler messageHandler = null;

  /**
   * Told by DownloadWriter after each write of the task table; a no-op until the engine starts.
   */
  public interface ChangeListener
  {
    void notifyChanged();
  }

  /**
   * The default listener does nothing; the constructor replaces it, so change notices sent before
   * init are dropped.
   */
  static ChangeListener listener = new ChangeListener()
  {
    @Override
    public void notifyChanged()
    {
    }
  };

  /**
   * Builds the instance on the first call only; a context passed on later calls is ignored.
   */
  public static EngineInitializer init(Context context)
  {
    if (instance == null) {
      instance = new EngineInitializer(context);
    }
    return instance;
  }

  public static void stop()
  {
    if (instance != null) {
      instance.stopEngine();
    }
  }

  private void stopEngine()
  {
    // With no handler, as when init never ran, stopping does nothing.
    if (this.handler != null)
      this.handler.post(new Runnable()
      {
        @Override
        public void run()
        {
          if (EngineInitializer.this.engine != null)
            EngineInitializer.this.engine.shutdown();
        }
      });
  }

  private EngineInitializer(Context context)
  {
    this.engine = DownloadManager.getInstance(context);
    Apn.setApplicationContext(context);
    this.messageHandler = new DownloadMessageHandler(context, this.engine);
    HandlerThread schedulerThread = new HandlerThread("download_schedule_thread", 10);
    schedulerThread.start();
    // Wait until the scheduler thread's looper is available
    synchronized (this)
    {
      while (schedulerThread.getLooper() == null)
        try
        {
          wait();
        }
        catch (InterruptedException e)
        {
        }
    }
    // The same Handler drives DownloadMessageHandler and is given to DownloadManager, so both use
    // the one scheduler thread.
    this.handler = new Handler(schedulerThread.getLooper(), this.messageHandler);
    this.engine.setHandler(this.handler);
    listener = new ChangeListener()
    {
      @Override
      public void notifyChanged()
      {
        requestSchedule();
      }
    };
    // The restore pass is posted from the constructor, so it is the first work queued on the new
    // thread.
    scheduleTasks();
  }

  public void requestSchedule()
  {
    if (this.handler != null)
    {
      // Any pending message 1 is dropped before a new one is sent, so a burst of change notices
      // collapses into one handler pass.
      this.handler.removeMessages(1);
      this.handler.obtainMessage(1).sendToTarget();
    }
  }

  /**
   * Queued tasks get status 0. Other tasks get 0 only when connected and either on Wi-Fi or flagged
   * allow-mobile, and 6 in every other case.
   */
  void applyNetworkState(DownloadTask task)
  {
    if (task.isQueued())
      task.setStatus((byte)0);
    else if (!Apn.isConnected())
      task.setStatus((byte)6);
    else if ((Apn.isWifiNow()) || (task.isAllowMobile()))
      task.setStatus((byte)0);
    else
      task.setStatus((byte)6);
  }

  public void scheduleTasks()
  {
    if (this.handler != null)
      this.handler.post(new Runnable()
      {
        @Override
        public void run()
        {
          // A null schedule skips both passes but still ends with requestSchedule.
          List<DownloadTask> tasks = DownloadEngine.loadSchedule();
          if (tasks != null)
          {
            // Tasks that were running when the engine stopped are marked interrupted and dropped from the restore pass
            Iterator<DownloadTask> firstPassIterator = tasks.iterator();
            while (firstPassIterator.hasNext())
            {
              DownloadTask task = firstPassIterator.next();
              task.updateState(true, false);
              task.persist();
              // A status-2 task is marked interrupted and its status is reset by
              // applyNetworkState. It is still saved, and it is removed from the list so the
              // second pass skips it.
              if (task.getStatus() == 2)
              {
                task.markInterrupted(true, true);
                EngineInitializer.this.applyNetworkState(task);
                firstPassIterator.remove();
              }
              DownloadEngine.saveTask(task);
            }
            Iterator<DownloadTask> secondPassIterator = tasks.iterator();
            while (secondPassIterator.hasNext())
            {
              DownloadTask task = secondPassIterator.next();
              task.refreshTask(true);
              task.persist();
              // Statuses 0, 1 and 2 are re-evaluated by applyNetworkState; for example, a
              // non-queued task on mobile data without allow-mobile becomes 6. Status 6 becomes 0
              // if retryable, 11 becomes 6, 8 and 9 are set to themselves, and others stay
              // unchanged.
              switch (task.getStatus())
              {
              case 10:
              case 12:
              case 7:
              case 3:
              case 4:
              case 5:
              default:
                break;
              case 8:
                task.setStatus((byte)8);
                break;
              case 9:
                task.setStatus((byte)9);
                break;
              case 0:
              case 1:
              case 2:
                EngineInitializer.this.applyNetworkState(task);
                break;
              case 6:
                if (task.isRetryable())
                  task.setStatus((byte)0);
                break;
              case 11:
                task.setStatus((byte)6);
              }
              DownloadEngine.saveTask(task);
            }
          }
          // Message 1 is sent after both passes, so DownloadMessageHandler sees the restored
          // statuses.
          EngineInitializer.this.requestSchedule();
        }
      });
  }
}
