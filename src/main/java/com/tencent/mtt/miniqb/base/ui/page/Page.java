package com.tencent.mtt.miniqb.base.ui.page;

import android.view.View;

/**
 * 页面内容接口
 */

public interface Page {

    /**
     * 返回 true 时拦截关闭，页面不会被移除
     */
    boolean canClose();
    
    /**
     * 通知页面进入前台
     */
    void onEnter();

    /**
     * 通知页面离开前台
     */
    void onLeave();

    /**
     * 设置对话框主体引用
     */
    void setHost(BaseDialog host);
    
    /**
     * 返回页面显示标题
     */
    String getTitle();
    
    /**
     * 返回页面内容
     */
    View getView();

}
