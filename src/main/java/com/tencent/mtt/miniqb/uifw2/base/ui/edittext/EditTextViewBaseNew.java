package com.tencent.mtt.miniqb.uifw2.base.ui.edittext;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.text.Editable;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.ArrayList;

/**
 * Edit field of the framework: an EditText that tells its subclass of text changes
 * (onTextChanged2), of the hint going away (onHideHint), of focus (onFocusStateChanged, onActivate
 * when it gains focus) and of configuration changes, and that shows and resets the keyboard.
 */
public class EditTextViewBaseNew extends EditText {

    public interface OnEditorActionListener {
        boolean onEditorAction(EditTextViewBaseNew view, int actionCode, KeyEvent event);
    }

    /** The bar that hosts this field, or null. */
    protected EditTextHost host;
    protected boolean defaultFocusable = true;
    /** When set, up and down keys may leave the field at its first and last line. */
    protected boolean ignoreLineBounds = false;
    /** Other fields that take input together with this one. */
    protected ArrayList<EditTextViewBaseNew> inputViews = new ArrayList<EditTextViewBaseNew>();
    private Animation.AnimationListener animationListener;
    private boolean hintEnabled = true;
    /**
     * Starts false, so onHideHint fires only on a change from empty to non-empty after an empty
     * text has been seen.
     */
    private boolean textEmpty;

    public EditTextViewBaseNew(Context context) {
        super(context);
    }

    public EditTextViewBaseNew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TextPaint getTextPaint() {
        return getPaint();
    }

    public Layout getTextLayout() {
        return getLayout();
    }

    public int getCursorOffset() {
        return getSelectionStart();
    }

    public Editable getTextBuffer() {
        return getEditableText();
    }

    public void showInputMethod() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flags 0 asks for the keyboard without the implicit or forced flags.
            imm.showSoftInput(this, 0);
        }
    }

    public void resetInputMethod() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Makes the keyboard read the field's editor info again, so changes to it take effect.
            imm.restartInput(this);
        }
    }

    /** Ends the input as the keyboard's Done key does. */
    public void commitInput() {
        // Runs the same path as an IME action, including any OnEditorActionListener set on the
        // TextView.
        onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    public void setAnimationListener(Animation.AnimationListener listener) {
        this.animationListener = listener;
    }

    /** Without the hint enabled the field shows no hint text. */
    public void setHintEnabled(boolean enabled) {
        this.hintEnabled = enabled;
        if (!enabled) {
            // Re-enabling does not bring back the old hint, so setHintText must be called again.
            setHint("");
        }
    }

    public void setHintText(String text) {
        // While the hint is disabled, the text is dropped, not kept for later.
        if (hintEnabled) {
            setHint(text);
        }
    }

    // ----- hooks for subclasses -----

    protected void onTextChanged2(CharSequence text, int start, int lengthBefore, int lengthAfter) {
    }

    public void onFocusStateChanged(boolean focus) {
    }

    public boolean isEditMenuEnabled() {
        return true;
    }

    protected void onHideHint() {
    }

    protected void onActivate() {
    }

    public void onConfigChanged() {
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        boolean empty = text == null || text.length() == 0;
        if (textEmpty && !empty) {
            // Fires only on the transition. Typing "a" into an empty field fires it once, and
            // typing "b" after it does not.
            onHideHint();
        }
        textEmpty = empty;
        // Runs after textEmpty is updated and after super, so a subclass sees the new state.
        onTextChanged2(text, start, lengthBefore, lengthAfter);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // onFocusStateChanged runs on both gain and loss of focus; onActivate runs only on gain,
        // and after it.
        onFocusStateChanged(focused);
        if (focused) {
            onActivate();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        onConfigChanged();
    }

    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        // Without the super call the field adds no edit items to the context menu.
        if (isEditMenuEnabled()) {
            super.onCreateContextMenu(menu);
        }
    }

    @Override
    protected void onAnimationStart() {
        super.onAnimationStart();
        if (animationListener != null) {
            animationListener.onAnimationStart(getAnimation());
        }
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        if (animationListener != null) {
            animationListener.onAnimationEnd(getAnimation());
        }
    }
}
