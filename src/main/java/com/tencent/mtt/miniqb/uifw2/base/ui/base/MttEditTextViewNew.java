/*
 * Extends the base edit text with behavior for use inside an EditTextHost such as InputBarLayout.
 * init copies the host's color, size, text and length limit. After that the view reports edits,
 * focus changes, editor actions, back and enter keys and hint changes to the host. Focus changes,
 * attach and detach also go to an optional EditFocusObserver. disableInput locks editing for 500
 * ms, and during that time edits are not pushed back to the host; activateInput focuses the view
 * and shows the input method, and each activation posts a delayed reset and reshow of it.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.base;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Layout;
import android.text.NoCopySpan;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.mtt.miniqb.uifw2.base.ui.edittext.EditTextHost;
import com.tencent.mtt.miniqb.uifw2.base.ui.edittext.EditTextViewBaseNew;

import java.util.ArrayList;
import java.util.HashMap;

public class MttEditTextViewNew extends EditTextViewBaseNew {
    /**
     * Set once at class load from isFocusSelectEnabled, which returns true, so onActivate always
     * schedules the input method refresh.
     */
    public static final boolean selectOnFocus;

    static {
        selectOnFocus = isFocusSelectEnabled();
    }

    static final Object noCopySpan = (Object)new NoCopySpan.Concrete();
    /**
     * Shared empty filter array that setMaxLength uses to remove the length limit.
     */
    static final InputFilter[] emptyFilters = new InputFilter[0];

    /**
     * Installed in init; passes each finished edit to textListener as a string, sending the empty
     * string for a null Editable.
     */
    TextWatcher textWatcher;
    TextChangeListener textListener;
    HashMap<Integer, Boolean> selectionMap;
    /**
     * Cursor line recorded on key down for key codes 19 and 20; it is -1 before any such key or
     * when there is no layout, and isNavigationBlocked compares it with the line count.
     */
    int focusIndex;
    boolean clickPending;
    /**
     * True for 500 ms after disableInput; while it is set, onTextChanged2 does not copy the text
     * to the host.
     */
    boolean editingLocked;
    private EditFocusObserver focusListener;
    DelayedRefreshTask refreshTask;
    FocusCallback focusCallback;
    public EditTextViewBaseNew.OnEditorActionListener keyListener;

    public static boolean isFocusSelectEnabled() {
        return true;
    }

    /**
     * Restores the focusability that disableInput removed before requesting focus, since a
     * non-focusable view cannot take focus. The observer is then told true and the input method is
     * shown.
     */
    public void activateInput() {
        setFocusable(defaultFocusable);
        setFocusableInTouchMode(true);
        requestFocus();
        notifyFocus(true);
        showInputMethod();
    }

    /**
     * Every constructor resets the fields before init. Only this one passes a host, so the others
     * run with no host and skip the host callbacks.
     */
    public MttEditTextViewNew(Context context, EditTextHost host) {
        super(context);
        this.selectionMap = null;
        this.focusIndex = -1;
        this.clickPending = false;
        this.editingLocked = false;
        this.focusListener = null;
        this.refreshTask = null;
        this.keyListener = null;
        this.focusCallback = null;
        this.init(context, host);
    }

    public MttEditTextViewNew(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.selectionMap = null;
        this.focusIndex = -1;
        this.clickPending = false;
        this.editingLocked = false;
        this.focusListener = null;
        this.refreshTask = null;
        this.keyListener = null;
        this.focusCallback = null;
        this.init(context, null);
    }

    public MttEditTextViewNew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.selectionMap = null;
        this.focusIndex = -1;
        this.clickPending = false;
        this.editingLocked = false;
        this.focusListener = null;
        this.refreshTask = null;
        this.keyListener = null;
        this.focusCallback = null;
        this.init(context, null);
    }

    /**
     * Host values are applied before the watcher is added at the end, so the initial text does not
     * reach textListener.
     */
    void init(Context context, EditTextHost host) {
        this.setBackgroundColor(0);

        this.host = host;
        ShapeDrawable biAttachImageConfig = new ShapeDrawable(new RectShape());
        biAttachImageConfig.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);

        if (host != null) {
            new ColorDrawable(host.getBackgroundColor());
        }

        this.setBackgroundDrawable(new ColorDrawable(0));
        TextPaint paint = this.getTextPaint();
        // ORs flags 128 and 1 into the current paint flags, keeping any already set.
        paint.setFlags(paint.getFlags() | 128 | 1);
        if (host != null) {
            super.setTextColor(host.getTextColor());
            super.setTextSize(0, host.getTextSize());
            super.setText((CharSequence) host.getText());
            // A max length of -1 means no limit; any other value becomes a length filter, e.g.
            // 1024 from InputBarLayout.
            this.setMaxLength(host.getMaxLength());
        }

        this.setImeOptions(33554438);
        if (this.textWatcher == null) {
            this.textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (MttEditTextViewNew.this.textListener != null) {
                        MttEditTextViewNew.this.textListener.onTextChange(s != null ? s.toString() : "");
                    }
                }
            };
        }

        this.addTextChangedListener(this.textWatcher);
    }

    /**
     * The observer is attached to this view before it is stored. Passing null clears the stored
     * observer, so later focus, attach and detach events go nowhere.
     */
    public void setFocusCallback(EditFocusObserver observer) {
        if (observer != null) {
            observer.attach(this);
        }
        this.focusListener = observer;
    }

    public void setKeyListener(EditTextViewBaseNew.OnEditorActionListener listener) {
        this.keyListener = listener;
    }

    /**
     * Pushes the full current text to the host on every change unless disableInput's lock is
     * active, which keeps InputBarLayout's text field in step with typing.
     */
    @Override
    protected void onTextChanged2(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged2(text, start, lengthBefore, lengthAfter);
        if (!this.editingLocked) {
            if (this.host != null) {
                String text12 = this.getText().toString();
                this.host.setTagValue(text12);
            }

        }
    }

    /**
     * Appends each view, in order, to the inherited inputViews list without clearing it first.
     */
    public void addInputViews(ArrayList<EditTextViewBaseNew> views) {
        for (EditTextViewBaseNew item:views) {
            inputViews.add(item);
        }
    }

    void notifyFocus(boolean focus) {
        if (this.focusListener != null) {
            this.focusListener.onFocusChanged(focus);
        }
    }

    int getCursorIndex() {
        Layout layout = this.getTextLayout();
        return layout == null ? -1 : layout.getLineForOffset(this.getCursorOffset());
    }

    @Override
    public void onFocusStateChanged(boolean focus) {
    }

    /**
     * The cursor goes to 0 and focus is dropped at once, but after 500 ms only the enabled state
     * and the edit lock come back. Focusability stays off until activateInput restores it.
     */
    public void disableInput() {
        this.setSelection(0);
        this.setFocusable(false);
        this.notifyFocus(false);
        this.setEnabled(false);
        this.editingLocked = true;
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                MttEditTextViewNew.this.editingLocked = false;
                MttEditTextViewNew.this.setEnabled(true);
            }
        }, 500L);
    }

    void setMaxLength(int length) {
        if (-1 == length) {
            this.setFilters(emptyFilters);
        } else {
            this.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        }

    }

    /**
     * Reuses a single task instance, but each call posts it again, so two calls within the delay
     * run it twice.
     */
    public void postRefresh(int delay) {
        if (this.refreshTask == null) {
            this.refreshTask = new DelayedRefreshTask();
        }

        this.postDelayed(this.refreshTask, (long)delay);
    }

    @Override
    public boolean isEditMenuEnabled() {
        return false;
    }

    /**
     * Sends 4, which InputBarLayout treats as nonzero and uses to blank its hint, then redraws the
     * host if it is a view.
     */
    @Override
    protected void onHideHint() {
        if (this.host != null) {
            this.host.onFocusToggle(4);
            if (this.host instanceof View) {
                ((View)this.host).invalidate();
            }
        }

    }

    /**
     * Only action codes 6, 2 and 3 reach the host; the key listener gets every code, with a null
     * key event.
     */
    @Override
    public void onEditorAction(int actionCode) {
        super.onEditorAction(actionCode);
        if ((actionCode == 6 || actionCode == 2 || actionCode == 3) && this.host != null) {
            this.host.onEditorAction(actionCode);
        }

        if (this.keyListener != null) {
            this.keyListener.onEditorAction(this, actionCode, (KeyEvent)null);
        }

    }

    /**
     * Tells the host 0 so its hint is restored, then reshows the input method 100 ms later.
     */
    @Override
    protected void onActivate() {
        super.onActivate();
        if (this.host != null) {
            this.host.onFocusToggle(0);
        }

        if (selectOnFocus) {
            this.postRefresh(100);
        }

    }

    /**
     * Blocks key 19 when the recorded line is 0 or -1, and key 20 when it is the last line; with 3
     * lines, index 2 blocks key 20. Setting ignoreLineBounds turns the check off.
     */
    boolean isNavigationBlocked(int keyCode) {
        return !ignoreLineBounds && (keyCode == 19 && this.focusIndex <= 0 || keyCode == 20 && this.focusIndex >= this.getLineCount() - 1);
    }

    /**
     * Reapplies the host's color after the base refresh, so a theme change picks up the host's
     * current color.
     */
    @Override
    public void onConfigChanged() {
        super.onConfigChanged();
        if (this.host != null) {
            super.setTextColor(this.host.getTextColor());
        }

    }

    public void clearInputViews() {
        this.inputViews.clear();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.focusListener != null) {
            this.focusListener.onAttached();
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.focusListener != null) {
            this.focusListener.onDetached();
        }

    }

    /**
     * The host is told first, then the observer. For InputBarLayout a focus loss here leads to
     * hideInput.
     */
    @Override
    protected void onFocusChanged(boolean focusChanged, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focusChanged, direction, previouslyFocusedRect);
        if (this.host != null) {
            this.host.onEditFocusChanged(focusChanged);
        }

        this.notifyFocus(focusChanged);
    }

    /**
     * Falls through to the base handler after recording the cursor line, so the key is still
     * processed normally.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode) {
            case 19:
            case 20:
                this.focusIndex = this.getCursorIndex();
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Key 4 clears focus before telling the host, and key 66 reports action 6 to the host. Keys 19
     * and 20 are consumed when isNavigationBlocked says the cursor is at the matching edge, and
     * every other path ends in the base handler.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch(keyCode) {
            case 4:
                this.clearFocus();
                if (this.host != null) {
                    this.host.onBackPressed();
                }
                break;
            case 19:
            case 20:
                if (this.isNavigationBlocked(keyCode)) {
                    return true;
                }
                break;
            case 66:
                if (this.host != null) {
                    this.host.onEditorAction(6);
                }
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Action 0 clears clickPending; while it is set, actions 1 and 3 are consumed without reaching
     * the base handler.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == 0) {
            this.clickPending = false;
        }

        return this.clickPending && (action == 1 || action == 3) ? true : super.onTouchEvent(event);
    }

    @Override
    public boolean showContextMenu() {
        return false;
    }

    /**
     * Receives the whole text after each change, through the watcher set up in init.
     */
    public interface TextChangeListener {
        void onTextChange(CharSequence text);
    }

    public interface FocusCallback {
    }

    /**
     * Resets and then reshows the input method; postRefresh posts it.
     */
    class DelayedRefreshTask implements Runnable {
        DelayedRefreshTask() {
        }

        @Override
        public void run() {
            MttEditTextViewNew.this.resetInputMethod();
            MttEditTextViewNew.this.showInputMethod();
        }
    }

}
