/*
 * Shows a full-screen dimmed editor for one text overlay and reports the outcome to an
 * EditEventListener. The editor has a multi-line edit box, a row of eight colour swatches and a
 * cancel/done row. The EditStyle passed in, or a default built when it is null, is the shared
 * state: the edit box starts from its text and colour, swatch taps rewrite its colour, and done
 * copies the typed text into it before handing it to onConfirm. The soft keyboard opens on the
 * first layout and reopens when the box is tapped. While the keyboard is open, a global layout
 * listener shrinks the box to a fixed height computed from the keyboard gap.
 */
package com.tencent.mtt.miniqb.base.ui.ImageEdit.panel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.mtt.miniqb.base.ui.ImageEdit.listener.EditEventListener;
import com.tencent.mtt.miniqb.base.ui.ImageEdit.util.EditStyle;
import com.tencent.mtt.miniqb.base.ui.ImageEdit.util.ImageEditUtils;
import com.tencent.mtt.miniqb.utils.ViewUtils;

/**
 * 一个包含编辑框和颜色、按钮选择的文本编辑视图
 */
public class TextEditorView extends FrameLayout implements View.OnClickListener {
    private EditEventListener callback;
    private Context context;
    private EditStyle textStyle;
    private EditText editText;
    private LinearLayout colorRow;
    /**
     * The swatch currently drawn large and selected; it is null when the style's colour matches no
     * palette entry, and selectColor then has no old swatch to shrink.
     */
    private View selectedColorView = null;
    private Button cancelButton;
    private Button confirmButton;
    /**
     * Edit box height captured on the first global layout where it is non-zero; 0 means it has not
     * been captured yet.
     */
    private int editTextBaseHeight = 0;
    /**
     * The last measured gap between the root height and the visible frame, kept so the box is
     * resized only when that gap changes.
     */
    private int lastKeyboardHeight = 0;
    /**
     * Guards onLayout so that the keyboard is opened only on the first layout pass.
     */
    private boolean firstLayout = true;
    /**
     * Set only by showKeyboard and hideKeyboard, and only when their input method call does not
     * throw.
     */
    private boolean keyboardShown = false;

    public TextEditorView(Context ctx, EditEventListener listener, EditStyle textStyle) {
        super(ctx);
        this.callback = listener;
        this.context = ctx;
        this.textStyle = textStyle;
        if (this.textStyle == null) {
            // The default colour equals the third palette swatch, so that swatch starts out
            // selected.
            this.textStyle = new EditStyle("", -189680);
        }
        initView();
    }

    private void selectColor(int color, View view) {
        // Tapping the swatch that is already selected changes nothing.
        if (view == selectedColorView) {
            return;
        }
        if (selectedColorView != null) {
            ViewGroup parent = (ViewGroup) selectedColorView.getParent();
            int id = selectedColorView.getId();
            parent.removeView(selectedColorView);
            // The old swatch is rebuilt small and unselected from textStyle's colour, which must
            // still be the old colour at this point; that is why setColor runs only after this
            // step.
            ImageEditUtils.createColorItem(context, textStyle.getColor(), id, 18, 18, ImageEditUtils.createCircleDrawable(textStyle.getColor(), false), parent, this);
        }
        textStyle.setColor(color);
        ViewGroup parent = (ViewGroup) view.getParent();
        int id = view.getId();
        parent.removeView(view);
        // The tapped swatch is replaced by a 24 dp selected circle built with the same id and
        // parent, so it stays in its slot and its taps still reach onClick.
        selectedColorView = ImageEditUtils.createColorItem(context, color, id, 24, 24, ImageEditUtils.createCircleDrawable(color, true), parent, this);
        if (editText != null) {
            editText.setTextColor(color);
        }
    }

