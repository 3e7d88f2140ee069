/*
 * A find-in-page title bar laid out in one row: a cancel button, a rounded input holding a search
 * icon, the text field and a match counter, then previous and next arrows. Each edit of the text
 * goes to the callback's countMatches and is saved as keyword. The host reports back through
 * setMatchResult, which stores a one-based index and the count and calls updateState to redraw the
 * counter, recompute widths and enable the arrows. Arrow clicks tell the callback first and then
 * step the local index with wraparound. On dialog dismiss the text, keyword, counters and callback
 * are cleared.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlabex.tencent.common.utils.StrUtils;
import com.tencent.mtt.miniqb.base.ui.suggest.ContextMenuEditText;
import com.tencent.mtt.miniqb.basemodule.info.DeviceUtils;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.EllipsizeTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.SkinHelper;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.SkinImageView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.TitleBarLayout;
import com.tencent.mtt.miniqb.utils.ViewUtils;

public class FindInPageBar extends TitleBarLayout implements DialogInterface.OnDismissListener, View.OnClickListener, TextView.OnEditorActionListener {
    private TitleBarLayout inputContainer = null;
    private EllipsizeTextView cancelButton = null;
    private ContextMenuEditText inputEdit = null;
    /**
     * Alpha passed to both arrow icons' tinted style.
     */
    private int alphaValue = 127;
    private int countWidth = 0;
    private int countTextSize = 0;
    private int buttonWidth = 0;
    private int buttonHeight = 0;
    private int barHeight = 0;
    private int smallMargin = 0;
    private int inputLeftMargin = 0;
    private int prevMargin = 0;
    private int nextMargin = 0;
    private int navButtonWidth = 0;
    private int inputVerticalPadding = 0;
    private SkinImageView searchIcon;
    private EllipsizeTextView countView;
    private int textColorNormal;
    private SkinImageView prevButton;
    private SkinImageView nextButton;
    private Drawable background;
    private FindInPageDialog.Callback callback;
    /**
     * One-based position shown in the counter; 0 when there are no matches.
     */
    private int matchIndex;
    /**
     * Match count as last reported; -1 blanks the counter text and 0 greys it.
     */
    private int matchCount;
    /**
     * Last keyword sent to the callback; restoreKeyword resends it.
     */
    private String keyword;
    private Paint paint;

    /**
     * The callback must be non-null, because attach is called on it directly, unlike the
     * null-checked uses elsewhere.
     */
    public FindInPageBar(Context context, ViewGroup group, FindInPageDialog.Callback callback) {
        super(context);
        this.callback = null;
        this.paint = new Paint();
        this.textColorNormal = ResourceUtil.getColor("theme_adrbar_text_input_normal");
        this.countTextSize = ResourceUtil.getDimenPixelSize("textsize_13");
        this.buttonWidth = ViewUtils.dpToPx(44.0F);
        this.buttonHeight = ViewUtils.dpToPx(31.0F);
        this.smallMargin = ViewUtils.dpToPx(8.0F);
        this.inputLeftMargin = ViewUtils.dpToPx(10.0F);
        this.prevMargin = ViewUtils.dpToPx(8.0F);
        this.nextMargin = ViewUtils.dpToPx(8.0F);
        this.navButtonWidth = ViewUtils.dpToPx(31.0F);
        this.inputVerticalPadding = ViewUtils.dpToPx(7.0F);
        this.barHeight = this.buttonHeight + this.inputVerticalPadding * 2;
        this.callback = callback;
        callback.attach(this);
        this.setGravity(16);
        Drawable titleBackground = ResourceUtil.getDrawable("theme_titlebar_bkg_normal");
        // The title background is drawn at 242 of 255 alpha, so the bar is slightly see-through.
        titleBackground.setAlpha(242);
        this.setBackgroundDrawable(titleBackground);
        ViewUtils.dpToPx(19.0F);
        ViewUtils.dpToPx(30.0F);
        ViewUtils.dpToPx(13.0F);
        // The bar's own height is barHeight, the button height plus 7dp above and below, and the input container is derived from it
        // below, so changing barHeight also resizes the input.
        FrameLayout.LayoutParams barParams = new FrameLayout.LayoutParams(-1, this.barHeight);
        this.setLayoutParams(barParams);
        this.cancelButton = new EllipsizeTextView(context);
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(this.buttonWidth, this.buttonHeight);
        cancelParams.leftMargin = this.smallMargin;
        this.cancelButton.setGravity(17);
        this.cancelButton.setLayoutParams(cancelParams);
        // Clicks on this button come back to this class's onClick, where it is told apart from the
        // arrows by identity.
        this.cancelButton.setText("取消");
        this.cancelButton.setTextSize(ResourceUtil.getDimenPixelSize("textsize_15"));
        this.cancelButton.setPressedBackgroundRes("theme_adrbar_btn_cancel_text_normal", "theme_adrbar_btn_cancel_text_pressed");
        this.cancelButton.setClickable(true);
        this.cancelButton.setOnClickListener(this);
        this.addView(this.cancelButton);
        this.inputContainer = new TitleBarLayout(context);
        this.inputContainer.setGravity(16);
        this.inputContainer.setBackgroundDrawable(ResourceUtil.getDrawable("theme_adrbar_input_bkg"));
        // The input takes whatever screen width is left after both outer margins, the cancel
        // button, its own left margin, both arrow margins and the two arrows. Example at density 1
        // on a 360dp screen: 360 - 16 - 44 - 10 - 8 - 8 - 62 = 212px. updateState repeats this
        // formula, so both places must change together.
        int inputWidth = DeviceUtils.getScreenWidth(this.getContext()) - this.smallMargin * 2 - this.buttonWidth - this.inputLeftMargin - this.prevMargin - this.nextMargin - this.navButtonWidth * 2;
        // Height is the bar height minus 7dp above and below, which equals the button height.
        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(inputWidth, this.barHeight - this.inputVerticalPadding * 2);
        inputParams.leftMargin = this.inputLeftMargin;
        this.inputContainer.setLayoutParams(inputParams);
        this.inputContainer.setPadding(0, 0, 0, 0);
        this.addView(this.inputContainer);
        this.searchIcon = new SkinImageView(context);
        this.searchIcon.setImageDrawable(ResourceUtil.getDrawable("theme_icon_search_normal"));
        this.searchIcon.setAlpha(255);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(-2, -2);
        iconParams.leftMargin = this.smallMargin;
        iconParams.rightMargin = this.smallMargin;
        this.searchIcon.setLayoutParams(iconParams);
        this.searchIcon.setClickable(false);
        this.inputContainer.addView(this.searchIcon);
        ContextMenuEditText editText = new ContextMenuEditText(context);
        // Weight 1 lets the field fill the space left in the input until updateState replaces
        // these params with a fixed width.
        LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(-1, -1);
        editParams.weight = 1.0F;
        editParams.setMargins(ViewUtils.dpToPx(8.0F), 0, 0, 0);
        editParams.gravity = 16;
        editText.setLayoutParams(editParams);
        editText.setFocusable(true);
        editText.setHint("输入查找内容");
        editText.setTextSize(0, ResourceUtil.getDimenPixelSize("x5_midpage_menu_txt_size"));
        editText.setTextColor(-13421773);
        editText.setHighlightColor(Color.parseColor("#ff4c9afa"));
        editText.setPadding(0, 0, 0, 0);
        editText.setMaxLines(1);
        editText.setSingleLine(true);
        editText.setGravity(19);
        // Select-all on focus, together with focusInput, lets a new query overwrite the old one in
        // one go.
        editText.setSelectAllOnFocus(true);
        editText.setBackgroundDrawable(null);
        editText.setOnEditorActionListener(this);
        // IME action 6 is done; onEditorAction returns false, so the keyboard's default handling
        // of that action still runs.
        editText.setImeOptions(6);
        this.inputEdit = editText;
        this.inputContainer.addView(editText);
        this.countView = new EllipsizeTextView(context);
        this.countView.setClickable(false);
        this.countView.setGravity(17);
        this.countView.setPadding(0, 0, ViewUtils.dpToPx(3.0F), 0);
        this.countView.setTextSize(this.countTextSize);
        this.countView.setTextColor(this.textColorNormal);
        // Before any count exists, the counter column is sized for the text "0/0" plus 3dp, so it
        // does not start at zero width.
        this.countWidth = this.measureCountWidth("") + ViewUtils.dpToPx(3.0F);
        LinearLayout.LayoutParams countParams = new LinearLayout.LayoutParams(this.countWidth, ViewUtils.dpToPx(28.0F));
        countParams.rightMargin = ViewUtils.dpToPx(4.0F);
        this.countView.setLayoutParams(countParams);
        this.inputContainer.addView(this.countView);
        this.prevButton = new SkinImageView(context);
        this.prevButton.setIconStyleTinted("theme_find_within_page_backforward", "theme_color_adrbar_btn_normal", SkinHelper.undefinedValue, "theme_toolbar_item_pressed", SkinHelper.undefinedValue, this.alphaValue);
        LinearLayout.LayoutParams prevParams = new LinearLayout.LayoutParams(this.navButtonWidth, -2);
        prevParams.leftMargin = this.prevMargin;
        this.prevButton.setLayoutParams(prevParams);
        this.prevButton.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so clickability is switched off again
        // afterwards. updateState turns both arrows on only once there are at least two matches.
        this.prevButton.setClickable(false);
        this.addView(this.prevButton);
        this.nextButton = new SkinImageView(context);
        this.nextButton.setIconStyleTinted("theme_find_within_page_forward", "theme_color_adrbar_btn_normal", SkinHelper.undefinedValue, "theme_toolbar_item_pressed", SkinHelper.undefinedValue, this.alphaValue);
        LinearLayout.LayoutParams nextParams = new LinearLayout.LayoutParams(this.navButtonWidth, -2);
        nextParams.leftMargin = this.nextMargin;
        this.nextButton.setLayoutParams(nextParams);
        this.nextButton.setOnClickListener(this);
        this.nextButton.setClickable(false);
        this.addView(this.nextButton);
        this.background = ResourceUtil.getDrawable("theme_titlebar_bkg_normal");
        // Every edit, including the programmatic clear in onDismiss, reaches the callback through
        // notifyKeywordChanged and then relays out the bar.
        this.inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable.toString();
                FindInPageBar.this.notifyKeywordChanged(text);
                FindInPageBar.this.requestLayout();
                FindInPageBar.this.invalidate();
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
                if (FindInPageBar.this.inputEdit != null) {
                    // Resets the text colour on each edit.
                    FindInPageBar.this.inputEdit.setTextColor(Color.parseColor("#ff333333"));
                }

            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }
        });
    }

    /**
     * The keyword is only stored when a callback exists, so after onDismiss has dropped the
     * callback, edits are neither counted nor kept. The number countMatches returns is not used;
     * results arrive through setMatchResult.
     */
    private void notifyKeywordChanged(String text) {
        if (this.callback != null) {
            this.callback.countMatches(text);
            this.keyword = text;
        }

    }

    /**
     * Empty or null text is measured as "0/0", so the column keeps a minimum width.
     */
    private int measureCountWidth(String text) {
        return TextUtils.isEmpty(text) ? StrUtils.getStringWidth("0/0", this.countTextSize) : StrUtils.getStringWidth(text, this.countTextSize);
    }

    private void updateState() {
        // The string is built before the visibility check, so its width is measured even when the
        // counter is blanked. Example: index 3 of 5 gives "3/5".
        String countText = this.matchIndex + "/" + this.matchCount;
        // The counter shows only for a non-empty keyword and a count other than -1. A count of 0
        // still shows "0/0", greyed below.
        if (this.matchCount != -1 && !TextUtils.isEmpty(this.keyword)) {
            this.countView.setText(countText);
        } else {
            this.countView.setText("");
        }

        // Same width formula as the constructor, re-applied on every refresh.
        int inputWidth = DeviceUtils.getScreenWidth(this.getContext()) - this.smallMargin * 2 - this.buttonWidth - this.inputLeftMargin - this.prevMargin - this.nextMargin - this.navButtonWidth * 2;
        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(inputWidth, this.barHeight - this.inputVerticalPadding * 2);
        inputParams.leftMargin = this.inputLeftMargin;
        this.inputContainer.setLayoutParams(inputParams);
        this.inputContainer.setGravity(16);
        // Counter width follows its current text plus 3dp, so "12/120" takes more room than "1/5"
        // and the edit shrinks to match.
        this.countWidth = this.measureCountWidth(countText) + ViewUtils.dpToPx(3.0F);
        LinearLayout.LayoutParams countParams = new LinearLayout.LayoutParams(this.countWidth, ViewUtils.dpToPx(28.0F));
        countParams.rightMargin = ViewUtils.dpToPx(4.0F);
        this.countView.setGravity(17);
        this.countView.setLayoutParams(countParams);
        this.countView.setPadding(0, 0, 0, 0);
        // The edit gets the input width minus the counter, the search icon, two small margins, its
        // own 2dp left margin and the counter's 4dp right margin. searchIcon.getWidth() is 0 until
        // the icon has been laid out, so a refresh before the first layout leaves the edit wider.
        int editWidth = inputWidth - this.countWidth - this.searchIcon.getWidth() - this.smallMargin * 2 - ViewUtils.dpToPx(2.0F) - ViewUtils.dpToPx(4.0F);
        LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(editWidth, ViewUtils.dpToPx(28.0F));
        editParams.leftMargin = ViewUtils.dpToPx(2.0F);
        this.inputEdit.setLayoutParams(editParams);
        // Zero matches use the disabled counter colour; every other count, including -1, uses the
        // normal input colour.
        if (this.matchCount == 0) {
            this.countView.setTextColor(ResourceUtil.getColor("find_within_page_inputbox_count_disable"));
        } else {
            this.countView.setTextColor(ResourceUtil.getColor("theme_adrbar_text_input_normal"));
        }

        // Stepping needs at least two matches; with one match there is nowhere else to go.
        if (this.matchCount > 1) {
            this.nextButton.setClickable(true);
            this.prevButton.setClickable(true);
        } else {
            this.nextButton.setClickable(false);
            this.prevButton.setClickable(false);
        }

        this.requestLayout();
        this.invalidate();
    }

    public void clearInputFocus() {
        this.inputEdit.clearFocus();
    }

    /**
     * index arrives zero-based and is shown one-based: index 2 with count 5 shows "3/5". A count
     * of 0 or below forces the index to 0. The third argument is ignored.
     */
    public void setMatchResult(int index, int count, boolean unused) {
        this.matchCount = count;
        if (this.matchCount > 0) {
            this.matchIndex = index + 1;
        } else {
            this.matchIndex = 0;
        }

        this.updateState();
    }

    /**
     * Wraps at both ends: with 5 matches, next from 5 goes to 1 and previous from 1 goes to 5.
     * onClick tells the host to move separately; this only keeps the counter in step.
     */
    public void moveToMatch(boolean forward) {
        if (forward) {
            ++this.matchIndex;
        } else {
            --this.matchIndex;
        }

        if (this.matchIndex > this.matchCount) {
            this.matchIndex = 1;
        } else if (this.matchIndex < 1) {
            this.matchIndex = this.matchCount;
        }

        this.updateState();
    }

    public void onRecycle() {
    }

    /**
     * Called by the dialog each time it places the window, to rebuild the counter text and sizes.
     */
    public void refresh() {
        this.updateState();
    }

    /**
     * Used on dialog start and by the dialog's delayed refocus messages.
     */
    public void focusInput() {
        this.inputEdit.requestFocus();
        this.inputEdit.selectAll();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    public ContextMenuEditText getInputEdit() {
        return this.inputEdit;
    }

    /**
     * Resends a stored keyword so the callback recounts; an empty or null keyword sends nothing.
     */
    public void restoreKeyword() {
        if (!TextUtils.isEmpty(this.keyword)) {
            this.notifyKeywordChanged(this.keyword);
        }

    }

    /**
     * Empty hook run on every button click.
     */
    public void onSearchAction() {
    }

    @Override
    public void onClick(View view) {
        // Cancel hides the dialog and notifies onCancel only while a dialog is current; with none,
        // the click runs the hook and nothing else.
        if (view == this.cancelButton) {
            this.onSearchAction();
            if (FindInPageDialog.getCurrent() != null) {
                FindInPageDialog.getCurrent().hide();
                if (this.callback != null) {
                    this.callback.onCancel();
                }
            }
        } else if (view == this.prevButton) {
            // The callback is asked to move before the local index changes, and only if a callback
            // exists; without one the counter stays put.
            if (this.callback != null) {
                this.callback.onPrevious();
                this.moveToMatch(false);
            }

            this.onSearchAction();
        } else if (view == this.nextButton) {
            if (this.callback != null) {
                this.callback.onNext();
                this.moveToMatch(true);
            }

            this.onSearchAction();
        }

    }

    /**
     * Registered as the dialog's dismiss listener. Clearing the text first fires the text watcher
     * while the callback is still set, so the callback receives countMatches with an empty keyword
     * before onCancel, and only then is it dropped.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        this.inputEdit.setText("");
        this.keyword = null;
        this.matchIndex = 0;
        this.matchCount = 0;
        this.nextButton.setClickable(false);
        this.prevButton.setClickable(false);
        if (this.callback != null) {
            this.callback.onCancel();
            this.callback = null;
        }

    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        return false;
    }
}
