/*
 * Builds state-dependent drawables from named image and color resources and installs them on the
 * view when it is a SkinImageView. setStateImages stores the resource names and calls
 * reloadStateImages. That method loads the normal layer at once, but loads the pressed and
 * disabled layers only when the view is already in that state or the SDK is below 16;
 * setPressedState and applyDisabledState load the rest later. applyStateDrawable then puts
 * whatever layers exist into a fresh AlphaStateDrawable. setBitmap, setDrawable and
 * setStateDrawable skip the resource layers and install a single-layer state list that fades or
 * tints itself per state. On each path that installs a list, tintColor is applied as an SRC_ATOP
 * color filter, and Integer.MAX_VALUE means no tint.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.view.View;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.uifw2.base.ui.util.AlphaDrawable;
import com.tencent.mtt.miniqb.basemodule.info.DeviceUtils;
import com.tencent.mtt.miniqb.uifw2.base.ui.util.DrawableFactory;

public class DrawableHelper extends SkinHelper {
    /**
     * Marks width or height as not given. setBitmap and setDrawable rescale only when both sizes
     * differ from this value and from 0.
     */
    public static int UNSET_SIZE = Integer.MIN_VALUE;
    private String normalImage = undefinedValue;
    private String normalColor = undefinedValue;
    private String pressedImage = undefinedValue;
    private String pressedColor = undefinedValue;
    private String disabledImage = undefinedValue;
    /**
     * 255 means no fade. When there is no disabled image, a disabled layer is built only if this
     * differs from 255, and AlphaStateDrawable reads it live whenever the view is disabled.
     */
    private int disabledAlpha = 255;
    /**
     * The last content set through setBitmap or setDrawable. While either is non-null and no
     * resource layer exists, applyStateDrawable leaves the installed drawable in place.
     */
    public Bitmap bitmap = null;
    public Drawable drawable = null;
    public int width = UNSET_SIZE;
    public int height = UNSET_SIZE;
    /**
     * Stops repeated setPressedState calls from loading resources again. reloadStateImages clears
     * it, together with disabledLoaded.
     */
    private boolean pressedLoaded = false;
    private boolean disabledLoaded = false;
    private String pressedTint = undefinedValue;
    /**
     * Bounds of the previous state list, copied onto its replacement so it draws in the same place
     * before the view sets bounds again.
     */
    private Rect savedBounds = null;
    /**
     * The normal, pressed and disabled layers. Each stays null when its resources are not defined,
     * and the state list then falls through to whichever entry matches next.
     */
    private Drawable baseDrawable;
    private Drawable pressedDrawable;
    private Drawable disabledDrawable;
    /**
     * The drawable last handed to the view. It is replaced rather than changed whenever layers or
     * content change, so a reference taken from getStateDrawable can go stale.
     */
    private StateListDrawable stateDrawable;

    public DrawableHelper(View view, boolean animated) {
        super(view, animated);
    }

    /**
     * A normal color counts only when it resolves to a nonzero color. In that case the normal
     * image's bitmap is wrapped with that color; otherwise the image resource is used as it is.
     */
    private void loadNormalDrawable() {
        if (!this.normalColor.equals(undefinedValue) && ResourceUtil.getColor(this.normalColor) != 0) {
            if (this.width != UNSET_SIZE && this.height != UNSET_SIZE) {
                this.baseDrawable = this.createBitmapDrawable(ResourceUtil.getBitmap(this.normalImage), ResourceUtil.getColor(this.normalColor));
            } else {
                this.baseDrawable = this.createBitmapDrawable(ResourceUtil.getBitmap(this.normalImage), ResourceUtil.getColor(this.normalColor));
            }
        } else if (this.width != UNSET_SIZE && this.height != UNSET_SIZE) {
            this.baseDrawable = ResourceUtil.getDrawable(this.normalImage);
        } else {
            this.baseDrawable = ResourceUtil.getDrawable(this.normalImage);
        }

    }

    /**
     * With no disabled image, this falls back to a fresh copy of the normal layer, but only when
     * disabledAlpha asks for a fade. The fade itself comes from AlphaStateDrawable, not from the
     * layer. With neither, the disabled layer stays null.
     */
    private void loadDisabledDrawable() {
        // Runs once per reloadStateImages, which clears the flag. Repeated disable calls reuse the same
        // layer.
        if (!this.disabledLoaded) {
            this.disabledLoaded = true;
            if (!this.disabledImage.equals(undefinedValue)) {
                if (this.width != UNSET_SIZE && this.height != UNSET_SIZE) {
                    this.disabledDrawable = ResourceUtil.getDrawable(this.disabledImage);
                } else {
                    this.disabledDrawable = ResourceUtil.getDrawable(this.disabledImage);
                }
            } else if (this.disabledAlpha != 255) {
                if (!this.normalColor.equals(undefinedValue)) {
                    if (this.width != UNSET_SIZE && this.height != UNSET_SIZE) {
                        this.disabledDrawable = this.createBitmapDrawable(ResourceUtil.getBitmap(this.normalImage), ResourceUtil.getColor(this.normalColor));
                    } else {
                        this.disabledDrawable = this.createBitmapDrawable(ResourceUtil.getBitmap(this.normalImage), ResourceUtil.getColor(this.normalColor));
                    }
                } else if (this.width != UNSET_SIZE && this.height != UNSET_SIZE) {
                    this.disabledDrawable = ResourceUtil.getDrawable(this.normalImage);
                } else {
                    this.disabledDrawable = ResourceUtil.getDrawable(this.normalImage);
                }
            }

        }
    }

    /**
     * An explicit pressed image takes priority. Otherwise a pressed color wraps a fresh load of
     * the normal image. With neither, pressed and selected states show the base layer.
     */
    private void loadPressedDrawable() {
        if (!this.pressedLoaded) {
            this.pressedLoaded = true;
            if (!this.pressedImage.equals(undefinedValue)) {
                if (this.width != UNSET_SIZE && this.height != UNSET_SIZE) {
                    this.pressedDrawable = ResourceUtil.getDrawable(this.pressedImage);
                } else {
                    this.pressedDrawable = ResourceUtil.getDrawable(this.pressedImage);
                }
            } else if (!this.pressedColor.equals(undefinedValue)) {
                if (this.width != UNSET_SIZE && this.height != UNSET_SIZE) {
                    this.pressedDrawable = this.createAlphaDrawable(ResourceUtil.getDrawable(this.normalImage), ResourceUtil.getColor(this.pressedColor));
                } else {
                    this.pressedDrawable = this.createAlphaDrawable(ResourceUtil.getDrawable(this.normalImage), ResourceUtil.getColor(this.pressedColor));
                }
            }

        }
    }

    private void applyStateDrawable() {
        // When no resource layer exists but content came from setBitmap or setDrawable, the else
        // branch does nothing, so that content stays installed.
        if (this.baseDrawable != null || this.pressedDrawable != null || this.disabledDrawable != null) {
            if (this.stateDrawable != null) {
                this.savedBounds = this.stateDrawable.getBounds();
            }

            this.stateDrawable = new DrawableHelper.AlphaStateDrawable();
            if (this.savedBounds != null) {
                this.stateDrawable.setBounds(this.savedBounds);
            }

            // The state list uses the first entry that matches, so the pressed and selected
            // entries are checked before the disabled one.
            if (this.pressedDrawable != null) {
                this.stateDrawable.addState(statePressedEnabled, this.pressedDrawable);
                this.stateDrawable.addState(stateSelectedEnabled, this.pressedDrawable);
            }

            if (this.disabledDrawable != null) {
                this.stateDrawable.addState(stateDisabled, this.disabledDrawable);
            }

            // This entry is added last because the empty set matches every state. Added earlier,
            // it would hide the pressed and disabled layers.
            if (this.baseDrawable != null) {
                this.stateDrawable.addState(emptyStateSet, this.baseDrawable);
            }

            if (this.tintColor == Integer.MAX_VALUE) {
                this.stateDrawable.clearColorFilter();
            } else {
                this.stateDrawable.setColorFilter(this.tintColor, Mode.SRC_ATOP);
            }

            if (this.view instanceof SkinImageView) {
                ((SkinImageView) this.view).setDrawableDirect(this.stateDrawable);
            }
        } else if (this.bitmap == null && this.drawable == null) {
            this.stateDrawable = null;
            if (this.view instanceof SkinImageView && ((SkinImageView) this.view).getDrawable() == null) {
                ((SkinImageView) this.view).setDrawableDirect((Drawable) null);
            }
        }

    }

    /**
     * Passing the view's resources gives the BitmapDrawable the display density. A null bitmap
     * still produces a wrapper around an empty BitmapDrawable.
     */
    public Drawable createBitmapDrawable(Bitmap source, int color) {
        return this.createAlphaDrawable(new BitmapDrawable(this.view.getContext().getResources(), source), color);
    }

    /**
     * mutate() gives the drawable its own state, so changes made through the wrapper don't leak
     * into other drawables loaded from the same resource.
     */
    public Drawable createAlphaDrawable(Drawable source, int color) {
        return source == null ? null : new AlphaDrawable(source.mutate(), color);
    }

    /**
     * Must run after the resource names change. It throws away every layer first so none from the
     * previous names survive. On SDK below 16 the pressed and disabled layers are always loaded
     * here, because setPressedState and applyDisabledState do nothing there.
     */
    public void reloadStateImages() {
        this.pressedLoaded = false;
        this.disabledLoaded = false;
        this.baseDrawable = null;
        this.pressedDrawable = null;
        this.disabledDrawable = null;
        this.loadNormalDrawable();
        if (this.view.isPressed() || this.view.isSelected() || DeviceUtils.getSdkVersion() < 16) {
            this.loadPressedDrawable();
        }

        if (!this.view.isEnabled() || DeviceUtils.getSdkVersion() < 16) {
            this.loadDisabledDrawable();
        }

        this.applyStateDrawable();
    }

    @Override
    public void setTintColor(int color) {
        // Updates the filter of the existing list instead of rebuilding it. The per-state branches
        // in onStateChange read tintColor again on the next state change.
        super.setTintColor(color);
        if (this.stateDrawable != null) {
            if (this.tintColor == Integer.MAX_VALUE) {
                this.stateDrawable.clearColorFilter();
            } else {
                this.stateDrawable.setColorFilter(this.tintColor, Mode.SRC_ATOP);
            }
        }

    }

    /**
     * A null or recycled bitmap is ignored and the current content stays. Example: with width 100
     * and height 50, a 200x100 bitmap becomes a 100x50 copy, while a 100x50 bitmap is kept as it
     * is. If scaling runs out of memory, the unscaled bitmap is used.
     */
    public void setBitmap(Bitmap newBitmap) {
        if (newBitmap != null && !newBitmap.isRecycled()) {
            // Rescales only when both target sizes are set and nonzero and the bitmap differs from them.
            if (this.width != UNSET_SIZE && this.height != UNSET_SIZE && this.width != 0 && this.height != 0 && (newBitmap.getWidth() != this.width || newBitmap.getHeight() != this.height)) {
                try {
                    if (newBitmap.getWidth() > 0 && newBitmap.getHeight() > 0) {
                        newBitmap = Bitmap.createScaledBitmap(newBitmap, this.width, this.height, true);
                    }
                } catch (OutOfMemoryError ignored) {
                    ;
                }
            }

            this.bitmap = newBitmap;
            // Passing -1 selects the pressed-tint path instead of a pressed alpha, and 255 leaves
            // the disabled state unfaded.
            this.setStateDrawable(new BitmapDrawable(this.view.getContext().getResources(), this.bitmap), -1, 255);
        }

    }

    /**
     * Only a BitmapDrawable is rescaled, using the same size rules as setBitmap. Other drawables
     * are installed unchanged, and null gives an empty state list.
     */
    public void setDrawable(Drawable newDrawable) {
        if (newDrawable != null && newDrawable instanceof BitmapDrawable && this.width != UNSET_SIZE && this.height != UNSET_SIZE && this.width != 0 && this.height != 0 && (newDrawable.getIntrinsicWidth() != this.width || newDrawable.getIntrinsicHeight() != this.height)) {
            Bitmap source = ((BitmapDrawable) newDrawable).getBitmap();
            // Recycled or empty bitmaps are kept unscaled.
            if (source != null && !source.isRecycled() && source.getWidth() * source.getHeight() != 0) {
                try {
                    Bitmap scaled = Bitmap.createScaledBitmap(source, this.width, this.height, true);
                    newDrawable = new BitmapDrawable(this.view.getContext().getResources(), scaled);
                } catch (OutOfMemoryError ignored) {
                    ;
                }
            }
        }

        this.drawable = newDrawable;
        this.setStateDrawable(this.drawable, -1, 255);
    }

    /**
     * Installs one drawable as the only, default entry of a new state list that adjusts itself per
     * state. A pressedAlpha of -1 means the pressed state is tinted with pressedTint, and any
     * other value except 255 fades the pressed state. A disabledAlpha other than 255 fades the
     * disabled state. Both alpha arguments are captured, so they stay fixed for this list.
     */
    public void setStateDrawable(Drawable newDrawable, final int pressedAlpha, final int disabledAlpha) {
        this.drawable = newDrawable;
        this.stateDrawable = new StateListDrawable() {
            // Alpha set from outside through setAlpha. Each state change starts from this value,
            // so a fade from one state does not carry into the next.
            int alpha = 255;

            @Override
            protected boolean onStateChange(int[] stateSet) {
                // Calls super.setAlpha so the remembered alpha is not overwritten.
                super.setAlpha(this.alpha);
                if (stateSet != null && stateSet.length > 0 && StateSet.stateSetMatches(stateDisabled, stateSet)) {
                    if (disabledAlpha != 255) {
                        super.setAlpha(disabledAlpha);
                    }
                } else if (stateSet != null && stateSet.length > 0 && StateSet.stateSetMatches(statePressedEnabled, stateSet)) {
                    if (pressedAlpha == -1) {
                        if (!DrawableHelper.this.pressedTint.equals(undefinedValue)) {
                            if (DrawableHelper.this.tintColor == Integer.MAX_VALUE) {
                                this.setColorFilter(ResourceUtil.getColor(DrawableHelper.this.pressedTint), Mode.SRC_ATOP);
                            } else {
                                // The alpha is composited as one layer over the other: 255 x (1 -
                                // (1 - ta)(1 - pa)). Tint alpha 128 and pressed alpha 128 give
                                // about 255 x (1 - 0.498 x 0.498) = 191.
                                this.setColorFilter(Color.argb((int) (255.0F * (1.0F - (1.0F - (float) Color.alpha(DrawableHelper.this.tintColor) / 255.0F) * (1.0F - (float) Color.alpha(ResourceUtil.getColor(DrawableHelper.this.pressedTint)) / 255.0F))), Color.red(ResourceUtil.getColor(DrawableHelper.this.pressedTint)) + Color.red(DrawableHelper.this.tintColor) * (1 - Color.alpha(ResourceUtil.getColor(DrawableHelper.this.pressedTint))), Color.green(ResourceUtil.getColor(DrawableHelper.this.pressedTint)) + Color.green(DrawableHelper.this.tintColor) * (1 - Color.alpha(ResourceUtil.getColor(DrawableHelper.this.pressedTint))), Color.blue(ResourceUtil.getColor(DrawableHelper.this.pressedTint)) + Color.blue(DrawableHelper.this.tintColor) * (1 - Color.alpha(ResourceUtil.getColor(DrawableHelper.this.pressedTint)))), Mode.SRC_ATOP);
                            }
                        }
                    } else if (pressedAlpha != 255) {
                        super.setAlpha(pressedAlpha);
                    }
                } else if (DrawableHelper.this.tintColor == Integer.MAX_VALUE) {
                    // Any state that is neither disabled nor pressed restores the plain tint,
                    // which undoes a pressed filter.
                    this.clearColorFilter();
                } else {
                    this.setColorFilter(DrawableHelper.this.tintColor, Mode.SRC_ATOP);
                }

                // super.onStateChange selects the entry for the new state and reports whether the
                // drawable changed.
                return super.onStateChange(stateSet);
            }

            @Override
            public void setAlpha(int newAlpha) {
                super.setAlpha(newAlpha);
                this.alpha = newAlpha;
            }
        };
        if (newDrawable != null) {
            this.stateDrawable.addState(emptyStateSet, newDrawable);
        }

        if (this.tintColor == Integer.MAX_VALUE) {
            this.stateDrawable.clearColorFilter();
        } else {
            this.stateDrawable.setColorFilter(this.tintColor, Mode.SRC_ATOP);
        }

        if (this.view instanceof SkinImageView) {
            ((SkinImageView) this.view).setDrawableDirect(this.stateDrawable);
        }

    }

    /**
     * Every argument replaces the stored value, so to leave a state unset, pass undefinedValue.
     * Names must not be null, because the loaders call equals on them.
     */
    public void setStateImages(String normalImage, String normalColor, String pressedImage, String pressedColor, String disabledImage, int disabledAlpha) {
        this.normalImage = normalImage;
        this.normalColor = normalColor;
        this.pressedImage = pressedImage;
        this.pressedColor = pressedColor;
        this.disabledImage = disabledImage;
        this.disabledAlpha = disabledAlpha;
        this.reloadStateImages();
    }

    @Override
    public void applyDisabledState(boolean enabled) {
        // Acts only on SDK 16 and later, and only when the view becomes disabled. On older SDKs
        // reloadStateImages has already loaded the disabled layer.
        if (DeviceUtils.getSdkVersion() >= 16 && !enabled) {
            super.applyDisabledState(enabled);
            this.loadDisabledDrawable();
            this.applyStateDrawable();
        }

    }

    /**
     * Goes through the list's setAlpha override, so the value is remembered and restored after
     * each state change.
     */
    public void setStateDrawableAlpha(int alpha) {
        if (this.stateDrawable != null) {
            this.stateDrawable.setAlpha(alpha);
        }
    }

    @Override
    public void setPressedState(boolean pressed) {
        // On SDK 16 and later the pressed layer is loaded on first use and the list is rebuilt.
        // Older SDKs loaded it already in reloadStateImages.
        if (DeviceUtils.getSdkVersion() >= 16) {
            super.setPressedState(pressed);
            this.loadPressedDrawable();
            this.applyStateDrawable();
        }

    }

    public boolean hasStateImages() {
        // Compares by reference with undefinedValue, so only that same constant object counts as
        // unset.
        return this.normalImage != undefinedValue || this.normalColor != undefinedValue || this.pressedImage != undefinedValue || this.pressedColor != undefinedValue || this.disabledImage != undefinedValue || this.disabledAlpha != 255;
    }

    public StateListDrawable getStateDrawable() {
        return this.stateDrawable;
    }

    /**
     * Differs from the list built in setStateDrawable in two ways: it reads disabledAlpha live
     * from the helper, and it always uses pressedTint, never an alpha, for the pressed state.
     */
    public class AlphaStateDrawable extends StateListDrawable {
        int alpha = 255;

        @Override
        protected boolean onStateChange(int[] stateSet) {
            super.setAlpha(this.alpha);
            if (stateSet != null && stateSet.length > 0 && StateSet.stateSetMatches(stateDisabled, stateSet)) {
                if (DrawableHelper.this.disabledAlpha != 255) {
                    super.setAlpha(DrawableHelper.this.disabledAlpha);
                }
            } else if (stateSet != null && stateSet.length > 0 && StateSet.stateSetMatches(statePressedEnabled, stateSet)) {
                if (!DrawableHelper.this.pressedTint.equals(undefinedValue)) {
                    if (DrawableHelper.this.tintColor == Integer.MAX_VALUE) {
                        this.setColorFilter(ResourceUtil.getColor(DrawableHelper.this.pressedTint), Mode.SRC_ATOP);
                    } else {
                        this.setColorFilter(Color.argb((int) (255.0F * (1.0F - (1.0F - (float) Color.alpha(DrawableHelper.this.tintColor) / 255.0F) * (1.0F - (float) Color.alpha(ResourceUtil.getColor(DrawableHelper.this.pressedTint)) / 255.0F))), Color.red(ResourceUtil.getColor(DrawableHelper.this.pressedTint)) + Color.red(DrawableHelper.this.tintColor) * (1 - Color.alpha(ResourceUtil.getColor(DrawableHelper.this.pressedTint))), Color.green(ResourceUtil.getColor(DrawableHelper.this.pressedTint)) + Color.green(DrawableHelper.this.tintColor) * (1 - Color.alpha(ResourceUtil.getColor(DrawableHelper.this.pressedTint))), Color.blue(ResourceUtil.getColor(DrawableHelper.this.pressedTint)) + Color.blue(DrawableHelper.this.tintColor) * (1 - Color.alpha(ResourceUtil.getColor(DrawableHelper.this.pressedTint)))), Mode.SRC_ATOP);
                    }
                }
            } else if (DrawableHelper.this.tintColor == Integer.MAX_VALUE) {
                this.clearColorFilter();
            } else {
                this.setColorFilter(DrawableHelper.this.tintColor, Mode.SRC_ATOP);
            }

            return super.onStateChange(stateSet);
        }

        @Override
        public void setAlpha(int newAlpha) {
            super.setAlpha(newAlpha);
            this.alpha = newAlpha;
        }
    }
}
