/*
 * Builds a horizontal input bar that holds an edit text, which fills the width, and a close
 * button, which clears it; the bar also acts as that edit text's EditTextHost. When the edit text
 * is created it reads its initial color, size, text and length limit back from this bar. After
 * that it reports edits, focus changes, editor actions and back presses to the bar. The bar keeps
 * its own copy of the text, which decides whether the close button shows and what
 * InputTextListener receives. Gaining focus binds the stored input settings and text watcher onto
 * the edit text, while losing focus, an editor action or a dismissing back press runs hideInput,
 * which locks input for a while and hides the close button.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.base;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.evlabex.tencent.common.utils.StrUtils;
import com.evlabex.tencent.common.utils.TextBounds;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.uifw2.base.resource.DimenUtils;
import com.tencent.mtt.miniqb.uifw2.base.ui.edittext.EditTextHost;
import com.tencent.mtt.miniqb.uifw2.base.ui.edittext.EditTextViewBaseNew;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.SkinHelper;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.SkinImageView;

import java.util.ArrayList;

/**
 * 输入栏
 */
public class InputBarLayout extends QBLinearLayout implements View.OnClickListener, EditTextHost {
    /**
     * Bar-side copy of the text. setText and the close button update it, and so does setTagValue,
     * which the edit text calls after each edit made while its editing is not locked.
     */
    protected String text;
    private int paddingStart;
    private int paddingEnd;
    private int marginStart;
    private int marginEnd;
    /**
     * Width and height of the close button, 35 dp by 28 dp from setupViews; the width also feeds
     * getCloseWidth.
     */
    public TextBounds sizeSpec;
    private int inputType;
    private int imeOptions;
    public MttEditTextViewNew editText;
    public SkinImageView closeButton;
    private String hint;
    private int maxLength;
    private int textColor;
    private int colorMode;
    private boolean singleLine;
    private boolean clickPending;
    InputTextListener listener;
    /**
     * Raw pixel margins around the close button, used both in its layout params and in
     * getCloseWidth.
     */
    private int closeMarginStart;
    private int closeMarginEnd;
    private int textSize;
    protected boolean readOnly;
    protected Context context;
    protected StateListener focusListener;
    private EditFocusObserver focusCallback;
    /**
     * This and the animation listener are copied onto the edit text each time bindEditText runs.
     */
    private boolean selectAllOnFocus;
    private Animation.AnimationListener animationListener;
    /**
     * Extra listener that onClick calls when the edit text or the bar itself is tapped, before
     * input is activated.
     */
    private View.OnClickListener clickListener;
    private boolean dismissOnBack;
    /**
     * Created on the first bind and reused, so a rebind can remove and re-add the same instance
     * instead of stacking watchers.
     */
    private TextWatcher textWatcher;
    /**
     * Built in setupViews on the thread creating the view; it calls requestLayout for messages
     * whose what is 111 and ignores all others.
     */
    private Handler layoutHandler;
    private String tagValue;
    private static char passwordChar = '•';
    private boolean hintEnabled;
    private String hintText;
    /**
     * Views handed to the edit text on focus gain, passed only when the list is not empty.
     */
    private ArrayList<EditTextViewBaseNew> inputViews;

    /**
     * Truncates the float to an int, so 14.7 becomes 14, both in the value getTextSize returns and
     * on the edit text.
     */
    public void setTextSize(float size) {
        this.textSize = (int) size;
        this.setEditTextSize((int) size);
    }

    public void setLevel(int level) {
        this.colorMode = level;
    }

    public void setListener(InputTextListener listener) {
        this.listener = listener;
    }

    /**
     * A null hint is ignored and the previous one kept; the stored hint is what onFocusToggle
     * restores when its flags are 0.
     */
    public void setHint(String hint) {
        if (hint != null) {
            this.hint = hint;
            this.editText.setHint((CharSequence) this.hint);
        }

    }

    public void setDismissOnBack(boolean dismiss) {
        this.dismissOnBack = dismiss;
    }

    /**
     * Lets the edit text reapply the host text color through onConfigChanged, then sets the hint
     * color from the input_hint_text resource, replacing any color from setupViews or
     * setHintColor.
     */
    @Override
    public void refreshTheme() {
        super.refreshTheme();
        this.editText.onConfigChanged();
        this.editText.setHintTextColor(ResourceUtil.getColor("input_hint_text"));
    }

