package com.evlabex.tencent.task;

/**
 * A task listener interface. An object should implement this interface if
 * it is interested in one or more states of a task. 
 */
public interface TaskListener {

    public void onStart(Task task);

    public void onConnect(Task task);

    public void onSend(Task task);
    
    public void onReceive(Task task);

    /**
     * Invoked for codes 4 and 5, and for 6 only when syncRequired is set.
     */
    public void onComplete(Task task);
    
    public void onFail(Task task);
}
