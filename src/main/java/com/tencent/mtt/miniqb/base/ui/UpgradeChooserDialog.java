/*
 * A bottom sheet listing a top divider, a first option row in blue, a second divider and a second
 * option row in dark grey, each row full width and 64dp high. Tapping a row passes 0 or 1 to the
 * listener given to the constructor, when one was given, and then dismisses the sheet. All views
 * are built once in the constructor, while showDialog chooses the sheet's night mode from the
 * shared mid-page view every time it opens.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.basemodule.ui.dialog.BottomSheetDialog;
import com.tencent.mtt.miniqb.utils.ViewUtils;

public class UpgradeChooserDialog {
    private Context context;
    private LinearLayout rootLayout;
    private LinearLayout optionsLayout;
    TextView titleView;
    TextView cancelView;
    /**
     * Gets 0 for the first row and 1 for the second; may be null, in which case a tap only
     * dismisses.
     */
    private OnOptionSelectedListener l;

    BottomSheetDialog dialog;

    public interface OnOptionSelectedListener {
        void onOptionSelected(int op);
    }

    /**
     * Builds the whole view tree up front; nothing is shown until showDialog.
     */
    public UpgradeChooserDialog (Context ctx, OnOptionSelectedListener l) {
        this.l = l;
        context = ctx;
        rootLayout = new LinearLayout(ctx);
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        rootLayout.setBackgroundColor(0x0fffffff);
        dialog = new BottomSheetDialog(context);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        // rootLayout becomes the content before its rows are added; rows added later still appear
        // because the same view object is used.
        dialog.setContentView(rootLayout);
        context = ctx;
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        buildOptions();
        rootLayout.addView(optionsLayout);
    }

    /**
     * Stores the new layout in optionsLayout and also returns it; the constructor reads the field.
     */
    private LinearLayout buildOptions() {
        optionsLayout = new LinearLayout(context);
        optionsLayout.setOrientation(LinearLayout.VERTICAL);

        // Dividers are 2 raw pixels high, not converted from dp.
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
        ImageView divideIcon = new ImageView(context);
        divideIcon.setLayoutParams(lparams);
        divideIcon.setBackgroundColor(0xffe5e5e5);
        optionsLayout.addView(divideIcon);

        int height = ViewUtils.dpToPx(64);

        titleView = new TextView(context);
        lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        lparams.gravity = Gravity.CENTER;
        titleView.setLayoutParams(lparams);
        titleView.setSingleLine(true);
        // valueOf("END") resolves to TruncateAt.END.
        titleView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.dpToPx(18));
        titleView.setGravity(Gravity.CENTER);
        titleView.setText("升级QQ浏览器打开");
        titleView.setTextColor(0xff4694ff);
        titleView.setBackgroundDrawable(ViewUtils.createStateDrawable(Color.parseColor("#ffffff"), Color.parseColor("#f5f6fa"), Color.parseColor("#f5f6fa")));
        optionsLayout.addView(titleView);

        lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
        divideIcon = new ImageView(context);
        divideIcon.setLayoutParams(lparams);
        divideIcon.setBackgroundColor(0xffe5e5e5);
        optionsLayout.addView(divideIcon);

        // The listener runs before dismiss, so it sees the choice while the sheet is still
        // showing.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UpgradeChooserDialog.this.l != null)
                    UpgradeChooserDialog.this.l.onOptionSelected(0);
                UpgradeChooserDialog.this.dismissDialog();
            }
        });

        cancelView = new TextView(context);
        lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        cancelView.setLayoutParams(lparams);
        cancelView.setSingleLine(true);
        cancelView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        cancelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.dpToPx(18));
        cancelView.setGravity(Gravity.CENTER);
        cancelView.setText("其他方式打开");
        cancelView.setTextColor(0xff333333);
        cancelView.setBackgroundDrawable(ViewUtils.createStateDrawable(Color.parseColor("#ffffff"), Color.parseColor("#f5f6fa"), Color.parseColor("#f5f6fa")));
        optionsLayout.addView(cancelView);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UpgradeChooserDialog.this.l != null)
                    UpgradeChooserDialog.this.l.onOptionSelected(1);
                UpgradeChooserDialog.this.dismissDialog();
            }
        });

        lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        optionsLayout.setLayoutParams(lparams);
        return optionsLayout;
    }

    public void dismissDialog() {
        dialog.dismiss();
    }

    public void showDialog() {
        // No mid-page view counts as night mode.
        if (MidPageHolder.getInstance().getMidPageView() != null && MidPageHolder.getInstance().getMidPageView().isDayMode()) {
            dialog.setNightMode(false);
        } else {
            dialog.setNightMode(true);
        }

        dialog.show();
    }
}
