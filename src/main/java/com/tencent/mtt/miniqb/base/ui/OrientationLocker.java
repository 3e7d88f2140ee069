/*
 * Keeps, for each tracked Activity, a current and a pending orientation lock with priorities and
 * applies the current lock as a requested screen orientation. lockOrientation and
 * unlockOrientation move locks between the two slots. applyState turns the lock code into an
 * ActivityInfo request, and requestOrientation posts it to a lazily made Handler. handleMessage
 * then calls setRequestedOrientation. One shared instance comes from getInstance, and reset drops
 * it along with every tracked state.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.tencent.mtt.miniqb.basemodule.info.DeviceUtils;

import java.util.ArrayList;

public class OrientationLocker implements Handler.Callback
{
    private static OrientationLocker instance;
    private ArrayList<ActivityState> states;
    private boolean finishing = false;

    /**
     * From SDK 9, the LANDSCAPE (0) and PORTRAIT (1) request codes become 6 and 7; any other value
     * passes through unchanged.
     */
    private int mapOrientation(int orientation)
    {
        if (Build.VERSION.SDK_INT >= 9)
        {
            if (orientation == 0) orientation = 6;
            else if (orientation == 1) orientation = 7;
        }
        return orientation;
    }
    
    private OrientationLocker()
    {
        states = new ArrayList<ActivityState>();
    }

    /**
     * Lazily creates the instance with an empty state list.
     */
    public static OrientationLocker getInstance()
    {
        if (instance == null)
        {
            instance = new OrientationLocker();
        }
        return instance;
    }

    public static void reset(){
        instance = null;
    }
    
    /**
     * Lock codes 0 and 6 request UNSPECIFIED; 3, 4 and 5 go through mapOrientation, 7 to 10 use
     * fixed constants, and any other code requests nothing. Code 5 follows whichever way the
     * device is currently oriented.
     */
    private void applyState(Activity activity)
    {
        final ActivityState state = findState(activity);
        if (state != null)
        {
            OrientationState newState = state.current;
            // Orientation code 0 means that no orientation is set
            if (newState.orientation == 0 || newState.orientation == 6)
            {
                requestOrientation(state.activity, mapOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
            }
            else if (newState.orientation == 3)
            {
                requestOrientation(state.activity, mapOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
            }
            else if (newState.orientation == 4)
            {
                requestOrientation(state.activity, mapOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
            }
            else if (newState.orientation == 8)
            {
                requestOrientation(state.activity, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            else if (newState.orientation == 7)
            {
                requestOrientation(state.activity, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }
            else if (newState.orientation == 9)
            {
                requestOrientation(state.activity, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            else if (newState.orientation == 10)
            {
                requestOrientation(state.activity, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
            else if (newState.orientation == 5)
            {
                if (DeviceUtils.isLandscape(activity.getApplicationContext()))
                {
                    requestOrientation(state.activity, mapOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
                }
                else
                {
                    requestOrientation(state.activity, mapOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
                }
            }

            
        }
    }
    
    /**
     * Skipped for a null or finishing Activity. The request is applied asynchronously by
     * handleMessage, not here.
     */
    private void requestOrientation(Activity activity, int orientation)
    {
        if (activity != null && !finishing && !activity.isFinishing())
        {
            Message msg = new Message();
            msg.arg1 = orientation;
            msg.obj = activity;
            if (handler == null)
            {
                createHandler();
            }
            handler.sendMessage(msg);
        }
    }
    
    private Handler handler;
    
    /**
     * Handler(Callback) binds to the calling thread's looper, so the first thread to request an
     * orientation must have one.
     */
    private void createHandler()
    {
        handler = new Handler(this);
    }
    
    public class OrientationState
    {
        public int orientation = 0;
        public int priority = 0;

        public void clear()
        {
            this.orientation = 0;
            this.priority = 0;
        }

        public void set(int orientation, int priority)
        {
            this.orientation = orientation;
            this.priority = priority;
        }

        public void copyFrom(OrientationState oldState)
        {
            this.orientation = oldState.orientation;
            this.priority = oldState.priority;
        }

    }
    
    /**
     * current holds the lock in force; pending holds one lock that unlockOrientation can restore.
     */
    public class ActivityState
    {
        public Activity activity;
        public OrientationState current;
        public OrientationState pending;

        public ActivityState(Activity activity)
        {
            this.activity = activity;
            this.current = new OrientationState();
            this.pending = new OrientationState();
        }
    }


    /**
     * An Activity not yet in states gets a new ActivityState that is not added; only
     * lockOrientation stores it.
     */
    public ActivityState findState(Activity activity)
    {
        if (activity != null)
        {
            for (ActivityState state : states)
            {
                if (state.activity == activity) return state;
            }

            return new ActivityState(activity);
        }
        return null;
    }

    public boolean lockOrientation(Activity activity, int orientation, int prority)
    {
        ActivityState actState = findState(activity);
        if (actState != null)
        {
            if (!states.contains(actState))
            {
                // Before a new Activity is stored, entries whose Activity is finishing or, on SDK
                // 17 and above, destroyed are dropped.
                for (int i = states.size() - 1; i >= 0; i--)
                {
                    Activity old = states.get(i).activity;
                    if (old.isFinishing() || (Build.VERSION.SDK_INT >= 17 && old.isDestroyed())) states.remove(i);
                }
                states.add(actState);
            }

            OrientationState current = actState.current;
            OrientationState pending = actState.pending;

            // Only one lock is remembered as pending, so stacking a third replaces the oldest. For
            // example, current (3,1) plus lock (4,1) gives current (4,1) and pending (3,1).
            if (current.orientation == 0)
            {
                // If there is no orientation state set, just set this one
                current.set(orientation, prority);
            }
            else if (current.priority == 2)
            {
                // IF sticky orientation is set, we wait until it's unset to be
                // able to set any new orientation.
                if(prority == 2){
                    // A second priority-2 lock is refused; a lower one waits in pending.
                    return false;
                }
                pending.set(orientation, prority);
            }
            else
            {
                // Keep the current orientation as pending and apply the new one.
                pending.copyFrom(current);
                current.set(orientation, prority);
            }

            applyState(activity);

            return true;
        }

        return false;
    }

    /**
     * Example: with current (4,1) and pending (3,1), unlock (4,1) restores (3,1) as current.
     * Unlocking code 3 instead would just clear pending.
     */
    public void unlockOrientation(Activity activity, int orientation, int priority){

        ActivityState actState = findState(activity);
        if(actState != null){
            OrientationState current = actState.current;
            OrientationState pending = actState.pending;

            if(current.orientation != 0){
                // Only unlock a matching orientation with sufficient priority.
                if(current.orientation == orientation && priority >= current.priority){
                    current.copyFrom(pending);
                    pending.clear();
                }else if(pending.orientation == orientation && priority >= pending.priority)
                {
                    pending.clear();
                }
                // The state is reapplied even when neither slot matched.
                applyState(activity);
            }
        }
    }


    /**
     * Runs on the handler's looper. It skips the call when that orientation is already requested
     * and returns false only when the change throws.
     */
    @Override
    public boolean handleMessage(Message msg)
    {
        int orientation = msg.arg1;
        Activity activity = (Activity) msg.obj;

        boolean result = false;
        try
        {
            if(activity.getRequestedOrientation() != orientation)
            	activity.setRequestedOrientation(orientation);
            result = true;
        }
        catch (Throwable e){
            // Failure to change orientation is ignored
        }
        return result;
    }
    
}
