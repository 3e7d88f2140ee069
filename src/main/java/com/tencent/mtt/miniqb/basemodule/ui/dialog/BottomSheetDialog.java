package com.tencent.mtt.miniqb.basemodule.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.tencent.mtt.miniqb.basemodule.ui.dialog.dialogstack.BaseDialog;

/**
 * A dialog along the bottom edge of the screen, as wide as the screen. In night mode its content is
 * dimmed by a half-transparent black layer.
 */
public class BottomSheetDialog extends BaseDialog {

    public BottomSheetDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void show() {
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        super.show();
    }

    public void setNightMode(boolean night) {
        getWindow().getDecorView().setForeground(night ? new ColorDrawable(0x80000000) : null);
    }
}
