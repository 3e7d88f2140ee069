/*
 * Lays out one SkinImageView and one EllipsizeTextView in a linear container. The mode passed to
 * the constructor fixes both the orientation and which child comes first. Setters for text, size,
 * drawable and skin styles forward to the matching child. Enabled, pressed and selected changes on
 * the container are copied to both children, so their state-dependent looks follow the parent.
 * Drawing adds the inherited helper's state pass on top of the drawn children.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;

import com.tencent.mtt.miniqb.uifw2.base.ui.compat.layout.LayoutDirectionUtils;

public class IconTextLayout extends QBLinearLayout {
    public static final int TYPE_ICON_THEN_TEXT = 1;
    public static final int TYPE_TEXT_THEN_ICON = 2;
    public static final int TYPE_ICON_THEN_TEXT_VERTICAL = 3;
    public static final int TYPE_TEXT_THEN_ICON_VERTICAL = 4;
    /**
     * Read only in the constructor switch, so changing it later does not reorder the children.
     */
    protected int layoutMode = TYPE_ICON_THEN_TEXT;
    public SkinImageView iconView;
    public EllipsizeTextView textView;
    private int extraFlags = 0;


    public IconTextLayout(Context context) {
        this(context, TYPE_ICON_THEN_TEXT);
    }

    public IconTextLayout(Context context, int mode) {
        this(context, mode, true);
    }

    /**
     * Both children get WRAP_CONTENT params before being added. A type outside 1 to 4 matches no
     * case, so neither child is added and both fields point at views that are never attached.
     */
    public IconTextLayout(Context context, int type, boolean enableSkin) {
        super(context, enableSkin);
        setGravity(Gravity.CENTER);
        LayoutDirectionUtils.applyLayoutDirection(this);
        iconView = new SkinImageView(context, enableSkin);
        textView = new EllipsizeTextView(context, enableSkin);
        this.layoutMode = type;

        LayoutParams iconParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        iconView.setLayoutParams(iconParams);


        LayoutParams textParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(textParams);

        switch (layoutMode) {
            case TYPE_ICON_THEN_TEXT: {
                setOrientation(HORIZONTAL);
                addView(iconView);
                addView(textView);

                break;
            }
            case TYPE_TEXT_THEN_ICON: {
                setOrientation(HORIZONTAL);
                addView(textView);
                addView(iconView);
                break;
            }
            case TYPE_ICON_THEN_TEXT_VERTICAL: {

                setOrientation(VERTICAL);
                addView(iconView);
                addView(textView);
                break;
            }
            case TYPE_TEXT_THEN_ICON_VERTICAL: {
                setOrientation(VERTICAL);
                addView(textView);
                addView(iconView);
                break;
            }
        }
    }

    /**
     * The size is taken as raw pixels, not scaled units: passing 24 gives 24 px text on every
     * screen density.
     */
    public void setTextSize(float size) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setIconDrawable(Drawable drawable) {
        iconView.setImageDrawable(drawable);

    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    /**
     * Styles only the icon, setting its normal image and color. The pressed image, pressed color
     * and disabled image are SkinHelper.undefinedValue, and 0xFF is passed as the disabled alpha.
     * The text view is not touched.
     */
    public void setIconAndText(String normalImage, String normalColor) {
        setIconStyle(normalImage, normalColor, SkinHelper.undefinedValue, SkinHelper.undefinedValue, SkinHelper.undefinedValue, 0xFF);
    }

    public void setTextStyle(String normalColor, String pressedColor, String focusedColor, int alpha) {
        textView.setBackgroundRes(normalColor, pressedColor, focusedColor, alpha);
    }

    public void setIconStyle(String normalImage, String normalColor, String pressedImage, String pressedColor, String disabledImage, int disabledAlpha) {
        iconView.setIconStyleTinted(normalImage, normalColor, pressedImage, pressedColor, disabledImage, disabledAlpha);
    }

    /**
     * Same as applySkinStyleWithLayer with a layer count of 1.
     */
    public void applySkinStyle(boolean isWrapContent, String iconFlag, int resWidth, int resHeight) {
        applySkinStyleWithLayer(isWrapContent, iconFlag, resWidth, resHeight, 1);
    }

    public void applySkinStyleWithLayer(boolean isWrapContent, String iconFlag, int resWidth, int resHeight, int layersCount) {
        helper.setEffect(isWrapContent, iconFlag, resWidth, resHeight, layersCount);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The helper draws after super so its state layer lands over both children rather than
        // under them.
        helper.drawState(canvas);
    }
    @Override
    public void setEnabled(boolean enabled) {
        // Each child receives the same flag, so SkinImageView's own override also updates its skin
        // delegate; setPressed and setSelected below work the same way.
        super.setEnabled(enabled);
        iconView.setEnabled(enabled);
        textView.setEnabled(enabled);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        iconView.setPressed(pressed);
        textView.setPressed(pressed);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        iconView.setSelected(selected);
        textView.setSelected(selected);
    }
}
