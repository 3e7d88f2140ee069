/*
 * Abstract base for prioritized units of work that subclasses fill in through execute and cancel.
 * Tasks sort by priority, then by creation order, through compareTo, so a priority queue runs the
 * higher-priority and older tasks first. run sets the thread priority and then calls execute.
 * Progress reaches registered TaskListeners through notifyListeners and notifyDone, which walk the
 * listener list while holding its lock. The HTTP connection is shared state that closeConnection
 * clears under a private lock.
 */
package com.evlabex.tencent.task;

import com.evlabex.tencent.common.http.HttpClient;
import com.evlabex.tencent.common.http.HttpRequest;
import com.evlabex.tencent.common.http.HttpResponse;

import java.util.ArrayList;
import java.util.List;

public abstract class Task  implements Comparable, Runnable
{
    /**
     * Copy of taskId used only to break ties between tasks of equal priority, so they keep the
     * order in which they were created.
     */
    private Integer sequence;
    private static int idCounter = 1;
    protected HttpRequest httpRequest;
    protected HttpResponse httpResponse;
    protected HttpClient httpConnection;
    protected int responseCode;
    public byte status = -1;
    private int flags = 0;
    protected List<TaskListener> listeners;
    protected int errorCode = -1;
    private boolean failed = false;
    private Throwable error = null;
    private int contentLength;
    /**
     * Guards the disconnect and the clearing of httpConnection in closeConnection.
     */
    private Object lock = new Object();
    private String encoding = "UTF-8";
    private String tag = "";
    private boolean completed = false;
    public static class TaskStats
    {
        public long startTime = -1;
        public long connectTime = 0; 
        public long sendTime = 0;
        public long receiveTime = 0;
        public long finishTime = 0;
        public long queueTime = 0;
        public long bytesReceived = 0;
        public int retries = 0;
        public int errors = 0;
    }
    
    public static enum Priority
    {
        LOW,
        NORMAL,
        HIGH,
        IMMEDIATE
    }
    
    public int taskId = 0;
    public byte level = 0;
    public int count = 0;
    public long timeout = -1;
    public ArrayList<Long> timestamps = new ArrayList<Long>();
    boolean allowRetry = true;
    public TaskStats stats = null;
    
    private boolean running = false;
    private Priority priority = Priority.NORMAL;
    public byte type = 0;
    
    protected boolean finished = false;
    
    /**
     * Gates the completion callbacks for notification code 6 in notifyListeners.
     */
    private boolean syncRequired = false;
    
    /**
     * Create a default task.
     */ 
    public Task()
    {
        // Pre-increments the shared counter, so with its start value of 1 the first task gets id 2
        // and the next gets 3.
        taskId = ++idCounter;
        sequence = taskId;
        
        stats = new TaskStats();
    }
    
    /**
     * Negative means this task sorts first. When the priorities differ, the ordinal difference
     * puts the higher priority first: this HIGH (2) against other LOW (0) gives 0 - 2 = -2.
     */
    public int comparePriority(Task other)
    {
        // Get the priorities...
        Priority tp = getPriority();
        Priority op = other.getPriority();
        
        // If they are the same, then return difference between 
        // the sequences...
        if (tp == op) {
            // Same priority: the lower sequence sorts first, so task 3 against task 5 gives -2 and
            // the older task wins.
            return sequence - other.sequence;
        }
        else {
            // Otherwise order by priority, higher first...
            return op.ordinal() - tp.ordinal();
        }
    }
    
    public abstract void execute();
    
    public void setType(byte level)
    {
        this.type = level;
    }
    
    /**
     * Add a listener.
     * 
     * @param listener to add
     */
    public void addListener(TaskListener listener)
    {
        // A null listener is ignored rather than stored.
        if (listener == null)
            return;
        
        // Created on first use with room for three listeners; every reader returns early or skips
        // while it is still null.
        if (listeners == null)
            listeners = new ArrayList<TaskListener>(3);
        synchronized (listeners) 
        {
            boolean found = false;
            // Duplicates are checked by identity, so the same listener object is registered only
            // once.
            for (TaskListener tl : listeners)
            {
                if (tl == listener)
                {
                    found = true;
                    break;
                }
            }
            if (!found)
                listeners.add(listener);
        }
    }
    
    public void setHttpResponse(HttpResponse response)
    {
        httpResponse = response;
        // contentLength takes the connection's getNetworkType value, or 0 when there is no
        // connection.
        if (httpConnection != null)
        {
            contentLength = httpConnection.getNetworkType();
        }
        else
        {
            contentLength = 0;
        }
    }
    
    public void setSyncRequired(boolean flag)
    {
        this.syncRequired = flag;
    }
    
    public byte getType()
    {
        return type;
    }
    
