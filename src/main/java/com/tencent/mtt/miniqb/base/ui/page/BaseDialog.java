/*
 * Contract for a dialog that can be shown and dismissed and that holds a stack of pages.
 */
package com.tencent.mtt.miniqb.base.ui.page;

/**
 * 承载页面栈的对话框接口
 */

public interface BaseDialog {
    
    void show();
    
    void dismiss();
    
    void addPage(Page page);
    
    void closePage(boolean clearWeb);
}
