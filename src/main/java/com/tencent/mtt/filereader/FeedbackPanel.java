/*
 * Builds the file reader's about-and-feedback screen as a vertical stack, from top to bottom: a
 * title bar whose exit button asks the reader view to close this panel, a centred logo, a row with
 * a toggle for automatic upgrade-package downloads on Wi-Fi, and a feedback row that asks the
 * reader view to show its plugin panel. All views are built once, from the constructor. The toggle
 * reads and writes its state through MidPageSettings, so the setting outlives this panel. The
 * reader view passed in supplies the title height and carries out both navigation actions.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.uifw2.base.ui.bar.FunctionBar;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.EllipsizeTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.SkinHelper;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.SkinImageView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ToggleSwitch;
import com.tencent.mtt.miniqb.utils.ViewUtils;
import com.tencent.mtt.miniqb.utils.MidPageSettings;

public class FeedbackPanel extends QBLinearLayout {

    FunctionBar toolbar = null;
    FeedbackEntryAdapter popup = null;
    FileReaderView readerView = null;
    ReaderTopBar aboutItem = null;
    /**
     * readerView must be non-null here, because applyMaxAlpha, called next, reads its title height
     * straight away.
     */
    public FeedbackPanel(Context context, FileReaderView readerView) {
        super(context);
        this.readerView = readerView;
        applyMaxAlpha();
    }

    /**
     * Builds the whole view tree. Every child is appended with addView to this vertical layout, so
     * the call order below is the on-screen order from top to bottom. It runs once from the
     * constructor, and a second call would append a second copy of every row.
     */
    private void applyMaxAlpha() {
        setDefaultSkin(SkinHelper.undefinedValue, "theme_func_content_bkg_normal");
        // -1 is MATCH_PARENT for both width and height, so the panel fills its FrameLayout parent.
        setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        setOrientation(LinearLayout.VERTICAL);

        // The same height goes to the constructor and to buildLayout, so the bar matches the title
        // height the reader view reports.
        aboutItem = new ReaderTopBar(getContext(), readerView.getTitleHeight());
        aboutItem.buildLayout(readerView.getTitleHeight());
        aboutItem.setTitle("关于与反馈");
        aboutItem.setExitListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Exit only asks the reader view to close the panel; this panel keeps no open or
                // closed state of its own.
                readerView.closePanel();
            }
        });
        aboutItem.setMoreVisible(false);
        addView(aboutItem);


        //中间大logo
        SkinImageView logoImageView = new SkinImageView(getContext());
        logoImageView.setIconStyleDefault("reader_about_big_logo", SkinHelper.undefinedValue, SkinHelper.undefinedValue, SkinHelper.undefinedValue);
        LayoutParams imgParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imgParams.gravity = Gravity.CENTER_HORIZONTAL;
        imgParams.topMargin = ViewUtils.dpToPx(32);
        addView(logoImageView, imgParams);
        //设置升级包的设置控制UI
        LinearLayout layoutSwitch = new LinearLayout(getContext());
        // Three colours form a state drawable, so the row changes look when pressed. The feedback
        // row below uses the same colours.
        layoutSwitch.setBackgroundDrawable(ViewUtils.createStateDrawable(Color.parseColor("#ffffff"), Color.parseColor("#d5d9dC"), Color.parseColor("#f5f6fa")));

        LayoutParams paramsSwi = new LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(48));
        paramsSwi.topMargin = ViewUtils.dpToPx(32);
        layoutSwitch.setLayoutParams(paramsSwi);
        layoutSwitch.setOrientation(LinearLayout.VERTICAL);
        // This inner horizontal row is as tall as its 48dp container and places the label and the
        // switch side by side.
        LinearLayout middleSybbol = new LinearLayout(getContext());
        LayoutParams middLayoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(48));
        middleSybbol.setOrientation(LinearLayout.HORIZONTAL);
        layoutSwitch.addView(middleSybbol, middLayoutParam);

        final TextView textLeft = new TextView(getContext());
        // The label has width MATCH_PARENT and weight 1 next to a wrap-content switch, so the
        // negative leftover space is taken entirely from the label. For example, with a 360px row
        // and a switch needing 100px including its margin, the label ends up 360 - 100 = 260px
        // wide and the switch keeps its full width at the right.
        LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        textParam.gravity = Gravity.CENTER_VERTICAL;
        textLeft.setTextColor(Color.parseColor("#ff333333"));
        // The size is converted from dp to pixels and applied in raw pixels, so the system font
        // scale does not change it.
        textLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.dpToPx(16));
        textLeft.setText("Wi-Fi下自动下载升级安装包");
        textLeft.setPadding(ViewUtils.dpToPx(24, getContext()), 0, ViewUtils.dpToPx(24), 0);


        middleSybbol.addView(textLeft, textParam);

        final ToggleSwitch switcher = new ToggleSwitch(getContext());
        LayoutParams switchParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        switchParam.gravity = Gravity.CENTER_VERTICAL;
        switchParam.rightMargin = ViewUtils.dpToPx(24);
        switcher.setLayoutParams(switchParam);
        middleSybbol.addView(switcher);

        // Each state change of the switch is written straight to MidPageSettings, so nothing else
        // here has to save it.
        switcher.setOnStateChangeListener(new ToggleSwitch.OnStateChangeListener() {
            public void onStateChanged(View view, boolean status) {
                MidPageSettings.setUpdateQbWifiControlFileReaderStatus(getContext(), status);
            }
        });
        // The saved state is restored after the listener is attached. If setChecked notifies
        // listeners, it only writes back the value that was just read.
        switcher.setChecked(MidPageSettings.getUpdateQbWifiControlFileReaderStatus(getContext()));

        addView(layoutSwitch);

        // The whole row becomes a tap target, so a tap anywhere on it, not only on the switch,
        // flips the switch through toggle().
        layoutSwitch.setClickable(true);
        layoutSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switcher.toggle();
            }
        });

        //反馈入口
        QBFrameLayout feedbackLayout = new QBFrameLayout(getContext());
        feedbackLayout.setBackgroundDrawable(ViewUtils.createStateDrawable(Color.parseColor("#ffffff"), Color.parseColor("#d5d9dC"), Color.parseColor("#f5f6fa")));
        EllipsizeTextView tv = new EllipsizeTextView(getContext());
        tv.setText("我要反馈");
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setTextColor(Color.parseColor("#ff333333"));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.dpToPx(16, getContext()));
        FrameLayout.LayoutParams tvLayoutparam = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvLayoutparam.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        tvLayoutparam.leftMargin = ViewUtils.dpToPx(24, getContext());
        feedbackLayout.addView(tv, tvLayoutparam);


        // Secondary text, right-aligned and empty here. Its 31dp right margin is larger than the
        // arrow's 16dp, which places it just left of the arrow.
        EllipsizeTextView itemTv = new EllipsizeTextView(getContext());
        itemTv.setText("");
        itemTv.setGravity(Gravity.CENTER_VERTICAL);
        itemTv.setTextColor(Color.parseColor("#ff777777"));
        itemTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.dpToPx(12, getContext()));
        tvLayoutparam = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvLayoutparam.rightMargin = ViewUtils.dpToPx(31, getContext());
        tvLayoutparam.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        feedbackLayout.addView(itemTv, tvLayoutparam);


        SkinImageView imageView = new SkinImageView(getContext());
        imageView.setScaleType(ScaleType.CENTER);
        imageView.setImageDrawable(ResourceUtil.getDrawable("x5_midpage_arrow_icon"));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        params.rightMargin = ViewUtils.dpToPx(16, getContext());
        feedbackLayout.addView(imageView, params);
        // The row is 48dp high, the same as the switch row, with a 12dp gap above it.
        LayoutParams feedbackParams = new LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(48));
        feedbackParams.topMargin = ViewUtils.dpToPx(12);
        feedbackLayout.setLayoutParams(feedbackParams);
        addView(feedbackLayout);
        feedbackLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the feedback content is left to the reader view, which shows its plugin
                // panel.
                if (readerView != null)
                    readerView.showPluginPanel();
            }
        });


    }
}
