/*
 * A QBLinearLayout that turns each click routed to it into a result for a ResultListener.
 * titleBarHeight is read once from a dimension resource when the class loads.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;

public class CommonFunctionWindow extends QBLinearLayout implements View.OnClickListener {
    public static final int titleBarHeight = ResourceUtil.getDimenPixelSize("common_function_window_titlebar_height");
    ResultListener listener;
    protected Context context;

    protected CommonFunctionWindow() {
        super((Context) null);
    }

    /**
     * Only drops the stored context; nothing else about the view changes.
     */
    public void applyMaxAlpha() {
        this.context = null;
    }

    @Override
    public void onClick(View view) {
        // With no listener set, the click is ignored. Otherwise the listener gets code 0 with
        // jumppage false and progress -1.
        if (this.listener != null) {
            Bundle result = new Bundle();
            result.putBoolean("jumppage", false);
            result.putInt("progress", -1);
            this.listener.onResult(0, result);
        }

    }

    public interface ResultListener {
        void onResult(int code, Bundle data);
    }
}