    private void addKeyboardListener() {
        // shrink the edit box while the soft keyboard covers part of the window
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @SuppressLint({"NewApi"})
            public void onGlobalLayout() {
                Rect r = new Rect();
                getWindowVisibleDisplayFrame(r);
                // Records the edit box's first measured height, the base for the shrunk height.
                if (editTextBaseHeight == 0) {
                    editTextBaseHeight = editText.getHeight();
                }
                // The gap between the root view's height and the visible window frame is taken as
                // the keyboard height; for example, a 2000 px root with a 1300 px visible frame
                // gives 700.
                int heightDiff = getRootView().getHeight() - (r.bottom - r.top);
                // Resizing happens only above ICE_CREAM_SANDWICH_MR1 and only when the gap
                // changes, so repeated layouts with the same gap set no new params.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && heightDiff != lastKeyboardHeight) {
                    lastKeyboardHeight = heightDiff;
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) editText.getLayoutParams();
                    // A gap of 100 px or less counts as no keyboard and restores the weighted full
                    // height (height -1, weight 1). A larger gap fixes the height instead: for
                    // example, a 1600 px base with a 700 px gap gives 900 px.
                    if (heightDiff > 100) {
                        params.height = editTextBaseHeight - heightDiff;
                        params.weight = 0.0f;
                    } else {
                        params.height = -1;
                        params.weight = 1.0f;
                    }
                    editText.setLayoutParams(params);
                }
            }
        });
    }

    private void buildActionButtons() {
        // The action row is added after the editor content and this blank view, so it is drawn on
        // top of both, at the top of the frame.
        addView(new View(context), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LinearLayout actionRow = new LinearLayout(context);
        addView(actionRow, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(48.0F)));
        cancelButton = new Button(context);
        cancelButton.setText("取消");
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
        cancelButton.setTextColor(Color.WHITE);
        cancelButton.setBackgroundColor(Color.TRANSPARENT);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setLineSpacing(0.0f, 1.2f);
        cancelButton.setOnClickListener(this);
        cancelButton.setPadding(0, 0, 0, 0);
        cancelButton.setId(-2550);
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(ViewUtils.dpToPx(66.0F), LayoutParams.MATCH_PARENT);
        actionRow.addView(cancelButton, cancelParams);
        // The weighted spacer pushes confirm to the right end and leaves cancel at the left; both
        // buttons are 66 dp wide.
        LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
        actionRow.addView(new LinearLayout(context), spacerParams);
        confirmButton = new Button(context);
        confirmButton.setText("完成");
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
        confirmButton.setTextColor(-11756806);
        confirmButton.setBackgroundColor(Color.TRANSPARENT);
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setLineSpacing(0.0f, 1.2f);
        confirmButton.setOnClickListener(this);
        confirmButton.setPadding(0, 0, 0, 0);
        confirmButton.setId(-2549);
        LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(ViewUtils.dpToPx(66.0F), LayoutParams.MATCH_PARENT);
        actionRow.addView(confirmButton, confirmParams);
    }

    private void buildColorPalette() {
        // Needs the colorRow that initView creates first; without it, no swatches are built.
        if (colorRow == null) {
            return;
        }
        LinearLayout paletteContainer = new LinearLayout(context);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        containerParams.setMargins(ViewUtils.dpToPx(10.0F), 0, ViewUtils.dpToPx(10.0F), 0);
        containerParams.gravity = Gravity.CENTER;
        colorRow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        colorRow.addView(paletteContainer, containerParams);
        int currentColor = textStyle.getColor();

        // All eight slots share slotParams with weight 1, so they split the row evenly. A swatch
        // whose colour equals the style's is drawn at 24 dp and selected; the others are drawn at
        // 18 dp. Ids run from -2558 to -2551 in palette order and must stay paired with the
        // colours in the switch in onClick.
        LinearLayout layoutSlot0 = new LinearLayout(context);
        layoutSlot0.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams slotParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
        paletteContainer.addView(layoutSlot0, slotParams);
        boolean sel0 = currentColor == -1;
        ImageView color0 = ImageEditUtils.createColorItem(context, -1, -2558, sel0 ? 24 : 18, sel0 ? 24 : 18, ImageEditUtils.createCircleDrawable(-1, sel0), layoutSlot0, this);
        if (sel0) selectedColorView = color0;

        LinearLayout layoutSlot1 = new LinearLayout(context);
        layoutSlot1.setGravity(Gravity.CENTER);
        paletteContainer.addView(layoutSlot1, slotParams);
        boolean sel1 = currentColor == -13948117;
        ImageView color1 = ImageEditUtils.createColorItem(context, -13948117, -2557, sel1 ? 24 : 18, sel1 ? 24 : 18, ImageEditUtils.createCircleDrawable(-13948117, sel1), layoutSlot1, this);
        if (sel1) selectedColorView = color1;

        LinearLayout layoutSlot2 = new LinearLayout(context);
        layoutSlot2.setGravity(Gravity.CENTER);
        paletteContainer.addView(layoutSlot2, slotParams);
        boolean sel2 = currentColor == -189680;
        ImageView color2 = ImageEditUtils.createColorItem(context, -189680, -2556, sel2 ? 24 : 18, sel2 ? 24 : 18, ImageEditUtils.createCircleDrawable(-189680, sel2), layoutSlot2, this);
        if (sel2) selectedColorView = color2;

        LinearLayout layoutSlot3 = new LinearLayout(context);
        layoutSlot3.setGravity(Gravity.CENTER);
        paletteContainer.addView(layoutSlot3, slotParams);
        boolean sel3 = currentColor == -67839;
        ImageView color3 = ImageEditUtils.createColorItem(context, -67839, -2555, sel3 ? 24 : 18, sel3 ? 24 : 18, ImageEditUtils.createCircleDrawable(-67839, sel3), layoutSlot3, this);
        if (sel3) selectedColorView = color3;

        LinearLayout layoutSlot4 = new LinearLayout(context);
        layoutSlot4.setGravity(Gravity.CENTER);
        paletteContainer.addView(layoutSlot4, slotParams);
        boolean sel4 = currentColor == -15670505;
        ImageView color4 = ImageEditUtils.createColorItem(context, -15670505, -2554, sel4 ? 24 : 18, sel4 ? 24 : 18, ImageEditUtils.createCircleDrawable(-15670505, sel4), layoutSlot4, this);
        if (sel4) selectedColorView = color4;

        LinearLayout layoutSlot5 = new LinearLayout(context);
        layoutSlot5.setGravity(Gravity.CENTER);
        paletteContainer.addView(layoutSlot5, slotParams);
        boolean sel5 = currentColor == -15033345;
        ImageView color5 = ImageEditUtils.createColorItem(context, -15033345, -2553, sel5 ? 24 : 18, sel5 ? 24 : 18, ImageEditUtils.createCircleDrawable(-15033345, sel5), layoutSlot5, this);
        if (sel5) selectedColorView = color5;

        LinearLayout layoutSlot6 = new LinearLayout(context);
        layoutSlot6.setGravity(Gravity.CENTER);
        paletteContainer.addView(layoutSlot6, slotParams);
        boolean sel6 = currentColor == -8124165;
        ImageView color6 = ImageEditUtils.createColorItem(context, -8124165, -2552, sel6 ? 24 : 18, sel6 ? 24 : 18, ImageEditUtils.createCircleDrawable(-8124165, sel6), layoutSlot6, this);
        if (sel6) selectedColorView = color6;

        LinearLayout layoutSlot7 = new LinearLayout(context);
        layoutSlot7.setGravity(Gravity.CENTER);
        paletteContainer.addView(layoutSlot7, slotParams);
        boolean sel7 = currentColor == -391695;
        ImageView color7 = ImageEditUtils.createColorItem(context, -391695, -2551, sel7 ? 24 : 18, sel7 ? 24 : 18, ImageEditUtils.createCircleDrawable(-391695, sel7), layoutSlot7, this);
        if (sel7) selectedColorView = color7;
    }

    private void showKeyboard() {
        try {
            // Any Throwable from the input method service is swallowed, and keyboardShown is then
            // left unchanged.
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            keyboardShown = true;
        } catch (Throwable t) {
        }
    }

    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Closes the keyboard using this view's window token rather than the edit box's.
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
            keyboardShown = false;
        } catch (Throwable t) {
        }
    }

    public void initView() {
        int backgroundColor = Color.argb(200, 0, 0, 0);
        setBackgroundColor(backgroundColor);

        LinearLayout rootContainer = new LinearLayout(context);
        addView(rootContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        rootContainer.setOrientation(LinearLayout.VERTICAL);

        editText = new EditText(context);
        editText.setTextColor(textStyle.getColor());
        editText.setText(textStyle.getText());
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28.0F);
        editText.setGravity(Gravity.TOP | Gravity.LEFT);
        editText.setId(-2548);
        editText.setOnClickListener(this);
        ImageEditUtils.setBackground(editText, null);
        // The 50 dp top padding places the first line of text below the 48 dp action row that
        // overlays the top of this frame.
        editText.setPadding(editText.getPaddingLeft(), ViewUtils.dpToPx(50.0F), editText.getPaddingRight(), editText.getPaddingBottom());
        editText.setFocusable(true);
        // Focus is requested now so that the showKeyboard call on first layout targets the edit
        // box.
        editText.requestFocus();

        // Full height with weight 1 lets the box fill all the space above the 50 dp colour row;
        // the keyboard listener swaps this for a fixed height while the keyboard is open.
        LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
        editText.setLayoutParams(editParams);
        rootContainer.addView(editText);

        colorRow = new LinearLayout(context);
        colorRow.setId(-2559);
        LinearLayout.LayoutParams colorParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(50.0F));
        colorRow.setLayoutParams(colorParams);
        rootContainer.addView(colorRow);

        // Order matters: the palette needs colorRow and the keyboard listener reads editText, so
        // both are created before these calls.
        buildColorPalette();
        buildActionButtons();
        addKeyboardListener();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each swatch id maps to the same colour it was built with in buildColorPalette.
            case -2558:
                selectColor(-1, v);
                break;
            case -2557:
                selectColor(-13948117, v);
                break;
            case -2556:
                selectColor(-189680, v);
                break;
            case -2555:
                selectColor(-67839, v);
                break;
            case -2554:
                selectColor(-15670505, v);
                break;
            case -2553:
                selectColor(-15033345, v);
                break;
            case -2552:
                selectColor(-8124165, v);
                break;
            case -2551:
                selectColor(-391695, v);
                break;
            case -2550:
                // The keyboard is closed even when there is no callback; only the onCancel and
                // onConfirm calls are skipped.
                if (callback != null) {
                    callback.onCancel(this);
                }
                hideKeyboard();
                break;
            case -2549:
                if (callback != null) {
                    // Text is copied into textStyle only on done, so cancel leaves the style's
                    // text unchanged, while its colour keeps any swatch changes already made.
                    textStyle.setText(editText.getText().toString());
                    callback.onConfirm(this, textStyle);
                }
                hideKeyboard();
                break;
            // The edit box: a tap reopens the keyboard after it was closed.
            case -2548:
                if (!keyboardShown) {
                    showKeyboard();
                }
                break;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Opening the keyboard waits for the first layout, when the focused edit box has been laid
        // out; the flag stops later layouts, including those the keyboard itself causes, from
        // reopening it.
        if (firstLayout) {
            showKeyboard();
            firstLayout = false;
        }
    }
}
