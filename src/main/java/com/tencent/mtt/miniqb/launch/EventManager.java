package com.tencent.mtt.miniqb.launch;

import android.os.Handler;
import android.os.Looper;

import com.tencent.mtt.miniqb.base.RoutineThread;
import com.tencent.mtt.miniqb.basemodule.info.SessionTimer;

import java.util.ArrayList;
import java.util.List;

public class EventManager {

    public interface Task extends Runnable {
        /**
         * 是否在主线程运行
         */
        public boolean isUiTask();
    }


    /**
     * Starts at -1 and is incremented only when a stage finishes.
     */
    private volatile int stepIndex = -1;

    private StageFactory stageFactory = null;

    private Stage currentStage = null;

    private List<Task> pendingTasks = null;


    private Handler handler = new Handler(Looper.getMainLooper());

    private boolean started = false;

    /**
     * 构造函数私有，不允许外部直接调用
     */
    private EventManager() {
        stageFactory = new StageFactory(this);
        pendingTasks = new ArrayList<Task>();
    }

    /**
     * 单例，返回启动流程管理的唯一实例
     */
    public static EventManager getInstance(){
        return InstanceHolder.INSTANCE;
    }

    /**
     * 单例持有类，外界不需要调用
     */
    private static final class InstanceHolder {
        private static final EventManager INSTANCE = new EventManager();
    }

    /**
     * Dispatches every queued task once, to the main looper or RoutineThread according to
     * isUiTask, then empties the queue. Null entries are skipped. Holding the lock makes
     * addPendingTask wait until dispatch ends.
     */
    private void runPendingTasks() {
        synchronized (pendingTasks) {
            for(Task task : pendingTasks) {
                post(task);
            }
            pendingTasks.clear();
        }
    }


    /**
     * 执行某一启动阶段
     */
    public void runStep(int step, ParamStore params) {
        // The factory builds a fresh stage on each call, and unknown steps give null and change
        // nothing. Only a finished stage becomes current and advances stepIndex.
        Stage stage = stageFactory.createStage(step);
        if(stage != null) {
            boolean finished = stage.execute(params);
            stage.setFinished(finished);
            if(finished) {
                stepIndex++;
                currentStage = stage;
            }
        }
    }


    /**
     * Dispatches the task at once, to the main looper or RoutineThread according to isUiTask.
     * Null is skipped.
     */
    public void post(Task task) {
        if(task != null) {
            if(task.isUiTask()) {
                handler.post(task);
            } else {
                RoutineThread.getInstance().post(task);
            }
        }
    }

    /**
     * The first drawn frame starts the tasks that waited for it.
     */
    public void onFrameDrawn() {
        start();
    }

    public void addPendingTask(Task task) {
        synchronized (pendingTasks) {
            pendingTasks.add(task);
        }
    }

    public void reset() {
        started = false;
    }

    public Stage getCurrentStage() {
        return currentStage;
    }

    /**
     * currentStage is only assigned after a finished run, so this is true once any stage has
     * finished.
     */
    public boolean isCurrentFinished() {
        return currentStage == null ? false : currentStage.isFinished();
    }

    /**
     * Runs once until reset(). Tasks queued before start are dispatched here, and tasks added
     * after start stay queued until start runs again after a reset.
     */
    public void start() {
        if(!started) {
            SessionTimer.reset();
            runPendingTasks();
            started = true;
        }
    }
}