    /**
     * Goes through setInputType, so bit 131072 is added here too when singleLine is false.
     */
    public void refreshDayNightMode() {
        this.setInputType(524417);
    }

    /**
     * Null becomes the empty string. The close button is updated before the text is pushed into
     * the edit text, which then puts the cursor at offset 0.
     */
    public void setText(String text) {
        if (text == null) {
            this.text = "";
        } else {
            this.text = text;
        }

        this.refreshClose(this.text);
        this.applyText(this.text);
    }

    /**
     * Called by the edit text from its onFocusChanged: losing focus tears input down through
     * hideInput, and gaining focus rebinds through onFocusGained.
     */
    @Override
    public void onEditFocusChanged(boolean gainFocus) {
        if (!gainFocus) {
            this.hideInput();
        } else {
            this.onFocusGained();
        }

    }

    public void setTextColor(int color) {
        this.textColor = color;
        if (this.editText != null) {
            this.editText.setTextColor(color);
        }

    }

    public void onShow() {
    }

    void refreshState(String text) {
        this.refreshClose(text);
    }

    public void setHintColor(int color) {
        this.editText.setHintTextColor(color);
    }

    /**
     * The focus listener hears false before the edit text is disabled and its input views are
     * cleared. The close button is recomputed last, and because it needs focus it ends up hidden
     * once the edit text has lost focus.
     */
    public void hideInput() {
        this.onShow();
        if (this.focusListener != null) {
            this.focusListener.onStateChanged(this, false);
        }

        this.resetEditText();
        this.updateCloseVisibility();
    }

    /**
     * Defaults and context are set before setupViews because createEditText uses context, and the
     * new edit text reads maxLength, textColor and text back through the host getters during its
     * own init.
     */
    public InputBarLayout(Context context) {
        super(context);
        this.singleLine = true;
        this.clickPending = false;
        this.closeMarginStart = 5;
        this.closeMarginEnd = 0;
        this.readOnly = false;
        this.focusCallback = null;
        this.selectAllOnFocus = false;
        this.animationListener = null;
        this.clickListener = null;
        this.dismissOnBack = false;
        this.hintEnabled = false;
        this.hintText = "";
        this.inputViews = new ArrayList();
        this.inputType = 524289;
        this.imeOptions = 33554438;
        this.maxLength = 1024;
        this.textColor = 0;
        this.colorMode = 0;
        this.context = context;
        this.tagValue = null;
        this.setupViews(context, true);
    }

    /**
     * The edit text calls this after each unlocked edit. It stores the text in the text field
     * only; the close button refresh comes from the watcher that bindEditText adds.
     */
    @Override
    public void setTagValue(String value) {
        this.text = value;
    }

    private void setCloseVisible(boolean visible) {
        if (this.closeButton != null) {
            if (visible) {
                this.closeButton.setVisibility(VISIBLE);
            } else {
                this.closeButton.setVisibility(GONE);
            }
        }

    }

