/*
 * Maps a step number to a new stage, whose previous stage is the manager's current one. Only step
 * 0 exists and gives an InitStage; any other number returns null, which runStep ignores.
 */
package com.tencent.mtt.miniqb.launch;

import com.tencent.mtt.miniqb.launch.init.InitStage;

/**
 * 启动过程工厂类
 *
 */
public class StageFactory {

    private EventManager manager;

    public StageFactory(EventManager manager) {
        this.manager = manager;
    }

    public Stage createStage(int stepIndex) {
        InitStage result = null;
        switch (stepIndex) {
            case 0:
                result = new InitStage(manager, manager.getCurrentStage());
                break;
            default:
                break;
        }
        return result;
    }
}
