/*
 * Gives an Android View a skinnable background plus extra painting on top of it. Resource names
 * for the normal, pressed and disabled looks are stored and resolved through ResourceUtil into
 * drawables. Those drawables are combined into a FadeStateDrawable or installed as one plain
 * drawable. setStateBackgrounds and applyBackgroundStyle store the names and call
 * reloadBackgrounds, which loads the normal look at once; on API 16 and up it leaves the pressed
 * and disabled looks until setPressedState or applyDisabledState first needs them. drawState,
 * given the view's canvas, paints the pressed, selected and focus overlays, the badge, the footer
 * line and an animated overlay colour. Below API 11, deferAnimation and setVisibilityWithAnimation
 * hold a ViewPropertyHelper animation while the view is hidden.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.StateSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.view.ViewPropertyHelper;
import com.tencent.mtt.miniqb.basemodule.info.DeviceUtils;

public class SkinHelper {
    public boolean selectedFlag = false;
    public boolean focusFlag = false;
    /**
     * Badge painted by drawState; created or cleared by setEffect and refreshed by reset.
     */
    public BadgeView effect;
    public boolean visibleFlag;
    public QBFrameLayout frameLayout;
    /**
     * When set, drawOverlayBefore and drawOverlayAfter forward the canvas to its background and
     * foreground drawing.
     */
    public OverlayInfo overlay;
    /**
     * Resource names start as the undefinedValue sentinel; a name still holding it means that look
     * is not configured.
     */
    private String normalBackgroundName = undefinedValue;
    private int normalBackgroundIndex = 0;
    private String normalBackgroundColor = undefinedValue;
    private int elevation = 0;
    private String pressedBackgroundName = undefinedValue;
    private int pressedBackgroundIndex = 0;
    private String pressedBackgroundColor = undefinedValue;
    private int disabledBackgroundIndex = 0;
    private String pressedOverlayName = undefinedValue;
    private String pressedOverlayColorName = undefinedValue;
    /**
     * Integer.MAX_VALUE means no pressed overlay colour; a real colour loaded by loadPressedState
     * is filled over the view by drawState.
     */
    private int pressedOverlayColor = Integer.MAX_VALUE;
    private String disabledBackgroundName = undefinedValue;
    private int extraOffset = 0;
    /**
     * Base alpha given to setStateBackgrounds; FadeStateDrawable applies it while the view is
     * disabled, and any value other than 255 also lets applyDisabledState rebuild without a
     * disabled drawable.
     */
    private int alpha = 255;

    public static String undefinedValue = "UNDEFINED";
    public static int sharedIndex = 0;
    /**
     * The empty state set matches every state, so the normal drawable added with it has to be the
     * last entry of a state list.
     */
    public static int[] emptyStateSet = new int[]{};
    public static int[] statePressedEnabled = new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled};
    /**
     * A negative attribute matches when that state is absent, so this set means not enabled.
     */
    public static int[] stateDisabled = new int[]{-android.R.attr.state_enabled};
    public static int[] stateSelectedEnabled = new int[]{android.R.attr.state_selected, android.R.attr.state_enabled};
    private String footerDrawableName = undefinedValue;
    private String footerColorName = undefinedValue;
    /**
     * Shared by all instances; drawState sets its colour right before each footer rectangle it
     * draws.
     */
    private static Paint bottomLinePaint = new Paint();
    public static int defaultOverlayColor = 0;

    /**
     * Integer.MAX_VALUE means no tint; any other value is applied with SRC_ATOP, which recolours
     * the drawable's painted pixels and keeps its transparent ones.
     */
    int tintColor = Integer.MAX_VALUE;
    private int footerColor = 0;
    /**
     * ARGB colour filled over the whole view by drawState while overlayActive is true;
     * updateListener rewrites only its alpha byte.
     */
    int overlayColor = defaultOverlayColor;
    /**
     * Footer line thickness in pixels, measured up from the bottom padding edge.
     */
    private int footerHeight = 1;

    boolean overlayActive = false;

    View view;
    public int orientation;

    /**
     * Set by loadPressedState once it has resolved the pressed look; reloadBackgrounds clears it
     * so the next load resolves the names again.
     */
    private boolean normalLoaded = false;

    /**
     * Set by the first loadDisabledBackground after a reload, so the disabled drawable is resolved
     * at most once per reload.
     */
    private boolean disabledLoaded = false;
    private ValueAnimator.AnimatorUpdateListener updateListener;
    private AnimatorListenerAdapter endListener;
    /**
     * Colour resource names for a top-to-bottom gradient, used only when neither a drawable name
     * nor a colour name is configured for that state.
     */
    private String[] normalGradientColors;
    private String[] pressedGradientColors;
    private Drawable disabledBackground;

    /**
     * True when any background or overlay name no longer holds the sentinel, or when extraOffset
     * or alpha differs from its default.
     */
    public boolean hasBackground() {
        return (normalBackgroundName != undefinedValue || normalBackgroundColor != undefinedValue || pressedBackgroundName != undefinedValue || pressedBackgroundColor != undefinedValue
                || pressedOverlayName != undefinedValue || pressedOverlayColorName != undefinedValue || disabledBackgroundName != undefinedValue
                || extraOffset != 0 || alpha != 255);
    }

    private ValueAnimator pendingAnimation;

    /**
     * Raised together with pendingAnimation so drawState starts that animator on the next draw and
     * lowers the flag.
     */
    private boolean hasPendingAnimation;

    /**
     * Animation held while the view is hidden below API 11; setVisibilityWithAnimation reattaches
     * it when the view becomes visible.
     */
    private Animation pendingViewAnimation;

    public SkinHelper(View view) {
        this(view, true);
    }

    /**
     * Passed to every BadgeView created by setEffect.
     */
    public boolean animated = true;

    public SkinHelper(View view, boolean animated) {
        this.animated = animated;
        this.view = view;
        // Read only here; this class never refreshes it after construction.
        orientation = this.view.getContext().getResources().getConfiguration().orientation;
        updateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                // The animated value becomes the alpha byte and the RGB bits stay, e.g. 128 with
                // overlayColor 0x00FF0000 gives 0x80FF0000; the invalidate below repaints with it.
                overlayColor = (value << 24) | ( overlayColor & 0x00FFFFFF);
                if(SkinHelper.this.view != null)
                    SkinHelper.this.view.invalidate();
            }
        };
        endListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Lowering the flag stops drawState from filling the overlay colour once the fade
                // has ended.
                overlayActive = false;
            }
        };

    }

    public void reset() {
        // Dropping the cached focus drawable makes drawState resolve focus_bg afresh on its next
        // focused draw.
        focusOverlay = null;
        if (effect != null) {
            effect.refresh();
            view.invalidate();
        }
        // Footer resources are resolved again too; the state backgrounds are not, which needs
        // reloadBackgrounds.
        loadFooter();
    }

    private void loadFooter() {
        // footer
        footerDrawable = footerDrawableName.equals(undefinedValue) ? null : ResourceUtil.getDrawable(footerDrawableName);
        view.invalidate();

        if (!footerColorName.equals(undefinedValue)) {
            footerColor = ResourceUtil.getColor(footerColorName);
            view.invalidate();
        }


    }

    private Drawable footerDrawable;

    public void applyBackgroundStyle(int style) {
        // Each known style sets every name and an alpha of 255 in one call; any other value
        // returns with nothing changed. The card styles reuse the normal drawable as the disabled
        // look.
        switch (style) {
        case 2147483547:
            setStateBackgrounds("uifw_card_recycler_item_top_bg", undefinedValue, "uifw_card_recycler_item_top_bg_press", undefinedValue,
                    "uifw_card_recycler_item_top_bg", 255);
            break;
        case 2147483546:
            setStateBackgrounds("uifw_card_recycler_item_mid_bg", undefinedValue, "uifw_card_recycler_item_mid_bg_press", undefinedValue,
                    "uifw_card_recycler_item_mid_bg", 255);
            break;
        case 2147483545:
            setStateBackgrounds("uifw_card_recycler_item_bottom_bg", undefinedValue, "uifw_card_recycler_item_bottom_bg_press", undefinedValue,
                    "uifw_card_recycler_item_bottom_bg", 255);
            break;
        case 2147483544:
            setStateBackgrounds("uifw_card_recycler_item_full_bg", undefinedValue, "uifw_card_recycler_item_full_bg_press", undefinedValue,
                    "uifw_card_recycler_item_full_bg", 255);
            break;
        case 2147483543:
            // Colour-only style: normal and pressed become ColorDrawables and there is no disabled
            // drawable.
            setStateBackgrounds(undefinedValue, "theme_common_color_d2", undefinedValue, "theme_list_item_bg_pressed", undefinedValue, 255);
            break;
        }
    }

    public void setStateBackgrounds(String normalBackground, String normalColor, String pressedBackground, String pressedColor,
                                    String disabledBackground, int baseAlpha) {
        this.normalBackgroundName = normalBackground;
        this.normalBackgroundColor = normalColor;
        this.pressedBackgroundName = pressedBackground;
        this.pressedBackgroundColor = pressedColor;
        // Overlay names are reset, so loadPressedState cannot resolve an overlay name left from an
        // earlier configuration.
        this.pressedOverlayName = undefinedValue;
        this.pressedOverlayColorName = undefinedValue;
        this.disabledBackgroundName = disabledBackground;
        this.alpha = baseAlpha;
        reloadBackgrounds();
    }

    private boolean exitFadeEnabled;

    public void applyDisabledState(boolean enabled) {

        // Acts only on API 16 and up when enabled is false and this is the first disabled load
        // since the last reload; later calls do nothing until reloadBackgrounds runs. Enabling
        // again does not rebuild here.
        if (DeviceUtils.getSdkVersion() >= 16) {
            if (!enabled) {
                if (loadDisabledBackground()) {
                    if (disabledBackground != null || (alpha != 255)) {
                        // Padding is saved because installing a background drawable can replace
                        // the view's padding with the drawable's own; it is put back right after
                        // the rebuild, with updatingBackground raised only during it.
                        int left = view.getPaddingLeft();
                        int top = view.getPaddingTop();
                        int right = view.getPaddingRight();
                        int bottom = view.getPaddingBottom();
                        updatingBackground = true;
                        applyStateBackground();
                        updatingBackground = false;
                        view.setPadding(left, top, right, bottom);
                    }
                }
            }

        }

    }

    public void setEffect(boolean flag, String text, int color, int textSize, int gravity) {
        // Defaults the draw style to 1.
        setEffect(flag, text, color, textSize, gravity, (byte) 1);
    }

    public void setEffect(boolean flag, String text, int color, int textSize, int gravity, byte drawStyle) {
        if (flag) {
            effect = new BadgeView(text, color, textSize, drawStyle, animated);
            effect.setPosition(gravity);
            // Clearing willNotDraw lets the view's drawing run, so the badge can be painted.
            view.setWillNotDraw(false);
        } else {
            effect = null;
        }
        view.invalidate();
    }

    public boolean deferAnimation(Animation anim) {
        // Below API 11, a ViewPropertyHelper animation meant for a hidden view is stored instead
        // of run, and true tells the caller it was taken; in every other case false is returned
        // and nothing is kept.
        if (Build.VERSION.SDK_INT < 11) {
            if (view.getVisibility() != View.VISIBLE) {
                if (anim instanceof ViewPropertyHelper) {
                    pendingViewAnimation = anim;
                    return true;
                }
            }
        }
        return false;
    }

    public void drawOverlayAfter(Canvas canvas) {
        if (overlay != null) {
            overlay.drawForeground(canvas);
        }
    }

    /**
     * State list that reapplies its stored alpha on each state change, uses a 200 ms exit fade for
     * pressed when exitFadeEnabled is set, and shows other states with no enter fade.
     */
    @SuppressLint("NewApi")
    public class FadeStateDrawable extends StateListDrawable {
        protected boolean onStateChange(int[] stateSet) {
            // This alpha is the inner field kept by setAlpha, not the SkinHelper base alpha, so
            // each change starts from the last explicitly set value.
            super.setAlpha(alpha);
            // 1. 不想做的很复杂，只在pressed的时候exitFade
            // 2. 在其他时候enterFade设0
            if (stateSet != null && stateSet.length > 0
                    && StateSet.stateSetMatches(statePressedEnabled, stateSet)) {
                // pressed => enabled，根据exitFadeEnabled属性来设置pressed的行为
                if (exitFadeEnabled) {
                    if (DeviceUtils.getSdkVersion() >= 11) {
                        setExitFadeDuration(200);// 自行设置时长
                    }
                }
            } else if (stateSet != null && stateSet.length > 0
                    && StateSet.stateSetMatches(stateDisabled, stateSet)) {
                // While disabled the base alpha overrides it, e.g. 128 draws the disabled look at
                // 128; the next state change restores the inner value, 255 by default.
                if (SkinHelper.this.alpha != 255) {
                    super.setAlpha(SkinHelper.this.alpha);
                }
            } else {
                if (DeviceUtils.getSdkVersion() >= 11) {
                    // Zero enter fade makes the new state appear at once instead of fading in.
                    setEnterFadeDuration(0);
                }
            }
            return super.onStateChange(stateSet);
        }

        /**
         * Last value passed to setAlpha, 255 until then; it shadows SkinHelper.alpha inside this
         * class.
         */
        int alpha = 255;

        public void setAlpha(int value) {
            super.setAlpha(value);
            alpha = value;
        }
    }

    /**
     * Latest state drawable built by applyStateBackground; once it exists, later rebuilds keep
     * building a state drawable even for a plain normal look.
     */
    private StateListDrawable stateBackground;

    /**
     * Chooses between the plain normal drawable and a FadeStateDrawable, applies the tint and
     * installs the result as the view background.
     */
    private void applyStateBackground() {
        boolean requiresState = false;
        // With no drawable loaded at all, the view background is removed.
        if (normalBackground == null && pressedBackground == null && disabledBackground == null) {
            stateBackground = null;
            view.setBackgroundDrawable(null);
        } else {

            // Below API 16 a state drawable is always built.
            if (DeviceUtils.getSdkVersion() < 16) {
                requiresState = true;
            }

            if (requiresState == false) {
                // On newer APIs the plain normal drawable is used only when the view is enabled,
                // not pressed, not selected, only the normal look is loaded and no state drawable
                // was built before; so when this stays false, normalBackground is non-null.
                requiresState = (view.isEnabled() && !view.isPressed() && !view.isSelected()) ? false : true;

                if (requiresState == false) {
                    requiresState = (normalBackground != null && pressedBackground == null && disabledBackground == null) ? false : true;

                    if (requiresState == false) {
                        requiresState = (stateBackground != null) ? true : requiresState;
                    }
                }
            }
            if (requiresState) {
                // A fresh drawable is built on every call.
                if (stateBackground != null) {
                    backgroundBounds = stateBackground.getBounds();
                }
                stateBackground = new FadeStateDrawable();
                if (backgroundBounds != null) {
                    stateBackground.setBounds(backgroundBounds);
                }
                // Entries match in insertion order, so pressed, selected and disabled precede the
                // catch-all empty set; selected reuses the pressed drawable.
                if (pressedBackground != null) {
                    stateBackground.addState(statePressedEnabled, pressedBackground);
                    if (applySelectedState) {
                        stateBackground.addState(stateSelectedEnabled, pressedBackground);
                    }
                }
                if (disabledBackground != null) {
                    stateBackground.addState(stateDisabled, disabledBackground);
                }
                if (normalBackground != null) {
                    stateBackground.addState(emptyStateSet, normalBackground);
                }
            }
            // The tint goes on whichever drawable gets installed, and a filter left from an
            // earlier tint is cleared when tintColor is back at the sentinel.
            if (tintColor == Integer.MAX_VALUE) {
                if (requiresState)
                    stateBackground.clearColorFilter();
                else
                    normalBackground.clearColorFilter();
            } else {
                if (requiresState)
                    stateBackground.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
                else
                    normalBackground.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
            }
            if (requiresState) {
                view.setBackgroundDrawable(stateBackground);
            } else {
                view.setBackgroundDrawable(normalBackground);
            }
        }
    }

    private Drawable normalBackground;
    private Drawable pressedBackground;
    private Drawable pressedOverlay;
    private Drawable focusOverlay;

    /**
     * Resolves the normal look by priority: drawable name, then colour name, then gradient
     * colours; with none configured the field stays null.
     */
    private void loadNormalBackground() {

        if (!normalBackgroundName.equals(undefinedValue)) {
            normalBackground = ResourceUtil.getDrawable(normalBackgroundName);
        } else if (!normalBackgroundColor.equals(undefinedValue)) {
            normalBackground = new ColorDrawable(ResourceUtil.getColor(normalBackgroundColor));
        } else if ((normalGradientColors != null) && (normalGradientColors.length > 0)) {

            // Each colour name is resolved in order, giving the gradient's stops from top to
            // bottom.
            int[] colorArray = new int[normalGradientColors.length];
            for (int i = 0; i < normalGradientColors.length; i++)
                colorArray[i] = ResourceUtil.getColor(normalGradientColors[i]);
            normalBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colorArray);
        }
    }

    /**
     * Resolves only the first configured pressed look, trying drawable, colour, gradient, overlay
     * drawable, then overlay colour. Returns true only on the first call after reloadBackgrounds,
     * so callers rebuild the background once.
     */
    private boolean loadPressedState() {
        if (!normalLoaded) {

            if (!pressedBackgroundName.equals(undefinedValue)) {
                pressedBackground = ResourceUtil.getDrawable(pressedBackgroundName);
            } else if (!pressedBackgroundColor.equals(undefinedValue)) {
                pressedBackground = new ColorDrawable(ResourceUtil.getColor(pressedBackgroundColor));
            } else if ((pressedGradientColors != null) && (pressedGradientColors.length > 0)) {
                int[] colorArray = new int[pressedGradientColors.length];
                for (int i = 0; i < pressedGradientColors.length; i++)
                    colorArray[i] = ResourceUtil.getColor(pressedGradientColors[i]);
                pressedBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colorArray);
            } else if (!pressedOverlayName.equals(undefinedValue)) {
                pressedOverlay = ResourceUtil.getDrawable(pressedOverlayName);
            } else if (!pressedOverlayColorName.equals(undefinedValue)) {
                pressedOverlayColor = ResourceUtil.getColor(pressedOverlayColorName);
            }

            normalLoaded = true;
            return true;
        }
        return false;
    }

    /**
     * Returns true only on the first call after a reload, even when no disabled name is set and
     * the drawable stays null.
     */
    private boolean loadDisabledBackground() {
        if (!disabledLoaded) {
            if (disabledBackgroundName != undefinedValue) {

                disabledBackground = ResourceUtil.getDrawable(disabledBackgroundName);
            }

            disabledLoaded = true;
            return true;

        }

        return false;
    }

    private int spareValue = 0;

    /**
     * Tints the installed background at once and stores the colour so applyStateBackground
     * reapplies it to rebuilt drawables; Integer.MAX_VALUE removes the tint.
     */
    public void setTintColor(int color) {
        tintColor = color;
        Drawable bg = view.getBackground();
        if (bg != null) {
            if (tintColor == Integer.MAX_VALUE) {
                bg.clearColorFilter();
            } else {
                bg.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    public boolean updatingBackground = false;

    public void drawOverlayBefore(Canvas canvas) {
        if (overlay != null) {
            overlay.drawBackground(canvas);
        }
    }

    private boolean applySelectedState = true;

    public void setPressedState(boolean pressed) {
        if (DeviceUtils.getSdkVersion() >= 16) {

            // The pressed look loads lazily on API 16 and up; the background is rebuilt only when
            // this first load finds a pressed drawable, while overlay-only looks need just the
            // invalidate, since drawState paints them.
            boolean res = loadPressedState();

            if (pressedBackground != null && res) {
                int left = view.getPaddingLeft();
                int top = view.getPaddingTop();
                int right = view.getPaddingRight();
                int bottom = view.getPaddingBottom();
                updatingBackground = true;
                applyStateBackground();
                view.setPadding(left, top, right, bottom);
                updatingBackground = false;
            }
            view.invalidate();
        }
        if (effect != null) {
            // The badge follows the pressed state on every API level.
            effect.selectIcon(pressed);
            view.invalidate();
        }
    }

    /**
     * Paints in this order, each layer over the last: pressed and selected overlays, focus
     * highlight, badge, footer line, then the animated overlay colour over everything. A view both
     * pressed and selected gets the overlay twice.
     */
    public void drawState(Canvas canvas) {
        if (view.isPressed()) {
            if (pressedOverlay != null) {
                pressedOverlay.setBounds(0, 0, view.getWidth(), view.getHeight());
                pressedOverlay.draw(canvas);
            } else if (pressedOverlayColor != Integer.MAX_VALUE) {
                canvas.drawColor(pressedOverlayColor);
            }
        }
        if (view.isSelected()) {
            if (pressedOverlay != null) {
                pressedOverlay.setBounds(0, 0, view.getWidth(), view.getHeight());
                pressedOverlay.draw(canvas);
            } else if (pressedOverlayColor != Integer.MAX_VALUE) {
                canvas.drawColor(pressedOverlayColor);
            }
        }
        // The focus highlight shows only when focused outside touch mode; focus_bg is fetched on
        // first need and cached until reset.
        if (view.isFocused() && !view.isInTouchMode()) {
            if (focusOverlay == null) {
                focusOverlay = ResourceUtil.getDrawable("focus_bg");
            }
            focusOverlay.setBounds(0, 0, view.getWidth(), view.getHeight());
            focusOverlay.draw(canvas);
        }

        if (effect != null) {
            effect.draw(view, canvas);
        }
        if (footerDrawable != null) {
            // The footer spans the padded width and ends at the bottom padding edge; e.g. height
            // 100, paddingBottom 10, footerHeight 1 gives top 89 and bottom 90.
            footerDrawable.setBounds(view.getPaddingLeft(), view.getHeight() - view.getPaddingBottom() - footerHeight,
                    view.getWidth() - view.getPaddingRight(), view.getHeight() - view.getPaddingBottom());
        }
        // A footer colour of 0, the default, draws no line.
        if (footerColor != 0) {
            bottomLinePaint.setColor(footerColor);
            canvas.drawRect(view.getPaddingLeft(), view.getHeight() - view.getPaddingBottom() - footerHeight,
                    view.getWidth() - view.getPaddingRight(), view.getHeight() - view.getPaddingBottom(), bottomLinePaint);
        }
        // The pending animator is started once, on the first draw after it was flagged.
        if (hasPendingAnimation) {
            hasPendingAnimation = false;
            pendingAnimation.start();
        }
        if (overlayActive) {
            canvas.drawColor(overlayColor);
        }
    }

    public void setVisibilityWithAnimation(int visibility) {
        // Acts only below API 11 and only when the visibility actually changes; it moves the
        // animation to or from pendingViewAnimation but does not change the visibility itself.
        if (view.getVisibility() != visibility && Build.VERSION.SDK_INT < 11) {
            if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).setWillNotDraw(false);
            }
            if (visibility == View.VISIBLE) {
                if (pendingViewAnimation != null) {
                    view.setAnimation(pendingViewAnimation);
                    pendingViewAnimation = null;
                }
            } else {
                Animation currentAnimation = view.getAnimation();
                // Hiding stashes a running ViewPropertyHelper animation and clears it from the
                // view; showing again reattaches it through the branch above.
                if (currentAnimation != null && (currentAnimation instanceof ViewPropertyHelper)) {
                    pendingViewAnimation = currentAnimation;
                    view.clearAnimation();
                }
            }
        }
    }

    // Kept across rebuilds so a new state drawable reuses the last known bounds
    private Rect backgroundBounds = null;

    /**
     * Drops every loaded drawable and flag and loads the normal look at once. The pressed and
     * disabled looks load only if the view is in that state now or the API is below 16; otherwise
     * they load lazily through setPressedState and applyDisabledState. Ends by rebuilding the
     * background.
     */
    public void reloadBackgrounds() {
        normalLoaded = false;
        disabledLoaded = false;
        normalBackground = null;
        pressedBackground = null;
        disabledBackground = null;
        loadNormalBackground();
        if (view.isPressed() || view.isSelected() || DeviceUtils.getSdkVersion() < 16) {
            loadPressedState();
        }
        if (view.isEnabled() == false || DeviceUtils.getSdkVersion() < 16) {
            loadDisabledBackground();
        }
        applyStateBackground();
    }

    public boolean enabledFlag = true;

}
