/*
 * Reloads all tasks from DownloadEngine and acts on each task's status code through
 * DownloadManager: it resumes, changes task state, dispatches or removes. Tasks whose status falls
 * out of the switch then have their recorded action applied. Type 1 copies the action onto the
 * matching observer's task and dispatches it, and type 2 clears the stored operations and may
 * delete files. The message's contents are never read, so any message triggers a full pass.
 */
package com.tencent.mtt.miniqb.download.engine.database;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tencent.mtt.miniqb.download.engine.core.task.data.model.DownloadDispatcher;
import com.tencent.mtt.miniqb.download.engine.core.task.data.model.DownloadManager;
import com.tencent.mtt.miniqb.download.engine.transfer.http.DownloadTask;

import java.util.Iterator;

public class DownloadMessageHandler
  implements Handler.Callback
{
  private DownloadManager engine;
  private Context context = null;

  public DownloadMessageHandler(Context context, DownloadManager manager)
  {
    this.engine = manager;
    this.context = context;
  }

  @Override
  public boolean handleMessage(Message message)
  {
    Iterator<DownloadTask> taskIterator = DownloadEngine.loadTasks().iterator();
    while (taskIterator.hasNext())
    {
      DownloadTask task = taskIterator.next();
      DownloadTask.TaskObserver observer;
      Iterator<DownloadTask.TaskObserver> deleteIterator;
      // Cases ending in continue skip the action step below; only status 6 and unlisted statuses
      // reach it.
      switch (task.getStatus())
      {
      case 0:
        this.engine.resumeAll();
        continue;
      case 6:
        // Status 6 calls resumeAll only when retryable, and either way falls through to the action
        // step.
        if (task.isRetryable())
          this.engine.resumeAll();
        break;
      case 8:
        this.engine.setTaskState(task.getId(), false, true);
        continue;
      case 9:
        this.engine.setTaskState(task.getId(), true, true);
        continue;
      case 10:
        this.engine.setTaskState(task.getId(), true, false);
        task.resetProgress();
        task.setStatus((byte)0);
        continue;
      case 11:
        this.engine.dispatchTask(task);
        continue;
      case 12:
        this.engine.removeTask(task.getId());
        continue;
      default:
        break;
      }
      // Apply the pending operation recorded on the task
      if (task.action.type == 1)
      {
        Iterator<DownloadTask.TaskObserver> applyIterator = this.engine.getTaskObservers().iterator();
        while (applyIterator.hasNext())
        {
          observer = applyIterator.next();
          // Only the first observer whose matches() accepts the id is used; the break ends the
          // search.
          if (observer.matches(task.getId()))
          {
            observer.getTask().action.apply(task.action.type, task.action.param);
            DownloadDispatcher.getInstance().dispatch(observer.getTask());
            break;
          }
        }
      }
      else if (task.action.type == 2)
      {
        ContentValues values = new ContentValues();
        values.put("id", Integer.valueOf(task.getId()));
        // The cleared operations are written before the observer lookup, so the write happens even
        // if no observer matches.
        values.put("download_operations", "");
        DownloadEngine.writeValues(values, true);
        deleteIterator = this.engine.getTaskObservers().iterator();
        while (deleteIterator.hasNext())
        {
          observer = deleteIterator.next();
          if (observer.matches(task.getId()))
          {
            if (observer.getTask().needsDeleteFiles())
              observer.getTask().deleteFiles();
            break;
          }
        }
      }
    }
    // Returning true marks the message handled, so Handler.handleMessage is not called.
    return true;
  }
}
