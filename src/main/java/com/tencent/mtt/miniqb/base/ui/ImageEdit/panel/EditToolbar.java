/*
 * Builds a 74 dp bar pinned to the bottom of its frame and turns taps on its four controls into
 * calls on a CropActionListener. The bar fades from transparent to a dark tint. A top row holds
 * the rotate icon, and a bottom row holds cancel, a centred restore text and ok. The restore text
 * also works as a state flag: it starts grey and deactivated, turns white and activated after a
 * rotate tap or an enableRestore call from the crop side, and goes grey again after a restore tap.
 * Until setListener supplies a listener, every tap is ignored, and so is the state change it would
 * cause.
 */
package com.tencent.mtt.miniqb.base.ui.ImageEdit.panel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.base.ui.ImageEdit.listener.CropActionListener;
import com.tencent.mtt.miniqb.base.ui.ImageEdit.listener.CropListener;
import com.tencent.mtt.miniqb.base.ui.ImageEdit.util.ImageEditUtils;
import com.tencent.mtt.miniqb.utils.ViewUtils;

public class EditToolbar extends FrameLayout implements View.OnClickListener, CropListener {
    /**
     * Receives all four toolbar actions; it stays null until setListener is called, and onClick
     * does nothing while it is null.
     */
    private CropActionListener listener;
    /**
     * Kept so activateRestore and deactivateRestore can recolour it; their null checks cover any
     * call made before addRestoreRow creates it.
     */
    private TextView restoreButton = null;

    public EditToolbar(Context ctx) {
        super(ctx);
        buildToolbar();
    }

    private void addRotateButton(LinearLayout parent) {
        ImageView rotateIcon = new ImageView(getContext());
        // A 22 dp square icon, inset 20 dp from the left edge of the top row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewUtils.dpToPx(22.0F), ViewUtils.dpToPx(22.0F));
        params.leftMargin = ViewUtils.dpToPx(20.0F);
        parent.addView(rotateIcon, params);
        ImageEditUtils.setIcon(rotateIcon, "x5_image_ic_rotate", 0);
        // The negative ids -2300 to -2303 are the keys that onClick switches on; this one selects
        // the rotate branch.
        rotateIcon.setId(-2303);
        rotateIcon.setOnClickListener(this);
    }

    private void buildToolbar() {
        LinearLayout container = new LinearLayout(getContext());
        // The 74 dp height is exactly the two 36 dp rows plus the 2 dp divider stacked beneath
        // each other.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(74.0F));
        params.gravity = Gravity.BOTTOM;
        addView(container, params);
        // The top-to-bottom gradient goes from fully transparent to a translucent black, so the
        // bar darkens toward the bottom edge.
        int[] gradientColors = {Color.TRANSPARENT, Color.argb(140, 0, 0, 0)};
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
        ImageEditUtils.setBackground(container, gradient);
        container.setOrientation(LinearLayout.VERTICAL);
        LinearLayout topRow = new LinearLayout(getContext());
        container.addView(topRow, new LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(36.0F)));
        topRow.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        addRotateButton(topRow);
        LinearLayout divider = new LinearLayout(getContext());
        LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(2.0F));
        divider.setBackgroundColor(Color.GRAY);
        container.addView(divider, dividerParams);
        LinearLayout bottomRow = new LinearLayout(getContext());
        container.addView(bottomRow, new LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(36.0F)));
        bottomRow.setGravity(Gravity.CENTER_VERTICAL);
        addRestoreRow(bottomRow);
    }

    private void addRestoreRow(LinearLayout parent) {
        ImageView cancelIcon = new ImageView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewUtils.dpToPx(22.0F), ViewUtils.dpToPx(22.0F));
        cancelIcon.setPadding(ViewUtils.dpToPx(4.0F), ViewUtils.dpToPx(4.0F), ViewUtils.dpToPx(4.0F), ViewUtils.dpToPx(4.0F));
        params.leftMargin = ViewUtils.dpToPx(20.0F);
        parent.addView(cancelIcon, params);
        cancelIcon.setId(-2302);
        cancelIcon.setOnClickListener(this);
        ImageEditUtils.setIcon(cancelIcon, "x5_image_ic_cancel", 0);
        LinearLayout textContainer = new LinearLayout(getContext());
        // Weight 1 gives this container all the width left between the cancel and ok icons, so the
        // restore text sits centred and ok is pushed to the right end.
        parent.addView(textContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));
        textContainer.setGravity(Gravity.CENTER);
        restoreButton = new TextView(getContext());
        restoreButton.setText("还原");
        restoreButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ViewUtils.dpToPx(22.0F));
        restoreButton.setGravity(Gravity.CENTER);
        textContainer.addView(restoreButton, textParams);
        restoreButton.setId(-2301);
        restoreButton.setOnClickListener(this);
        // Runs only after restoreButton is assigned; any earlier, the null check in
        // deactivateRestore would skip the call and the text would keep its default colour instead
        // of the grey inactive look.
        deactivateRestore();
        ImageView okIcon = new ImageView(getContext());
        LinearLayout.LayoutParams okParams = new LinearLayout.LayoutParams(ViewUtils.dpToPx(22.0F), ViewUtils.dpToPx(22.0F));
        okIcon.setPadding(ViewUtils.dpToPx(4.0F), ViewUtils.dpToPx(4.0F), ViewUtils.dpToPx(4.0F), ViewUtils.dpToPx(4.0F));
        okParams.gravity = Gravity.CENTER;
        // This right margin mirrors the 20 dp left margin of the cancel icon, so both end icons
        // sit at the same inset.
        okParams.rightMargin = ViewUtils.dpToPx(20.0F);
        parent.addView(okIcon, okParams);
        okIcon.setId(-2300);
        okIcon.setOnClickListener(this);
        ImageEditUtils.setIcon(okIcon, "x5_image_ic_ok", 0);
    }

    @SuppressLint("NewApi")
    private void activateRestore() {
        if (restoreButton != null) {
            restoreButton.setTextColor(Color.WHITE);
            restoreButton.setActivated(true);
        }
    }

    @SuppressLint("NewApi")
    private void deactivateRestore() {
        if (restoreButton != null) {
            restoreButton.setTextColor(Color.GRAY);
            restoreButton.setActivated(false);
        }
    }

    @Override
    public void enableRestore() {
        activateRestore();
    }

    public void setListener(CropActionListener l) {
        listener = l;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case -2301:
                // Restore is passed to the listener whether or not the button is currently
                // activated; afterwards the button stays grey until the next rotate tap or
                // enableRestore call.
                if (listener != null) {
                    listener.restore();
                    deactivateRestore();
                }
                return;
            case -2300:
                if (listener != null) {
                    listener.confirm();
                    return;
                }
                return;
            case -2303:
                // A rotation counts as a change, so once the listener has handled it the restore
                // text becomes available.
                if (listener != null) {
                    listener.rotate();
                    activateRestore();
                    return;
                }
                return;
            case -2302:
                if (listener != null) {
                    listener.cancel();
                    return;
                }
                return;
            default:
        }
    }
}
