/*
 * Shows a modal password prompt for an encrypted PDF: a single-line input under a title, with
 * confirm and cancel buttons. Confirm starts disabled, and onTextChanged enables it only while the
 * text is non-empty. The entered text is kept in inputText and read back through refreshTitle. The
 * confirm button, the keyboard's Done action, the cancel button and the Back key each report to
 * the PasswordDialogCallback and then dismiss the dialog; every path except Back also hides the
 * soft keyboard. show schedules a delayed step that focuses the input and opens the keyboard.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.QBAlertDialog;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.QBAlertDialog.TitleStyle;
import com.tencent.mtt.miniqb.utils.ViewUtils;
import com.tencent.mtt.miniqb.uifw2.base.ui.base.InputBarLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.base.InputTextListener;
import com.tencent.mtt.miniqb.uifw2.base.ui.edittext.EditTextViewBaseNew;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;

public class PdfPasswordDialog extends QBAlertDialog implements DialogInterface.OnKeyListener, InputTextListener, EditTextViewBaseNew.OnEditorActionListener{
	private PasswordDialogCallback callback = null;
    protected final int titleBarHeight = ViewUtils.dpToPx(48);
    public InputBarLayout inputView = null;
    /**
     * Latest input text, updated by onTextChanged and returned by refreshTitle; it already holds
     * the final text when onConfirm is called.
     */
    String inputText = "";
    private Object tag = null;
    QBLinearLayout contentLayout2 = null;
    QBFrameLayout frameLayout = null;

    Handler handler = new Handler();
    /**
     * Runs once after show: it activates the input, opens the soft keyboard and moves the caret to
     * the end of any text.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            inputView.activateEdit();
            inputView.getEditText().showInputMethod();
            inputView.getEditText().setSelection(inputView.getEditText().length());
        }
    };

	public PdfPasswordDialog(Context context, PasswordDialogCallback pdCallback) {
		super(context, ResourceUtil.getString("reader_pdf_encrpyted_title_txt"), ResourceUtil.getString("ok"), ResourceUtil.getString("cancel"));
		callback = pdCallback;
	    // The same colors that setConfirmEnabled reapplies whenever confirm becomes enabled.
	    setButtonColors(1, 3);
	    setTitleSize(ViewUtils.dpToPx(16));
	    setTitleColor(ResourceUtil.getColor("theme_dialog_title_text"));

	    setupSize();
	    setupContent();
	    // Confirm starts disabled because the input begins empty; typing enables it through
	    // onTextChanged.
	    setConfirmEnabled(false);
	    setPaddingEnabled(false);
	}

	private void setupSize() {
		setTitleHeight(ViewUtils.dpToPx(68));
		if (titleView != null)
		{
			titleView.setPadding(0, 0, 0, ViewUtils.dpToPx(13));
		}
	}

	private void setupContent() {

		// Height of the content row; the 33 dp input inside it is pinned to the top.
		final int height = ViewUtils.dpToPx(68);

		QBFrameLayout contentLayout = new QBFrameLayout(getContext());
		inputView = createInputView();
		inputView.setPadding(0, 0, 0, 0);
		contentLayout.addView( inputView);

		contentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		addContentView(contentLayout);
		setCancelable(true);
	    setOnKeyListener(this);

	    setButtonListener(new View.OnClickListener()  {
			@Override
			public void onClick(View v) {
				// Id 100 takes the confirm path and 101 the cancel path; any other id is ignored.
				switch (v.getId()) {
					case 100: {
						updateContentHeight();
						break;
					}
					case 101: {
						onCancel();
						break;
					}
				}
			}
	    });
        setMinContentHeight(ViewUtils.dpToPx(34));
	}

	protected InputBarLayout createInputView() {
		InputBarLayout inputView = new InputBarLayout(getContext());
		inputView.setTextColor(ResourceUtil.getColor("theme_common_color_item_text"));

        int nEditTextHeight = ViewUtils.dpToPx(33);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, nEditTextHeight);
        int nEditTextSize = ViewUtils.dpToPx(15);
		inputView.setTextSize(nEditTextSize);
        // Side margins of 22 dp inset the input from the dialog edges.
        params.setMargins(ViewUtils.dpToPx(22), 0, ViewUtils.dpToPx(22), 0);
		params.gravity = Gravity.TOP;
		inputView.setLayoutParams(params);
		inputView.setEnabled(true);
		// The hint is drawn at the input text size; the edit text has no separate hint size.
		inputView.setHintColor(ResourceUtil.getColor("miniqb_dialog_hint_text_color"));
		inputView.setDefaultSkin("theme_adrbar_inputbox_bkg_normal", "theme_common_color_transparent");
		inputView.refreshDayNightMode();
        inputView.getEditText().setMaxLines(1);
		inputView.setText("");
		inputView.setHint(ResourceUtil.getString("reader_encrpyted_hint_txt"));
		inputView.setListener(this);
		// The dialog also receives the edit text's key events.
		inputView.getEditText().setKeyListener(this);
		return inputView;
	}

	@Override
	public void onTextChanged(InputBarLayout view, String text) {
		inputText = text;
		// Null and empty text both disable confirm.
		if (TextUtils.isEmpty(text) )
		{
			setConfirmEnabled(false);
		}else {
			setConfirmEnabled(true);
		}
	}

	@Override
	protected void init(String title, String titleCaption, int titleBarType,
			String leftButtonTitle, int leftButtonId,
			String rightButtonTitle, int rightButtonId,
			TitleStyle titleStyle, boolean isVerticalMode, byte buttonsPosition, int gravity) {
		// The size ratio is set before the base init runs with the given layout arguments.
		setSizeRatio(0.5F);
		super.init(title, titleCaption, titleBarType, leftButtonTitle,
				leftButtonId, rightButtonTitle, rightButtonId, titleStyle,
				isVerticalMode, buttonsPosition, gravity);
	}

	void setConfirmEnabled(boolean enabled)
	{
		if (enabled)
		{
            getFirstButton().setEnabled(true);
			setButtonColors(1, 3);
		} else {
            // Disabling only turns the button off; the colors are reapplied only when it is
            // enabled again.
            getFirstButton().setEnabled(false);
		}

	}


	public interface PasswordDialogCallback {
		public void onConfirm();
		public void onCancel();
	}

	@Override
	public boolean onEditorAction(EditTextViewBaseNew editTextViewBaseNew, int i, KeyEvent keyEvent) {
		boolean bRes = false;
		switch (i) {
			// Done acts like the confirm button and consumes the event; any other action returns
			// false, so default handling continues.
			case EditorInfo.IME_ACTION_DONE:
				updateContentHeight();
				bRes = true;
				break;
		}
		return bRes;
	}



    public String refreshTitle() {
        return inputText;
    }

	/**
	 * Confirm path: the callback is told first, while inputText still holds the typed password,
	 * then the keyboard is hidden and the dialog dismissed.
	 */
	void updateContentHeight() {
		if (callback != null)
			callback.onConfirm();
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only when some view has focus, because that view's window token
		// is needed.
		if ((imm != null) && (getCurrentFocus() != null)) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		dismiss();
	}

	/**
	 * Cancel path, in the same order as confirm: callback first, then hide the keyboard, then
	 * dismiss.
	 */
	void onCancel() {
		if (callback != null)
			callback.onCancel();
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if ((imm != null) && (getCurrentFocus() != null)) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		dismiss();
	}

    @Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean bRes = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Only the first press-down of Back counts; repeats and key-ups pass through
            // unconsumed. Unlike the cancel button, this path does not hide the keyboard.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				if (callback != null)
					callback.onCancel();
				dismiss();
				bRes = true;
            }
        }
        return bRes;

	}

	@Override
	public void show() {
		super.show();
		final int delayTime = 500;
        // Focus and keyboard come 500 ms after the dialog appears, and each call to show posts the
        // runnable again.
        handler.postDelayed(refreshRunnable, delayTime);
	}



}