    public void setStatus(byte status)
    {
        this.status = status;
    }
    
    public void addFlags(int flag)
    {
        flags |= flag;
    }

    /**
     * Remove a listener.
     * 
     * @param listener to remove
     */
    public void removeListener(TaskListener listener)
    {
        if (listeners != null) 
            synchronized (listeners)
            {
                listeners.remove(listener);
            }
    }
    
    public String getTag()
    {
        return "";
    }
    
    public void removeFlags(int flag)
    {
        // Clears only the given bits: flags 0b101 with flag 0b001 becomes 0b100.
        flags &= ~flag;
    }
    
    public int compareTo(Object o)
    {
        // Casts blindly, so comparing against a non-Task throws ClassCastException.
        return this.comparePriority((Task) o);
    }
    
    /**
     * Cancels a task.
     */
    public abstract void cancel();

    /**
     * Notify task listeners of state change.
     */
    public void notifyListeners(int type)
    {
        if (listeners == null)
            return;
        
        // Codes 0 to 3 map to onStart, onConnect, onSend and onReceive. Codes 4 and 5 both map to
        // onComplete. Any other value notifies no one.
        switch (type){
        case 0:
            synchronized (listeners)
            {
                for (TaskListener listener : listeners)
                {
                    listener.onStart(this);
                }
            }
            break;
        case 1:
            synchronized (listeners)
            {
                for (TaskListener listener : listeners)
                {
                    listener.onConnect(this);
                }
            }
            break;
            
        case 2:
            synchronized (listeners)
            {
                for (TaskListener listener : listeners)
                {
                    listener.onSend(this);
                }
            }
            break;
        case 3:
            synchronized (listeners)
            {
                for (TaskListener listener : listeners)
                {
                    listener.onReceive(this);
                }
            }
            break;
        case 4:
        case 5:
            synchronized (listeners)
            {
                for (TaskListener listener : listeners)
                {
                    listener.onComplete(this);
                }
            }
            break;
        case 6:
            // Code 6 reports completion only when setSyncRequired(true) was called. Otherwise it
            // is a no-op.
            if (syncRequired)
            {
                synchronized (listeners)
                {
                    for (TaskListener listener : listeners)
                    {
                        listener.onComplete(this);
                    }
                }
            }
            break;
        }
    }
    
    public boolean isFinished() {
        return finished;
    }

    public String getUrl() {
        return httpRequest != null ? httpRequest.getUrl() : null;
    }

    /**
     * Runnable once its request is ready.
     */
    public boolean canExecute() {
        // Readiness comes from the request itself, so a task without an httpRequest can never
        // execute.
        return isReady();
    }

    /**
     * Whether the task waits for TaskExecutor's pending pool; tasks here never do.
     */
    public boolean isPendingTask() {
        return false;
    }

    /**
     * Marks the task started and tells its listeners (code 0).
     */
    public void start() {
        // The onStart hook runs before listeners hear code 0, so subclass setup is done by the
        // time onStart callbacks fire.
        onStart();
        notifyListeners(0);
    }
    
    /**
     * @return Whether the task is ready to start running.
     */
    public boolean isReady()
    {
        if (httpRequest != null)
            return httpRequest.isReady();
        
        return false;
    }
    
    /**
     * @return Whether the task is retryable after failure.
     */
    public boolean isRetryable()
    {
        return true;
    }
    
    public void onStart()
    {
    }
    
    /**
     * Get the priority for the task.
     * 
     * @return The priority for the task.
     */
    public Priority getPriority()
    {
        return priority;
    }
    
    public void closeConnection()
    {
        synchronized (lock)
        {
            // Any Exception or Error from disconnect is swallowed, so closing never throws.
            if (httpConnection != null) try
            {
                httpConnection.disconnect();
            }
            catch (Exception ex)
            {
            }
            catch (Error e)
            {
            }

            // The reference is cleared even when disconnect failed, so a repeated call does
            // nothing.
            httpConnection = null;
        }
    }
    
    @Override
    public void run() {
        // Sets the priority of whichever thread runs the task to 11 before the subclass work
        // starts.
        android.os.Process.setThreadPriority(11);
        execute();
    }
    
    public void dispatchType() {
        // The byte type widens to int, so a task's type value selects the notification code.
        notifyListeners(type);
    }
    
    /**
     * Despite the name, this reports failure: every registered listener gets onFail.
     */
    public void notifyDone()
    {
        // Notify listeners...
        if (listeners != null) 
        {
            synchronized (listeners) 
            {
                for (TaskListener listener : listeners) 
                {
                    listener.onFail(this);
                }
            }
        }                
    }
    
    @Override
    public String toString() {
        return "[taskid: " + taskId + "]";
    }
}
