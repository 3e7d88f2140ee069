package com.tencent.mtt.miniqb.basemodule.ui.dialog;

import android.content.Context;
import android.view.View;

import com.tencent.mtt.miniqb.base.ui.MidPageHolder;

/**
 * Collects a title, a message and up to two buttons, then makes a QBAlertDialog. The first button
 * gets the view id 100, the second 101.
 */
public class DialogBuilder {
    private String title;
    private String message;
    private String firstButtonText;
    private int firstButtonStyle = QBAlertDialog.BUTTON_STYLE_BLUE;
    private String secondButtonText;
    private View.OnClickListener listener;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** style: 1 blue, 2 red, others grey. */
    public void setFirstButton(String text, int style) {
        this.firstButtonText = text;
        this.firstButtonStyle = style;
    }

    /** Adds the first button, or the second once the first is set. */
    public void addButton(String text, int style) {
        if (firstButtonText == null) {
            setFirstButton(text, style);
        } else {
            setSecondButton(text);
        }
    }

    public void setSecondButton(String text) {
        this.secondButtonText = text;
    }

    /** Told of the clicked button (ids 100 / 101); the dialog is dismissed after it. */
    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public QBAlertDialog create(Context context) {
        final QBAlertDialog dialog = new QBAlertDialog(context, title, message, 0, firstButtonText, firstButtonStyle,
                secondButtonText, 3, QBAlertDialog.TitleStyle.WHITE_WITHOUT_HEADER, false, (byte) 0, -1);
        if (listener != null) {
            final View.OnClickListener clickListener = listener;
            dialog.setButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onClick(v);
                    dialog.dismiss();
                }
            });
        }
        return dialog;
    }

    public QBAlertDialog build(Context context) {
        return create(context);
    }

    /** The dialog on the activity that hosts the mid page, or null when there is none. */
    public QBAlertDialog create() {
        Context activity = MidPageHolder.getInstance().getActivity();
        return activity == null ? null : create(activity);
    }

    public QBAlertDialog showOnCurrentActivity() {
        return create();
    }
}
