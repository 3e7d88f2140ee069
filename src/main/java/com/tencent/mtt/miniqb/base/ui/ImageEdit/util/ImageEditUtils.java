package com.tencent.mtt.miniqb.base.ui.ImageEdit.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;

/**
 * Icons by resource name and the round colour swatches of the editor's palettes.
 */
public class ImageEditUtils {

    /**
     * A non-zero resId is used as is; otherwise the drawable is looked up by name.
     */
    public static void setImage(ImageView view, String resName, int resId) {
        if (view == null) {
            return;
        }
        // 0 is never a valid Android resource id, so it marks "no id given".
        if (resId != 0) {
            view.setImageResource(resId);
        } else {
            view.setImageDrawable(ResourceUtil.getDrawable(resName));
        }
    }

    /**
     * Same as setImage.
     */
    public static void setIcon(ImageView view, String resName, int resId) {
        setImage(view, resName, resId);
    }

    public static void setBackground(View view, Drawable background) {
        // Unlike setImage, view must not be null.
        view.setBackground(background);
    }

    /**
     * Resource names of the eight palette colours, "_focus" for the selected swatch.
     */
    public static String getColorResName(int color, boolean focused) {
        String name;
        switch (color) {
            // -1 is 0xFFFFFFFF, opaque white; the other values match the colours named beside
            // them.
            case -1:
                name = "white";
                break;
            case -13948117:
                name = "black";
                break;
            case -189680:
                name = "red";
                break;
            case -67839:
                name = "yellow";
                break;
            case -15670505:
                name = "green";
                break;
            case -15033345:
                name = "blue";
                break;
            case -8124165:
                name = "purple";
                break;
            // Any colour not listed, not only pink, gets the pink resource names.
            default:
                name = "pink";
                break;
        }
        // For example, (-1, true) gives "x5_image_color_white_focus".
        return "x5_image_color_" + name + (focused ? "_focus" : "");
    }

    /**
     * A swatch drawn from the named resource, width and height in dp, added to parent.
     */
    public static View addColorView(Context ctx, int color, int id, int width, int height, String resName,
                                    ViewGroup parent, View.OnClickListener listener) {
        return createColorItem(ctx, color, id, width, height, ResourceUtil.getDrawable(resName), parent, listener);
    }

    public static ImageView createColorItem(Context ctx, int color, int id, int width, int height, Drawable drawable,
                                            ViewGroup parent, View.OnClickListener listener) {
        ImageView item = new ImageView(ctx);
        item.setId(id);
        // The tag holds the colour as an Integer, so the click listener can read it back.
        item.setTag(color);
        item.setScaleType(ImageView.ScaleType.FIT_CENTER);
        item.setImageDrawable(drawable);
        item.setOnClickListener(listener);
        float density = ctx.getResources().getDisplayMetrics().density;
        // dp to px, rounded to nearest: 30dp at density 2.75 gives 82.5 + 0.5, so 83 px.
        parent.addView(item, new LinearLayout.LayoutParams((int) (width * density + 0.5f), (int) (height * density + 0.5f)));
        return item;
    }

    /**
     * A filled circle; the selected one gets a white ring so that it stands out on the dark bar.
     */
    public static Drawable createCircleDrawable(int color, boolean selected) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        // Ring widths are in pixels, not dp.
        circle.setStroke(selected ? 4 : 1, selected ? Color.WHITE : Color.GRAY);
        return circle;
    }
}