    /**
     * onClick uses the IDs 10, 9 and 8 given to the bar, edit text and close button to tell clicks
     * apart, so they must stay distinct.
     */
    private void setupViews(Context context, boolean autoSkin) {
        this.setOrientation(HORIZONTAL);
        this.setId(10);
        this.setOnClickListener(this);
        this.paddingStart = this.paddingEnd = DimenUtils.dpToPx(6.0F);
        this.marginStart = this.marginEnd = DimenUtils.dpToPx(4.0F);
        // Added first so it sits left of the close button; its weight of 1 lets it take the space
        // the fixed-size close button leaves.
        this.editText = this.createEditText(this);
        this.addView(this.editText);
        this.hint = "";
        this.sizeSpec = new TextBounds();
        this.sizeSpec.height = DimenUtils.dpToPx(28.0F);
        this.sizeSpec.width = DimenUtils.dpToPx(35.0F);

        this.editText.setHintTextColor(ResourceUtil.getColor("theme_common_color_black"));
        this.editText.setGravity(16);
        this.editText.setPadding(this.paddingStart, 0, 0, 0);

        // autoSkin is passed to the image view, but automatic skinning is switched off again after
        // the view is added.
        this.closeButton = new SkinImageView(context, autoSkin);
        this.closeButton.setVisibility(GONE);
        this.closeButton.setFocusable(false);
        this.closeButton.setId(8);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(this.sizeSpec.width, this.sizeSpec.height);
        this.closeButton.setOnClickListener(this);
        lp.setMargins(this.closeMarginStart, 0, this.closeMarginEnd, 0);
        lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        this.closeButton.setIconStyleDefault("x5_midpage_title_close_normal", "theme_common_color_transparent", SkinHelper.undefinedValue, "theme_toolbar_item_pressed");
        this.addView(this.closeButton, lp);
        this.closeButton.setSkinAutoEnabled(false);
        this.updateCloseVisibility();
        this.layoutHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what) {
                    case 111:
                        InputBarLayout.this.requestLayout();
                        break;
                }

            }
        };
    }

    /**
     * With an edit text present, the listener is not called here and hears the change through the
     * watcher bindEditText installs, once bound. Only without an edit text is it notified
     * directly.
     */
    private void applyText(String text) {
        this.text = text;
        if (this.editText != null) {
            this.editText.setText((CharSequence) text);
            this.editText.setSelection(0);
        } else if (this.listener != null) {
            this.listener.onTextChanged(this, text);
        }

    }

    private void refreshClose(String text) {
        this.updateCloseVisibility();
    }

    /**
     * Runs on focus gain: it hands over pending input views, rebinds the edit text settings, then
     * puts the cursor at the end of the text, e.g. offset 5 for "hello".
     */
    private void applyInputViews() {
        if (this.editText != null) {
            if (this.inputViews.size() > 0) {
                this.editText.addInputViews(this.inputViews);
            }

            this.bindEditText();
            if (this.editText.getTextBuffer() != null) {
                this.editText.setSelection(this.editText.getText().length());
            }

        }
    }

    /**
     * Can run on every focus gain. The watcher is removed before it is added, so repeated binds
     * leave a single copy registered.
     */
    private void bindEditText() {
        if (this.editText != null) {
            MttEditTextViewNew textView = this.editText;
            textView.setInputType(this.inputType);
            textView.setImeOptions(this.imeOptions);
            textView.setFocusCallback(this.focusCallback);
            textView.setSelectAllOnFocus(this.selectAllOnFocus);
            textView.setAnimationListener(this.animationListener);
            textView.setOnClickListener(this);
            textView.setHintEnabled(this.hintEnabled);
            textView.setHintText(this.hintText);
            if (this.textWatcher == null) {
                this.textWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        s.toString();
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    // Each edit refreshes the close button, then passes the full new text to the
                    // InputTextListener.
                    @Override
                    public void afterTextChanged(Editable s) {
                        String text = s.toString();
                        InputBarLayout.this.refreshState(text);
                        if (InputBarLayout.this.listener != null) {
                            InputBarLayout.this.listener.onTextChanged(InputBarLayout.this, text);
                        }

                    }
                };
            }

            textView.removeTextChangedListener(this.textWatcher);
            textView.addTextChangedListener(this.textWatcher);
            if (this.inputType == 524417) {
                textView.setSelection(textView.getText().length());
            }

        }
    }

    /**
     * Subclasses can override this to supply another edit text. onClick relies on the ID 9 and
     * this click listener, and MATCH_PARENT with weight 1 makes the view fill the bar beside the
     * close button.
     */
    protected MttEditTextViewNew createEditText(EditTextHost host) {
        MttEditTextViewNew textView = new MttEditTextViewNew(this.context, host);
        textView.setOnClickListener(this);
        textView.setId(9);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.weight = 1.0F;
        textView.setLayoutParams(lp);
        return textView;
    }

    /**
     * Backs getTag, so getTag returns tagValue rather than any tag set through View.setTag.
     */
    public String applyMaxAlpha() {
        return this.tagValue;
    }

    public void setEditTextSize(int size) {
        this.editText.setTextSize((float) size);
    }

    /**
     * disableInput locks the edit text for 500 ms. The input views are dropped so the next focus
     * gain starts again from the bar's own list.
     */
    protected void resetEditText() {
        if (this.editText != null) {
            this.editText.disableInput();
            this.editText.clearInputViews();
        }

    }

    /**
     * Example: with singleLine false, 524289 is stored as 524289 | 131072 = 655361. The edit text
     * is updated only if it exists, and bindEditText applies the stored value again on focus gain.
     */
    public void setInputType(int inputType) {
        this.inputType = inputType;
        if (!this.singleLine) {
            this.inputType |= 131072;
        }

        if (this.editText != null) {
            this.editText.setInputType(this.inputType);
        }

    }

    public void activateEdit() {
        if (this.editText != null) {
            this.editText.activateInput();
        }
    }

    /**
     * Any editor action the edit text forwards (its codes 6, 2 and 3, or 6 from key 66) ends
     * editing through hideInput.
     */
    @Override
    public void onEditorAction(int type) {
        this.hideInput();
    }

    /**
     * The edit text passes 4 when its hint should hide and 0 on activation. Any nonzero value
     * blanks the hint, and 0 restores the stored one.
     */
    @Override
    public void onFocusToggle(int flags) {
        if (flags != 0) {
            this.editText.setHint((CharSequence) "");
        } else {
            this.editText.setHint((CharSequence) this.hint);
        }

    }

    @Override
    public Object getTag() {
        return this.applyMaxAlpha();
    }

    public void activateEditText() {
        if (this.editText != null) {
            this.editText.activateInput();
        }

    }

    /**
     * The focus listener hears of activation only if the edit text still holds focus after
     * binding.
     */
    public void onFocusGained() {
        this.updateCloseVisibility();
        this.applyInputViews();
        if (this.editText.isFocused() && this.focusListener != null) {
            this.focusListener.onStateChanged(this, true);
        }

    }

    /**
     * Skips the commit when the edit text is empty.
     */
    public void commitText() {
        if (this.editText != null && !this.editText.getText().toString().equals("")) {
            this.editText.commitInput();
        }

    }

    public MttEditTextViewNew getEditText() {
        return this.editText;
    }

    /**
     * The edit text has already cleared its own focus before calling this; dismissOnBack decides
     * whether input is also torn down.
     */
    @Override
    public void onBackPressed() {
        if (this.dismissOnBack) {
            this.hideInput();
        }

    }

    /**
     * Shows the button only when all three hold: not read-only, non-empty bar text and a focused
     * edit text. A read-only bar never shows it.
     */
    protected void updateCloseVisibility() {
        this.setCloseVisible(!this.readOnly && !StrUtils.isEmpty(this.text) && this.editText.isFocused());
    }

    @Override
    protected void onLayout(boolean isChanged, int left, int top, int right, int bottom) {
        super.onLayout(isChanged, left, top, right, bottom);
    }

    @Override
    public int getBackgroundColor() {
        return ResourceUtil.blendColors(0, ResourceUtil.withAlpha(0, 70));
    }

    @Override
    public int getMaxLength() {
        return this.maxLength;
    }

    @Override
    public float getTextSize() {
        return (float) this.textSize;
    }

    @Override
    public int getCloseVisibility() {
        return this.closeButton != null ? this.closeButton.getVisibility() : INVISIBLE;
    }

    @Override
    public String getText() {
        return this.text;
    }

    /**
     * 0 means no color was set, so the theme black resource is used; the edit text reads this in
     * init and onConfigChanged.
     */
    @Override
    public int getTextColor() {
        return this.textColor == 0 ? ResourceUtil.getColor("theme_common_color_black") : this.textColor;
    }

    @Override
    public void focusEditText() {
        this.editText.requestFocus();
    }

    /**
     * With the defaults this is 35 dp in pixels plus 5 plus 0.
     */
    @Override
    public int getCloseWidth() {
        return this.sizeSpec.width + this.closeMarginStart + this.closeMarginEnd;
    }

    /**
     * Shared by the bar, the edit text and the close button, told apart by view ID.
     */
    @Override
    public void onClick(View v) {
        if (this.clickPending && this.listener != null) {
            this.clickPending = false;
            this.listener.onTextChanged(this, this.text);
        }

        if (this.colorMode == 0) {
            this.setLevel(ResourceUtil.getColor("common_input_text_color"));
        }

        this.clickPending = false;
        // Clearing sets the bar text first, then the edit text, whose change also reaches the
        // listener through the watcher once it is bound.
        if (v.getId() == 8) { // close button
            this.text = "";
            if (this.editText != null) {
                this.editText.setText((CharSequence) this.text);
                this.refreshClose(this.text);
            }

            this.invalidate();
        } else if (v.getId() == 9 || v.getId() == 10) { // edit text or the bar itself
            if (this.clickListener != null) {
                this.clickListener.onClick(v);
            }

            this.activateEdit();
            this.postInvalidate();
        }
    }

    /**
     * Receives true from onFocusGained and false from hideInput.
     */
    public interface StateListener {
        void onStateChanged(InputBarLayout view, boolean active);
    }
}
