package com.tencent.mtt.miniqb.base.ui.ImageEdit.util;

/**
 * Text and colour of one text sticker. The text editor changes the instance it was given, so the
 * canvas finds an edited sticker by identity.
 */
public class EditStyle {
    /**
     * May be null; the canvas splits it into lines at "\n".
     */
    private String text;
    private int color;

    public EditStyle(String text, int color) {
        this.text = text;
        this.color = color;
    }

    public String getText() {
        return text;
    }

    /**
     * Changing the instance in place keeps its identity, which applyStyle relies on.
     */
    public void setText(String text) {
        this.text = text;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
