/*
 * Measures, lays out and draws one Drawable and one text Layout inside a single View, either
 * stacked top to bottom or placed side by side, with per-item margins, gravity, image scaling and
 * state-driven text color. onMeasure picks measureStacked or measureSideBySide from
 * layoutDirection, which setOrientation sets; these measure image and text in orientation order
 * through measureImage and measureTextContent, which store sizes in fields and may build the text
 * layout. onLayout turns those sizes into the imageLeft and textLeft bounds and computes the image
 * matrix, and onDraw paints both inside those bounds, so measure must run before layout and layout
 * before draw. Text layouts are built lazily by createLayout, kept in textLayout and dropped by
 * releaseLayout when text or size changes. Skin helpers receive tint state through applyState.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Selection;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.TransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import com.tencent.mtt.miniqb.uifw2.base.resource.SkinChangeable;

import android.text.StaticLayout;
import android.text.BoringLayout;
import android.text.Layout;
import android.text.TextDirectionHeuristics;
import com.tencent.mtt.miniqb.basemodule.info.DeviceUtils;
import com.evlabex.tencent.common.utils.ScreenUtil;
import android.view.Gravity;

/**
 * 在同一个视图中排列并绘制一张图片和一段文字
 */
public class DrawableTextView extends SkinnableView implements SkinChangeable {
    /**
     * Merged into the drawable state by onCreateDrawableState whenever singleLine is false, so
     * state-aware drawables and colors get this extra state for a view that is not single-line.
     */
    static final int[] multilineStateSet = new int[]{16843597};

    /**
     * Indexed by ImageScaleType.code minus 1, so FIT_XY (1) maps to FILL, FIT_START (2) to START,
     * FIT_CENTER (3) to CENTER and FIT_END (4) to END; updateDrawableMatrix only looks it up for
     * FIT_START, FIT_CENTER and FIT_END, because FIT_XY and the other types take earlier branches.
     */
    static final Matrix.ScaleToFit[] scaleToFitModes = new Matrix.ScaleToFit[]{

            Matrix.ScaleToFit.FILL,

            Matrix.ScaleToFit.START,

            Matrix.ScaleToFit.CENTER,

            Matrix.ScaleToFit.END};

    /**
     * Shared sentinel compared by identity and never read by value. Passed to createLayout it
     * means "work out the boring metrics now"; stored in measuredLayout by measureTextContent it
     * marks that the width came from the existing layout's hard-broken lines rather than from
     * isBoring.
     */
    static final BoringLayout.Metrics placeholderLayout = new BoringLayout.Metrics();

    /**
     * Current text layout; null means it has to be rebuilt. updateTextLayout sets it,
     * releaseLayout clears it, and drawText rebuilds it through ensureLayout; getTextDrawOffset
     * and getTextOffsetInHeight dereference it directly, so they need a layout to exist when
     * called.
     */
    Layout textLayout;

    /**
     * Text alignment inside the text box: its horizontal part picks the Layout.Alignment in
     * resolveAlignment, and its vertical part (value & 112) is read by computeGravityOffset,
     * getTextDrawOffset and getTextOffsetInHeight, which treat 48 and 80 specially and split the
     * gap in half for any other value.
     */
    int gravity;

    /**
     * Only read by onCreateDrawableState.
     */
    boolean singleLine;

    /**
     * When non-null, createLayout uses the truncating BoringLayout and StaticLayout constructors,
     * and measureTextContent neither reuses the old layout's width nor widens a layout in place.
     */
    TextUtils.TruncateAt ellipsize;

    /**
     * True only when the last measure pass got exact width and height specs with non-zero sizes;
     * both measure methods set it.
     */
    boolean exactlyMeasured;

    /**
     * Applied by setText to produce displayText, which is what the layouts render; with no method
     * the raw text is shown.
     */
    TransformationMethod transformationMethod;

    /**
     * Image margins are added to the space subtracted in every getChildMeasureSpec call for the
     * image, added to the stacked length and the cross-axis size, and offset the image box during
     * layout.
     */
    int imageMarginLeft;

    int imageMarginRight;

    int imageMarginTop;

    int imageMarginBottom;

    /**
     * Text margins play the same role for the text box as the image margins do for the image.
     */
    int textMarginTop;

    int textMarginBottom;

    int textMarginLeft;

    int textMarginRight;

    /**
     * Image box in view coordinates, written by setImageBounds during layout; drawImage translates
     * to imageLeft and imageTop and clips to the box's width and height.
     */
    int imageLeft;

    int imageRight;

    int imageTop;

    int imageBottom;

    /**
     * Text box in view coordinates from setTextBounds; drawText translates and clips to it, and
     * ensureLayout and updateLayout use textRight - textLeft as the layout width.
     */
    int textLeft;

    int textRight;

    int textTop;

    int textBottom;

    /**
     * 0 为纵向排列，1 为横向排列
     */
    public int layoutDirection;

    /**
     * 图片和文字在排列方向上的总长度
     */
    int stackedLength;
    /**
     * Text height from measureTextHeight before any AT_MOST clamp, recorded whenever the height
     * spec is not exact.
     */
    int lastTextHeight;
    /**
     * Positions image and text as one group: the main-axis bits place the whole stacked length,
     * and the cross-axis bits are the default for imageGravity or textGravity when those are
     * negative.
     */
    int layoutGravity;

    /**
     * Notified at the end of each onLayout, after bounds and the image matrix are up to date.
     */
    LayoutListener layoutListener;

    /**
     * Last metrics returned by BoringLayout.isBoring; passed back into isBoring so it can refill
     * the same object, and cleared by releaseLayout.
     */
    BoringLayout.Metrics cachedLayout;

    /**
     * A BoringLayout kept for reuse through replaceOrMake; createLayout stores plain boring
     * results here, and releaseLayout stores the dropped layout when the slot is empty.
     */
    BoringLayout ellipsizedLayout;

    /**
     * When true and a layout exists, measureTextContent takes the layout's own width and skips all
     * width work and rebuilding.
     */
    private boolean fixedWidth;
    /**
     * Color list resolved against the drawable state by updateTextColor; set by setTextColor or
     * refreshTheme.
     */
    ColorStateList textColors;
    /**
     * Color the text is drawn with; it stays 0 until updateTextColor resolves one.
     */
    int currentTextColor;
    /**
     * Current image, managed by attachDrawable; drawableWidth and drawableHeight hold its
     * intrinsic size, or -1 when there is no drawable.
     */
    Drawable drawable;
    int drawableWidth;
    int drawableHeight;
    /**
     * Requested image size handed to getChildMeasureSpec as the child dimension; -1 also triggers
     * the second measure pass along that axis, and the constructor starts both at -2.
     */
    int imageLayoutWidth;
    int imageLayoutHeight;
    /**
     * False until the first onLayout; updateDrawableMatrix does nothing before that, so a drawable
     * set earlier gets its matrix only when onLayout calls it with measured sizes.
     */
    boolean laidOut;
    /**
     * Measured image box size, with the measure-state bit masked off.
     */
    int imageWidth;
    int imageHeight;
    /**
     * Requested text size, same convention as the image sizes; updateLayout also reads it to
     * decide whether a text change needs a new measure.
     */
    int textLayoutWidth;
    int textLayoutHeight;
    /**
     * Measured text box size from measureTextContent.
     */
    int textWidth;
    int textHeight;
    /**
     * Null means the drawable is drawn at its bounds as they are; otherwise it refers to
     * scaleMatrix and is concatenated before drawing.
     */
    Matrix drawMatrix;
    /**
     * 0 draws the item in onDraw; GONE removes it from measuring and layout; any other value keeps
     * its space but skips drawing. imageVisibility follows the same rules.
     */
    int textVisibility;
    int imageVisibility;
    /**
     * Scratch rectangles for setRectToRect in updateDrawableMatrix.
     */
    RectF srcRect;
    RectF dstRect;
    /**
     * Raw text, never null after setText; accessibility reports it, while layouts render
     * displayText.
     */
    String text;
    /**
     * Caps the measured height in lines; Integer.MAX_VALUE means no cap. When it is 1, layouts are
     * built 1048576 pixels wide so nothing wraps, while the measured width is still passed as the
     * ellipsize width.
     */
    int maxLines;
    CharSequence displayText;
    /**
     * -1, the start value, or any other negative value means take the cross-axis part of
     * layoutGravity instead.
     */
    int imageGravity;
    int textGravity;
    /**
     * Selects order and axis: values of 2 or more stack vertically and values below 2 go side by
     * side; 0 puts the image before the text, 2 puts the image above it, and every other value
     * puts the text first.
     */
    int orientation;
    ScreenUtil stateHelper;
    Point2 viewHelper;
    private int fallbackGravity;
    /**
     * Metrics picked by the last non-exact width measure: real boring metrics, placeholderLayout,
     * or null when the text is not boring; handed on to createLayout.
     */
    BoringLayout.Metrics measuredLayout;
    BoringLayout.Metrics spareLayout;
    /**
     * The one Matrix drawMatrix points at. For MATRIX it is used as it stands and drawn only when
     * not identity; every other scaling type overwrites its contents, so switching away from
     * MATRIX discards what was in it.
     */
    Matrix scaleMatrix;
    /**
     * Default FIT_CENTER; read by updateDrawableMatrix.
     */
    DrawableTextView.ImageScaleType scaleType;

    /**
     * 行距倍数
     */
    private float spacingMult;
    /**
     * Carries text size and color for every layout; its density comes from the display metrics in
     * the constructor.
     */
    TextPaint textPaint;
    /**
     * Extra line spacing passed, together with spacingMult, to every layout built.
     */
    private float spacingAdd;
    /**
     * Given to Layout.draw as the highlight paint; no highlight path is passed with it.
     */
    Paint layoutPaint;
    /**
     * Skin helpers for text color and image tint; both receive the same state in applyState,
     * setPressed and setSelected.
     */
    TextSkinHelper textColorHelper;
    DrawableHelper drawableHelper;

    public DrawableTextView(Context context, boolean skinEnabled) {
        super(context, skinEnabled);
        // Defaults: both items visible (0), empty text, unlimited lines, FIT_CENTER scaling. The
        // later setOrientation(0) only takes effect because orientation starts at -1; it sets
        // layoutDirection to 1, side by side with the image first.
        this.textVisibility = 0;
        this.imageVisibility = 0;
        this.srcRect = new RectF();
        this.dstRect = new RectF();
        this.text = "";
        this.maxLines = Integer.MAX_VALUE;
        this.displayText = "";
        this.imageGravity = -1;
        this.textGravity = -1;
        this.orientation = -1;
        this.stateHelper = new ScreenUtil();
        this.viewHelper = new Point2();
        this.fallbackGravity = -1;
        this.measuredLayout = DrawableTextView.placeholderLayout;
        this.spareLayout = DrawableTextView.placeholderLayout;
        this.scaleMatrix = new Matrix();
        this.scaleType = DrawableTextView.ImageScaleType.FIT_CENTER;
        // themeManager is initialised at its declaration, which runs before this constructor body,
        // so it is already non-null here.
        this.themeManager.hasText = true;
        this.textPaint = new TextPaint(1);
        textPaint.density = context.getResources().getDisplayMetrics().density;
        this.layoutPaint = new Paint(1);

        //文字颜色皮肤主题管理
        this.textColorHelper = new TextSkinHelper(this, skinEnabled);
        this.drawableHelper = new DrawableHelper(this, skinEnabled);

        //设置textView图片宽高
        this.setImageLayoutSize(-2, -2);
        //设置文字布局参数
        this.setTextLayoutSize(-2, -2);
        //设置子View排列方式
        this.setOrientation(0);
        // Multiplier 1 and extra 0 give the font's own line spacing in every layout built later.
        this.spacingAdd = 0.0F;
        this.spacingMult = 1.0F;
        // Without this, View may skip onDraw for a view with no background; this view always
        // paints its own image and text.
        this.setWillNotDraw(false);
    }

    /**
     * 或操作合并标志位
     */
    public static int orFlags(int a, int b) {
        // Gathers child measure states before they are merged into the measured height.
        return a | b;
    }

    /**
     * 重新设宽高准备
     * 组件宽高模式确定
     *
     * @param measuredSize           测量的宽高
     * @param measureSpec            模式和size
     */
    public static int mergeSizeWithState(int measuredSize, int measureSpec, int mergeFlags) {
        // Clamps measuredSize by the spec: EXACTLY takes the spec size, AT_MOST keeps the smaller
        // value and sets bit 0x1000000 when it had to clamp, UNSPECIFIED keeps measuredSize.
        // Example: measured 300 with AT_MOST 200 gives 200 | 0x1000000; with EXACTLY 100 it gives
        // 100.
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.EXACTLY://精确的 子控件要求具有精确的大小,组件大小size
                measuredSize = specSize;
                break;
            case MeasureSpec.AT_MOST://最多 子控件最多是多大,大小<=组件大小
                if (specSize < measuredSize) {
                    measuredSize = specSize | 0x1000000;
                }
                break;
            case MeasureSpec.UNSPECIFIED:// 未指定：父控件对于子控件没有任何限制。
                break;
        }
        // Only the top byte of mergeFlags survives and is ORed in; callers strip flags again with
        // & 0xffffff when they need a plain size.
        return ~0x00ffffff & mergeFlags | measuredSize;
    }

    /**
     * 每行都以换行结束时取最宽行的宽度，否则返回 -1
     */
    static int computeTextWidth(Layout textLayout) {
        // Returns the natural width only when every line except the last ends in '\n', meaning no
        // line was soft-wrapped; a wrapped line would only reflect the wrap width, so -1 tells the
        // caller to measure afresh. Example: "ab\ncd" gives the wider of its two lines; a one-line
        // layout skips the first loop and gives that line's width.
        int lineCount = textLayout.getLineCount();
        float maxWidth = 0.0F;
        CharSequence charSeq = textLayout.getText();
        int line;
        for (line = 0; line < lineCount - 1; ++line) {
            if (charSeq.charAt(textLayout.getLineEnd(line) - 1) != '\n') {
                return -1;
            }
        }

        for (line = 0; line < lineCount; ++line) {
            maxWidth = Math.max(maxWidth, textLayout.getLineWidth(line));
        }

        // Rounded up so a fractional glyph width is never cut off by the integer box.
        return (int) Math.ceil(maxWidth);

    }

    /**
     * scaleType转换
     */
    static Matrix.ScaleToFit scaleTypeToMatrix(DrawableTextView.ImageScaleType scaleType) {
        // Valid only for codes 1 to 4; MATRIX and the CENTER types have no entry in
        // scaleToFitModes.
        return scaleToFitModes[scaleType.code - 1];
    }

    @SuppressLint({"NewApi"})
    private void populateNodeText(AccessibilityNodeInfo info) {
        // AccessibilityNodeInfo.setText exists only from API level 14, hence the guard and the
        // NewApi suppression.
        if (Build.VERSION.SDK_INT >= 14) {
            info.setText(this.text);
        }

    }

    /**
     * code is the lookup key for scaleToFitModes; ordinals and codes happen to match, but lookups
     * use code.
     */
    public static enum ImageScaleType {
        MATRIX(0),
        FIT_XY(1),
        FIT_START(2),
        FIT_CENTER(3),
        FIT_END(4),
        CENTER(5),
        CENTER_CROP(6),
        CENTER_INSIDE(7);

        final int code;

        private ImageScaleType(int code) {
            this.code = code;
        }
    }

    /**
     * Callback run at the end of onLayout.
     */
    public interface LayoutListener {
        void onLayoutComplete();
    }

    /**
     * 计算textView高度
     */
    int computeLayoutHeight(Layout textLayout, boolean includeMaxLines) {
        // A missing layout counts as zero height. getLineTop(lineCount) is the full layout height;
        // with includeMaxLines and more lines than maxLines it is cut at the top of line maxLines.
        // Example: 5 lines of 20 px with maxLines 3 give 60. The result never drops below the
        // view's suggested minimum height.
        if (textLayout == null)
            return 0;
        int lineCount = textLayout.getLineCount();//textView中总文字行数
        int suggestedMinimumHeight;
        int textViewHeight = textLayout.getLineTop(lineCount);
        if (includeMaxLines && lineCount > maxLines)
            textViewHeight = textLayout.getLineTop(maxLines);
        suggestedMinimumHeight = Math.max(textViewHeight, getSuggestedMinimumHeight());
        return suggestedMinimumHeight;
    }

    Layout createLayout(int width, BoringLayout.Metrics layoutSpec, int minHeight, Layout.Alignment textAlignment, boolean minWidth, TextUtils.TruncateAt truncateAt, boolean middle) {
        // Starts as the caller's metrics; the condition below overwrites it with isBoring's result
        // whenever the caller passed placeholderLayout, so a non-boring text then leaves it null.
        BoringLayout.Metrics ellipsisSpec = layoutSpec;
        Layout textLayout = null;
        //设定ellipsisSpec 赋值cachedLayout
        if (layoutSpec == placeholderLayout
                && (ellipsisSpec = BoringLayout.isBoring(this.displayText, this.textPaint, TextDirectionHeuristics.FIRSTSTRONG_LTR, this.cachedLayout)) != null)
            cachedLayout = ellipsisSpec;

        // Single-line boring text gets a plain BoringLayout when it fits the width and either
        // truncateAt is null or it also fits minHeight, which serves as the ellipsize width; with
        // minWidth set and text fitting the width but not minHeight, an ellipsized BoringLayout;
        // otherwise a StaticLayout. Example: maxLines 1, width 1048576, text 500 wide, minHeight
        // 200 and minWidth true give a BoringLayout ellipsized at 200.
        if (ellipsisSpec != null) {
            if (ellipsisSpec.width <= width
                    && (truncateAt == null || ellipsisSpec.width <= minHeight)) {
                // With the middle flag set, an earlier BoringLayout is reused through
                // replaceOrMake and then kept for the next call. updateTextLayout always passes
                // true for this flag.
                if (middle && ellipsizedLayout != null) {
                    textLayout = ellipsizedLayout.replaceOrMake(displayText, textPaint, width, textAlignment,
                            spacingMult, spacingAdd, ellipsisSpec, false);
                } else {
                    textLayout = BoringLayout.make(displayText, textPaint, width, textAlignment,
                            spacingMult, spacingAdd, ellipsisSpec, false);
                }
                if (middle) {
                    ellipsizedLayout = (BoringLayout) textLayout;
                }

            } else if (minWidth && ellipsisSpec.width <= width) {
                // The ellipsized result is built or reused here, but unlike the branch above it is
                // not kept in ellipsizedLayout.
                if (middle && ellipsizedLayout != null) {
                    textLayout = ellipsizedLayout.replaceOrMake(displayText, textPaint, width, textAlignment,
                            spacingMult, spacingAdd, ellipsisSpec, false, truncateAt, minHeight);
                } else {
                    textLayout = BoringLayout.make(displayText, textPaint, width, textAlignment,
                            spacingMult, spacingAdd, ellipsisSpec, false, truncateAt, minHeight);
                }
            } else if (minWidth) {
                // Truncating StaticLayout for boring text wider than the width: ellipsized at
                // minHeight and limited to maxLines.
                textLayout = new StaticLayout(displayText, 0, displayText.length(), textPaint, width, textAlignment,
                        TextDirectionHeuristics.FIRSTSTRONG_LTR, spacingMult, spacingAdd, false, truncateAt, minHeight, maxLines);
            } else {
                // Non-truncating StaticLayout wraps at width and keeps every line; maxLines then
                // only acts through the measured height and the draw clip.
                textLayout = new StaticLayout(displayText, textPaint, width, textAlignment,
                        spacingMult, spacingAdd, false);
            }
        } else if (minWidth) {
            // Non-boring text, or null metrics from measureTextContent, always gets a
            // StaticLayout, truncating only when minWidth is set.
            textLayout = new StaticLayout(displayText, 0, displayText.length(), textPaint, width, textAlignment,
                    TextDirectionHeuristics.FIRSTSTRONG_LTR, spacingMult, spacingAdd, false, truncateAt, minHeight, maxLines);
        } else {
            textLayout = new StaticLayout(displayText, textPaint, width, textAlignment,
                    spacingMult, spacingAdd, false);
        }

        return textLayout;
    }

    public void setTextSizeValue(float textSize) {
        // Rebuilds only when a layout already exists; otherwise the next measure builds one with
        // the new size anyway.
        if (textSize != this.textPaint.getTextSize()) {
            this.textPaint.setTextSize(textSize);
            if (this.textLayout != null) {
                this.releaseLayout();
                this.requestLayout();
                this.invalidate();
            }
        }
        this.invalidate();
    }

    public void setTextMargins(int textMarginLeft, int textMarginTop, int textMarginRight, int textMarginBottom) {
        // Margins only affect measure and layout, so a layout pass is all that is requested.
        this.textMarginLeft = textMarginLeft;
        this.textMarginRight = textMarginRight;
        this.textMarginBottom = textMarginBottom;
        this.textMarginTop = textMarginTop;
        this.requestLayout();
    }

    protected void updateTextLayout(int maxWidth, BoringLayout.Metrics layoutSpec, int maxHeight) {
        // Clamped to 0 so createLayout never gets a negative width, for example when padding and
        // margins exceed the space given.
        if (maxWidth < 0)
            maxWidth = 0;
        // ellipsized selects the truncating constructors in createLayout, where maxHeight becomes
        // the ellipsize width.
        boolean ellipsized = ellipsize != null;
        // Truncation is used exactly when ellipsize is set. The last argument compares ellipsize
        // with itself and is therefore always true, so an BoringLayout result is always
        // stored for reuse.
        this.textLayout = this.createLayout(maxWidth, layoutSpec, maxHeight, this.resolveAlignment(), ellipsized, ellipsize, ellipsize == ellipsize);
    }

    public void setDrawable(Drawable drawable) {
        this.drawableHelper.setDrawable(drawable);
        // The helper's tintColor is then pushed to both helpers and to the superclass through
        // applyState, so image and text change state together.
        this.applyState(this.drawableHelper.tintColor);
    }

    public void setText(String text) {
        // null is stored as "" so text and displayText are never null for layouts or
        // accessibility.
        if (text == null)
            text = "";
        this.text = text;
        if (this.transformationMethod == null) {
            this.displayText = text;
        } else {
            this.displayText = this.transformationMethod.getTransformation(text, this);
        }

        // Without a layout nothing is rebuilt here; the next measure or drawText builds it from
        // the new displayText.
        if (this.textLayout != null)
            this.updateLayout();
    }

    @Override
    public void setDrawEnabled(boolean enabled) {
        // Read by draw(), which paints only while this is true or drawingOnParent is set;
        // shouldDrawOnParent reports the opposite case.
        this.themeManager.drawEnabled = enabled;
    }

    private boolean drawingOnParent = false;

    /** With its own drawing off, a visible view is drawn by its QBFrameLayout on top of the children. */
    @Override
    public boolean shouldDrawOnParent() {
        return !this.themeManager.drawEnabled && isVisible();
    }

    @Override
    public void setDrawingOnParent(boolean drawingOnParent) {
        // Lets draw() paint even while the view's own drawing is switched off.
        this.drawingOnParent = drawingOnParent;
    }

    /** Drawing switches of this view, and who is told when it is attached or detached. */
    public class DrawState {
        /**
         * Set to true in the constructor.
         */
        public boolean hasText;
        public boolean drawEnabled = true;
        /**
         * When true, attachListener must be non-null, because onAttachedToWindow and
         * onDetachedFromWindow call it without checking.
         */
        public boolean attachTrackingEnabled = false;
        public AttachListener attachListener;

        void drawOverlay(Canvas canvas) {
            // Delegated to stateDelegate; onDraw calls this last, after image and text.
            stateDelegate.drawOverlayAfter(canvas);
        }
    }

    public interface AttachListener {
        /**
         * Called before super in onAttachedToWindow and onDetachedFromWindow, and only while
         * attachTrackingEnabled is set.
         */
        void onViewAttached(View view);

        void onViewDetached(View view);
    }

    /**
     * Its flags control draw() and the attach callbacks; the overlay step of onDraw also goes
     * through it.
     */
    final DrawState themeManager = new DrawState();

    @Override
    public void refreshTheme() {
        // Text colors are rebuilt only when the helper has custom colors and images only when it
        // has state images; each then refreshes the current color or tint before
        // super.refreshTheme runs.
        if (this.textColorHelper.hasCustomColor()) {
            this.textColorHelper.rebuildColorStates();
            this.textColors = this.textColorHelper.getColorStates();
            this.updateTextColor();
        }

        if (this.drawableHelper.hasStateImages()) {
            this.drawableHelper.reloadStateImages();
            this.applyState(this.drawableHelper.tintColor);
        }

        super.refreshTheme();
    }

    /**
     * 横向排列时测量图片，返回累加后的总宽度
     * @param imageStacked                已排列的总宽度
     * @param widthMeasureSpec            精度，测量模式
     * @param heightMeasureSpec           精度，测量模式
     */
    int measureImageHorizontal(int imageStacked, int widthMeasureSpec, int heightMeasureSpec) {

        /* 重新设置图片 宽高测量参数 ,测量模式结合当前childView的测量模式*/
        int imageWidthMeasureSpec =
                ViewGroup.getChildMeasureSpec(widthMeasureSpec, this.getPaddingLeft()
                        + this.getPaddingRight() + this.imageMarginLeft
                        + this.imageMarginRight + imageStacked, this.imageLayoutWidth);

        // The width spec above subtracts padding, image margins and imageStacked, so the image
        // only gets the width left by items already placed; this height spec subtracts only
        // padding and margins, because side by side every item shares the full height.
        int imageHeightMeasureSpec =
                ViewGroup.getChildMeasureSpec(heightMeasureSpec, this.getPaddingTop()
                        + this.getPaddingBottom() + this.imageMarginTop
                        + this.imageMarginBottom, this.imageLayoutHeight);

        //测量保存父组件给的图片宽高
        this.measureImage(imageWidthMeasureSpec, imageHeightMeasureSpec);
        // Max keeps the running total from shrinking when margins are negative. Example: 40
        // already placed plus a 24 px image with margins 4 and 4 gives 72.
        return Math.max(imageStacked, imageStacked + this.imageWidth + this.imageMarginLeft + this.imageMarginRight);
    }

    /**
     * textView 可用高度
     */
    int getAvailableTextHeight(Layout textLayout) {
        // Text box height minus both maxLines offsets; those offsets are zero unless the layout
        // has more lines than maxLines.
        int insetsHeight = this.getTextDrawOffset() + this.getTextOffsetInHeight();
        return this.textHeight - insetsHeight;
    }

    /**
     * Vertical shift of the layout inside the available text height: 0 for gravity 48 or when the
     * layout is not shorter, the whole gap for 80, half the gap otherwise. Example: available 60
     * and layout 40 give 20 for 80 and 10 for 16.
     */
    int computeGravityOffset(boolean reverse) {
        int rst = 0;
        int gravity = this.gravity & 112;
        Layout textLayout = this.textLayout;
        if (gravity != 48) {
            int textHeight = this.getAvailableTextHeight(textLayout);
            int layoutHeight = textLayout.getHeight();
            if (layoutHeight < textHeight) {
                if (gravity == 80) {
                    rst = textHeight - layoutHeight;
                } else {
                    // The shift halves the gap and rounds down: a gap of 21 gives 10.
                    rst = textHeight - layoutHeight >> 1;
                }
            }
        }

        return rst;
    }

    /**
     * 同步图片和文字的皮肤状态
     */
    @Override
    protected void applyState(int state) {

        // Both helpers receive the same state, so image and text change tint together; super then
        // applies it to the view itself.
        this.drawableHelper.setTintColor(state);
        this.textColorHelper.setTintColor(state);
        super.applyState(state);
    }

    /**
     * 无效化更改标记
     * @param newFlags              新的 visibility
     * @param oldFlags              原来的 visibility
     */
    void invalidateChangedFlags(int newFlags, int oldFlags) {
        // XOR marks the changed bits. Example with INVISIBLE = 4 and GONE = 8: 0 to 8 gives 8,
        // only a layout request; 8 to 0 also redraws because the new value is 0; 0 to 4 only
        // redraws; 4 to 8 gives 12 and does both. Equal values do nothing.
        int changeFlags = newFlags ^ oldFlags;// 异或 相同为0，相反为1
        if (changeFlags != 0) {
            if (newFlags == 0 ||(changeFlags & View.INVISIBLE) != 0) {
                invalidate();// visibility INVISIBLE控件叠加区域 重绘
            }
            if ((changeFlags & View.GONE) != 0) {
                requestLayout();// visibility GONE占位方式
            }
        }
    }

    /**
     * 纵向排列时确定图片和文字的位置
     */
    void layoutContentVertical(int left, int top, int right, int bottom) {
        // left, top, right and bottom are the frame in the parent; only their differences are
        // used.
        int paddingLeft = this.getPaddingLeft();
        int width = right - left;
        int childRight = width - this.getPaddingRight();
        int contentWidth = width - paddingLeft - this.getPaddingRight();

        // The two masks split layoutGravity into the part that places the whole stack vertically
        // and the fallback for each item's horizontal gravity.
        int verticalGravity = this.layoutGravity & 112;
        int horizontalGravity = layoutGravity & 8388615;
        int childTop;
        switch (verticalGravity) {
            case 16:
                // For 16 the stack is centered: height 200, stackedLength 120 (padding included)
                // and paddingTop 10 give 10 + 40 = 50. For 80 the last item ends at the bottom
                // padding, since stackedLength already holds both paddings.
                childTop = this.getPaddingTop() + (bottom - top - this.stackedLength) / 2;// DrawableTextView Top Y起始坐标
                break;
            case 80:
                childTop = this.getPaddingTop() + bottom - top - this.stackedLength;// DrawableTextView Bottom Y起始坐标
                break;
            default:
                childTop = this.getPaddingTop();
                break;
        }
        // orientation为2时 image在上 text在下,否则 text在上 image在下
        if (this.orientation == 2) {// image - text
            // Each visible item advances childTop by its margins and height, so the next item
            // starts right below it.
            if (this.imageVisibility != GONE) {
                int imageWidth = this.imageWidth;
                int imageHeight = this.imageHeight;
                int gravity = this.imageGravity;
                if (gravity < 0) {
                    gravity = horizontalGravity;
                }

                int childLeft;
                // getLayoutDirection() here is View's RTL direction, not this class's
                // layoutDirection field; it turns start and end gravity into left and right before
                // & 7 picks 1 for centering or 5 for the right edge, anything else meaning the
                // left edge.
                switch (Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & 7) {
                    case 1:
                        // Centered in the content width, then nudged by the left margin minus the
                        // right margin. Example: content 100, image 40, paddingLeft 8, margins 4
                        // and 2 give 30 + 8 + 4 - 2 = 40.
                        childLeft = (contentWidth - imageWidth) / 2 + paddingLeft + this.imageMarginLeft - this.imageMarginRight;
                        break;
                    case 5:
                        childLeft = childRight - imageWidth - this.imageMarginRight;
                        break;
                    default:
                        childLeft = this.imageMarginLeft + paddingLeft;
                        break;
                }

                childTop += this.imageMarginTop;
                this.setImageBounds(childLeft, childTop, childLeft + imageWidth, childTop + imageHeight);
                childTop += this.imageMarginBottom + imageHeight;
            }

            if (this.textVisibility != GONE) {
                int textWidth = this.textWidth;
                int textHeight = this.textHeight;
                int gravity = this.textGravity;
                if (gravity < 0) {
                    gravity = horizontalGravity;
                }

                int childLeft;
                switch (Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & 7) {
                    case 1:
                        childLeft = (contentWidth - textWidth) / 2 + paddingLeft + this.textMarginLeft - this.textMarginRight;
                        break;
                    case 5:
                        childLeft = childRight - textWidth - this.textMarginRight;
                        break;
                    default:
                        childLeft = this.textMarginLeft + paddingLeft;
                        break;
                }

                childTop += this.textMarginTop;
                this.setTextBounds(childLeft, childTop, childLeft + textWidth, childTop + textHeight);
                childTop += this.textMarginBottom + textHeight;
            }
        } else {// text - image
            // Same placement with the text first; childTop then moves past the text for the image
            // below it.
            if (this.textVisibility != GONE) {
                int textWidth = this.textWidth;
                int textHeight = this.textHeight;
                int gravity = this.textGravity;
                if (gravity < 0) {
                    gravity = horizontalGravity;
                }

                int childLeft;
                switch (Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & 7) {
                    case 1:
                        childLeft = (contentWidth - textWidth) / 2 + paddingLeft + this.textMarginLeft - this.textMarginRight;
                        break;
                    case 5:
                        childLeft = childRight - textWidth - this.textMarginRight;
                        break;
                    default:
                        childLeft = this.textMarginLeft + paddingLeft;
                        break;
                }

                childTop += this.textMarginTop;
                this.setTextBounds(childLeft, childTop, childLeft + textWidth, childTop + textHeight);
                childTop += this.textMarginBottom + textHeight;
            }

            if (this.imageVisibility != GONE) {
                int imageWidth = this.imageWidth;
                int imageHeight = this.imageHeight;
                int gravity = this.imageGravity;
                if (gravity < 0) {
                    gravity = horizontalGravity;
                }

                int childLeft;
                switch (Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & 7) {
                    case 1:
                        childLeft = (contentWidth - imageWidth) / 2 + paddingLeft + this.imageMarginLeft - this.imageMarginRight;
                        break;
                    case 5:
                        childLeft = childRight - imageWidth - this.imageMarginRight;
                        break;
                    default:
                        childLeft = this.imageMarginLeft + paddingLeft;
                        break;
                }

                childTop += this.imageMarginTop;
                this.setImageBounds(childLeft, childTop, childLeft + imageWidth, childTop + imageHeight);
                childTop += this.imageMarginBottom + imageHeight;
            }
        }

    }

    void drawText(Canvas canvas) {
        int gravityOffsetEnd = 0;
        // The outer save and restoreToCount pair scopes the translate and clip to the text box;
        // the inner save below covers the second clip and the gravity translate.
        int count = canvas.save();
        canvas.translate((float) this.textLeft, (float) this.textTop);
        canvas.clipRect(0, 0, this.textRight - this.textLeft, this.textBottom - this.textTop);
        int rectRight = this.textRight;
        int rectLeft = this.textLeft;
        int rectBottom = this.textBottom;
        int rectTop = this.textTop;
        int currentTextColor = this.currentTextColor;
        if (this.textLayout == null) {
            // Must run before textLayout is read below; it rebuilds the layout from the current
            // box width after releaseLayout or setTextSizeValue dropped it.
            this.ensureLayout();
        }
        Layout textLayout = this.textLayout;

        this.textPaint.setColor(currentTextColor);
        this.textPaint.drawableState = this.getDrawableState();
        canvas.save();
        int textDrawOffset = this.getTextDrawOffset();
        int textOffsetInHeight = this.getTextOffsetInHeight();
        int allRangeOffset = this.textBottom - this.textTop;
        // When the layout height differs from the box height, the clip is shortened by
        // getTextOffsetInHeight; when they match nothing is cut.
        canvas.clipRect(0, 0, rectRight - rectLeft, rectBottom - rectTop - (this.textLayout.getHeight() - allRangeOffset == 0 ? 0 : textOffsetInHeight));
        int selectionStart = this.getSelectionStartIndex();
        int selectionEnd = this.getSelectionEndIndex();
        int gravityOffset;
        // Gravity 48 skips both offset calculations, leaving the shift at 0.
        if ((this.gravity & 112) != 48) {
            gravityOffset = this.computeGravityOffset(false);
            gravityOffsetEnd = this.computeGravityOffset(true);
        } else {
            gravityOffset = 0;
        }

        // The layout is moved down by the maxLines offset plus the gravity offset before drawing.
        canvas.translate(0.0F, (float) (textDrawOffset + gravityOffset));
        // No highlight path is given, so layoutPaint is only passed along; the last argument is
        // the vertical cursor offset Layout.draw takes.
        textLayout.draw(canvas, null, this.layoutPaint, gravityOffsetEnd - gravityOffset);
        canvas.restore();
        canvas.restoreToCount(count);
    }

    /**
     * 更换图片，尺寸变化时重新布局
     */
    public void applyDrawable(Drawable drawable) {
        // Setting the same drawable again does nothing. A layout pass is requested only when the
        // intrinsic size changed, since only measuring depends on it; a redraw is always needed.
        if (this.drawable != drawable) {
            int width = this.drawableWidth;
            int height = this.drawableHeight;
            this.attachDrawable(drawable);
            //宽高不同 调requestLayout 重新布局
            if (width != this.drawableWidth || height != this.drawableHeight) {
                this.requestLayout();
            }

            this.invalidate();
        }
    }

    /**
     * 是否可见
     */
    @Override
    public boolean isVisible() {
        // Only VISIBLE counts; INVISIBLE and GONE views report false, which shouldDrawOnParent
        // relies on.
        return this.getVisibility() == View.VISIBLE;
    }

    /**
     * 横向排列时测量文字，返回累加后的总宽度
     * @param textStacked          已排列的总宽度
     */
    int measureTextHorizontal(int textStacked, int widthMeasureSpec, int heightMeasureSpec) {
        // Text counterpart of measureImageHorizontal: the width spec subtracts what is already
        // placed, the height spec does not, and the text width plus margins is added to the
        // running total.
        int textWidthMeasureSpec = ViewGroup.getChildMeasureSpec(widthMeasureSpec, this.getPaddingLeft()
                + this.getPaddingRight() + this.textMarginLeft + this.textMarginRight + textStacked, this.textLayoutWidth);

        int textHeightMeasureSpec = ViewGroup.getChildMeasureSpec(heightMeasureSpec, this.getPaddingTop()
                + this.getPaddingBottom() + this.textMarginTop + this.textMarginBottom, this.textLayoutHeight);
        this.measureTextContent(textWidthMeasureSpec, textHeightMeasureSpec);
        return Math.max(textStacked, textWidth + textStacked + textMarginLeft + textMarginRight);
    }

    /**
     * 设置drawableText顺序
     * @param orientation
     */
    public void setOrientation(int orientation) {
        // Orientations of 2 and above give layoutDirection 0 (stacked), lower ones give 1 (side by
        // side). Example: 3 stacks text above the image, 1 places text left of the image. An
        // unchanged value requests no layout.
        if (this.orientation != orientation) {
            this.orientation = orientation;
            this.layoutDirection = orientation >= 2 ? 0 : 1;
            this.requestLayout();
        }

    }

    /**
     * 设置img宽高
     * @param imageWidth
     * @param imageHeight
     */
    public void setImageLayoutSize(int imageWidth, int imageHeight) {
        // Both values go straight to getChildMeasureSpec in the next measure, so -1, -2 or a pixel
        // size are the forms it understands.
        this.imageLayoutWidth = imageWidth;
        this.imageLayoutHeight = imageHeight;
        this.requestLayout();
    }

    /**
     * Stores the four arguments as left, top, right and bottom edges; layout passes childLeft,
     * childTop, childLeft + width and childTop + height.
     */
    void setImageBounds(int imageCenterX, int imageCenterY, int imageWidth, int imageHeight) {
        this.imageLeft = imageCenterX;
        this.imageTop = imageCenterY;
        this.imageRight = imageWidth;
        this.imageBottom = imageHeight;
    }

    /**
     * 图片绘制
     */
    void drawImage(Canvas canvas) {
        // Nothing is drawn without a drawable or when an intrinsic side is 0; -1 (no intrinsic
        // size) still draws, filling the box through the bounds updateDrawableMatrix set.
        if (this.drawable != null && this.drawableWidth != 0 && this.drawableHeight != 0) {

            //保存canvas上一次区域
            int restoreCount = canvas.save();

            canvas.translate(this.imageLeft, this.imageTop);
            canvas.clipRect(0, 0, this.imageRight - this.imageLeft, this.imageBottom - this.imageTop);
            // Without a matrix the bounds already carry the size; with one, the bounds are the
            // intrinsic size and the matrix scales and moves them into the box.
            if (this.drawMatrix == null) {
                this.drawable.draw(canvas);
            } else {
                int saveCount = canvas.getSaveCount();
                canvas.save();
                if (this.drawMatrix != null) {
                    //translate 按指定偏移量就行将移动，在默认位置绘制
                    //scale 按指定缩放量进行缩放，以坐标原点为缩放点，从默认位置开始绘制
                    //roate 按指定旋转角度进行旋转，以坐标原点为的旋转点。从默认位置对应的绘制区域的旋转角开始绘制
                    //skew 按指定倾斜角度进行倾斜，以坐标原点为倾斜点。从默认位置对应的绘制区域的倾斜角开始绘制
                    canvas.concat(this.drawMatrix);
                }

                this.drawable.draw(canvas);
                canvas.restoreToCount(saveCount);
            }

            canvas.restoreToCount(restoreCount);
        }

    }

    /**
     * 获取图片 设置宽高和回调监听,取消上一张图片监听
     * @param drawable
     */
    void attachDrawable(Drawable drawable) {
        // The old drawable loses its callback and scheduled frames so it can no longer invalidate
        // or animate this view; the new one gets this view as callback, which invalidateDrawable
        // relies on, and its state is synced at once.
        if (this.drawable != null) {
            this.drawable.setCallback(null);
            this.unscheduleDrawable(this.drawable);
        }

        this.drawable = drawable;
        if (drawable != null) {
            drawable.setCallback(this);
            if (drawable.isStateful()) {
                drawable.setState(this.getDrawableState());
            }

            // Intrinsic size is cached because measureImage, drawImage and updateDrawableMatrix
            // read it and applyDrawable compares it to decide on a relayout.
            this.drawableWidth = drawable.getIntrinsicWidth();
            this.drawableHeight = drawable.getIntrinsicHeight();
            // Does nothing before the first layout, while laidOut is false.
            this.updateDrawableMatrix();
        } else {
            this.drawableWidth = this.drawableHeight = -1;
        }

    }

    /**
     * 纵向排列时测量图片，返回累加后的总高度
     */
    int measureImageVertical(int imageStacked, int widthMeasureSpec, int heightMeasureSpec) {
        /* 重新设置图片 宽高测量参数 ,测量模式结合当前childView的测量模式*/
        int imageWidthMeasureSpec = ViewGroup.getChildMeasureSpec(widthMeasureSpec, this.getPaddingLeft()
                + this.getPaddingRight() + this.imageMarginLeft + this.imageMarginRight, this.imageLayoutWidth);

        // Vertical counterpart: the height spec subtracts imageStacked and the width spec only
        // padding and margins. Example: 30 stacked plus a 24 px image with margins 2 and 2 gives
        // 58.
        int imageHeightMeasureSpec = ViewGroup.getChildMeasureSpec(heightMeasureSpec, this.getPaddingTop()
                + this.getPaddingBottom() + this.imageMarginTop + this.imageMarginBottom + imageStacked, this.imageLayoutHeight);

        //测量保存父组件给的图片宽高
        this.measureImage(imageWidthMeasureSpec, imageHeightMeasureSpec);
        return Math.max(imageStacked, imageStacked + this.imageHeight + this.imageMarginTop + this.imageMarginBottom);
    }

    /**
     * 手动设置image可见性
     * @param visibility
     */
    public void setImageVisibility(int visibility) {
        // Only the changed bits trigger a redraw or relayout, through invalidateChangedFlags.
        int oldVisibility = this.imageVisibility;
        this.imageVisibility = visibility;
        this.invalidateChangedFlags(this.imageVisibility, oldVisibility);
    }

    /**
     * 设置文字布局参数
     * @param textLayoutWidth
     * @param textLayoutHeight
     */
    public void setTextLayoutSize(int textLayoutWidth, int textLayoutHeight) {
        // Applied in the next measure; any width other than -2 also makes updateLayout rebuild the
        // layout in place instead of releasing it.
        this.textLayoutHeight = textLayoutHeight;
        this.textLayoutWidth = textLayoutWidth;
        this.requestLayout();
    }

    /**
     * Stores left, top, right and bottom edges, as setImageBounds does for the image.
     */
    void setTextBounds(int textCenterX, int textCenterY, int textWidth, int textHeight) {
        this.textLeft = textCenterX;
        this.textTop = textCenterY;
        this.textRight = textWidth;
        this.textBottom = textHeight;
    }

    @Override
    public void draw(Canvas canvas) {
        // With both flags false nothing is drawn, not even the background.
        if (this.themeManager.drawEnabled || this.drawingOnParent) {
            super.draw(canvas);
        }

    }

    @Override
    protected void drawableStateChanged() {
        // Text color is re-resolved only for a stateful color list; a stateful drawable gets the
        // new state and a redraw.
        super.drawableStateChanged();
        if (this.textColors != null && this.textColors.isStateful()) {
            this.updateTextColor();
        }

        Drawable drawable = this.drawable;
        if (drawable != null && drawable.isStateful()) {
            drawable.setState(this.getDrawableState());
            this.invalidate();
        }

    }

    /**
     * 纵向排列时测量文字，返回累加后的总高度
     */
    int measureTextVertical(int textStacked, int widthMeasureSpec, int heightMeasureSpec) {
        // Vertical counterpart of measureTextHorizontal: the height spec subtracts what is stacked
        // above, the width spec only padding and margins.
        int textWidthMeasureSpec = ViewGroup.getChildMeasureSpec(widthMeasureSpec, this.getPaddingLeft()
                + this.getPaddingRight() + this.textMarginLeft + this.textMarginRight, this.textLayoutWidth);

        int textHeightMeasureSpec = ViewGroup.getChildMeasureSpec(heightMeasureSpec, this.getPaddingTop()
                + this.getPaddingBottom() + this.textMarginTop + this.textMarginBottom + textStacked, this.textLayoutHeight);
        this.measureTextContent(textWidthMeasureSpec, textHeightMeasureSpec);
        return Math.max(textStacked, textHeight + textStacked + this.textMarginTop + this.textMarginBottom);
    }

    /**
     * 恢复初始化
     */
    @Override
    protected void resetState() {
        // Both helpers get Integer.MAX_VALUE as tint before super.resetState runs.
        this.drawableHelper.setTintColor(2147483647);
        this.textColorHelper.setTintColor(2147483647);
        super.resetState();
    }

    /**
     * 手动设置text可见性
     * @param visibility
     */
    public void setTextVisibility(int visibility) {
        int oldVisibility = this.textVisibility;
        this.textVisibility = visibility;
        // Same change rules as setImageVisibility.
        this.invalidateChangedFlags(this.textVisibility, oldVisibility);
    }

    /**
     * 重新设置最新text宽高参数,布局适配
     * @param widthMeasureSpec                      测量模式newWidth
     * @param heightMeasureSpec                     测量模式newHeight
     */
    void measureTextContent(int widthMeasureSpec, int heightMeasureSpec) {
        // Width first, then height. Width comes from the spec when exact, else from the natural
        // text width (reused layout width, boring metrics or desired width), capped for AT_MOST;
        // the layout is then built or adjusted to match that width and ellipsize width, and height
        // comes from the spec or from the layout capped at maxLines.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // With fixedWidth the existing layout is kept untouched and only its width is read; the
        // height is still measured below.
        if (this.fixedWidth && this.textLayout != null) {
            this.textWidth = this.textLayout.getWidth();
        } else {
            int textWidth = -1;
            boolean isCreatedPlaceHolderLayout = false;
            int width;
            if (widthMode == MeasureSpec.EXACTLY) {
                width = widthSize;
            } else {
                // The old layout's width is reused only without ellipsizing, because an ellipsized
                // layout shows less than the full text.
                if (this.textLayout != null && this.ellipsize == null) {
                    textWidth = computeTextWidth(this.textLayout);
                }

                // No reusable width: ask isBoring, keeping its metrics in cachedLayout for the
                // next call; null means the text needs a StaticLayout.
                if (textWidth < 0) {
                    this.measuredLayout = BoringLayout.isBoring(this.displayText, this.textPaint, TextDirectionHeuristics.FIRSTSTRONG_LTR, this.cachedLayout);
                    if (this.measuredLayout != null) {
                        this.cachedLayout = this.measuredLayout;
                    }
                } else {
                    // The reused width is kept, and placeholderLayout makes createLayout compute
                    // boring metrics itself.
                    isCreatedPlaceHolderLayout = true;
                    this.measuredLayout = placeholderLayout;
                }

                if (this.measuredLayout != null && this.measuredLayout != placeholderLayout) {
                    width = this.measuredLayout.width;
                } else {
                    // Non-boring or reused case: the desired width rounded up, unless
                    // computeTextWidth already gave one. Example: 87.2 becomes 88.
                    if (textWidth < 0) {
                        textWidth = (int) Math.ceil(Layout.getDesiredWidth(this.displayText, this.textPaint));
                    }
                    width = textWidth;
                }
            }
            // AT_MOST caps the natural width: text 150 wide under AT_MOST 100 gets width 100 and
            // wraps, or is ellipsized at 100 when maxLines is 1.
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(widthSize, width);
            }
            int layoutWidth;
            // A single line gets a huge layout width so it never wraps; width still goes along as
            // the ellipsize width, so truncation happens at the box edge.
            if (this.maxLines == 1) {
                layoutWidth = 1048576;
            } else {
                layoutWidth = width;
            }
            if (this.textLayout == null) {
                this.updateTextLayout(layoutWidth, this.measuredLayout, width);
            } else {
                // The layout is redone only when its width or ellipsize width differs from what is
                // needed now.
                boolean sizeChanged = this.textLayout.getWidth() != layoutWidth
                        || this.textLayout.getEllipsizedWidth() != width;
                // Widening in place is allowed only for a growing, non-ellipsized layout whose
                // line breaks cannot change: a one-line BoringLayout, or a layout whose width came
                // from hard line breaks that all fit.
                boolean setWidthNoLayout = this.ellipsize == null && layoutWidth > this.textLayout.getWidth()
                        && (this.textLayout instanceof BoringLayout
                        || isCreatedPlaceHolderLayout && textWidth >= 0 && textWidth <= layoutWidth);

                //视觉上不发生任何变化,不重置text
                if (sizeChanged) {
                    if (setWidthNoLayout) {
                        // increaseWidthTo widens the existing layout without running line breaking
                        // again.
                        this.textLayout.increaseWidthTo(layoutWidth);
                    } else {
                        this.updateTextLayout(layoutWidth, this.measuredLayout, width);
                    }
                }
            }
            // The text box takes the measured width, not the layout width, so the 1048576
            // single-line width never reaches layout or drawing.
            this.textWidth = width;
        }
        //测量文字高度
        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            // Layout height capped at maxLines and raised to the suggested minimum, then clamped
            // for AT_MOST.
            height = this.measureTextHeight();
            lastTextHeight = height;
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        // 重新设置textHeight
        this.textHeight = height;
    }

    /**
     * 横向排列时确定图片和文字的位置
     */
    void layoutContentHorizontal(int l, int t, int r, int b) {
        // Horizontal mirror of layoutContentVertical: the stack is placed along x by
        // layoutGravity, and each item along y by its own vertical gravity.
        int paddingTop = this.getPaddingTop();
        int height = b - t;
        int childBottom = height - this.getPaddingBottom();
        int contentHeight = height - paddingTop - this.getPaddingBottom();
        int horizontalGravity = this.layoutGravity & 8388615;
        int verticalGravity = this.layoutGravity & 112;
        int childLeft;
        // The raw values 1 and 5 center or right-align the stack; any other value starts at the
        // left padding. Example: width 300, stackedLength 120, paddingLeft 10 and value 1 give 10
        // + 90 = 100.
        switch (horizontalGravity) {
            case 1:
                childLeft = this.getPaddingLeft() + (r - l - this.stackedLength) / 2;// DrawableTextView Left X起始坐标
                break;
            case 5:
                childLeft = this.getPaddingLeft() + r - l - this.stackedLength;// DrawableTextView Right X起始坐标
                break;
            default:
                childLeft = this.getPaddingLeft();
                break;
        }
        // orientation为0时 drawable在前 text在后,否则 text在前 drawable在后
        if (this.orientation == 0) {// drawable - text
            if (this.imageVisibility != GONE) {
                int imageWidth = this.imageWidth;
                int imageHeight = this.imageHeight;
                int gravity = this.imageGravity;
                if (gravity < 0) {
                    gravity = verticalGravity;
                }

                int childTop;
                // Only the vertical bits count here: 16 centers the item in the content height,
                // nudged by top margin minus bottom margin, and 80 puts it on the bottom padding.
                // Example: content 80, image 24, paddingTop 6, margins 0 give 28 + 6 = 34.
                switch (gravity & 112) {
                    case 16:
                        childTop = (contentHeight - imageHeight) / 2 + paddingTop + this.imageMarginTop - this.imageMarginBottom;
                        break;
                    case 80:
                        childTop = childBottom - imageHeight - this.imageMarginBottom;
                        break;
                    default:
                        childTop = this.imageMarginTop + paddingTop;
                        break;
                }

                // childLeft moves past margins and width so the next item starts after this one.
                childLeft += this.imageMarginLeft;
                this.setImageBounds(childLeft, childTop, childLeft + imageWidth, childTop + imageHeight);
                childLeft += this.imageMarginRight + imageWidth;
            }

            if (this.textVisibility != GONE) {
                int textWidth = this.textWidth;
                int textHeight = this.textHeight;
                int gravity = this.textGravity;
                if (gravity < 0) {
                    gravity = verticalGravity;
                }

                int childTop;
                switch (gravity & 112) {
                    case 16:
                        childTop = (contentHeight - textHeight) / 2 + paddingTop + this.textMarginTop - this.textMarginBottom;
                        break;
                    case 80:
                        childTop = childBottom - textHeight - this.textMarginBottom;
                        break;
                    default:
                        childTop = this.textMarginTop + paddingTop;
                        break;
                }

                childLeft += this.textMarginLeft;
                this.setTextBounds(childLeft, childTop, childLeft + textWidth, childTop + textHeight);
                childLeft += this.textMarginRight + textWidth;
            }
        } else {// text - drawable
            // Text first for every orientation except 0; the image then follows to its right.
            if (this.textVisibility != GONE) {
                int textWidth = this.textWidth;
                int textHeight = this.textHeight;
                int gravity = this.textGravity;
                if (gravity < 0)
                    gravity = verticalGravity;

                int childTop;
                switch (gravity & 112) {
                    case 16:
                        childTop = (contentHeight - textHeight) / 2 + paddingTop + this.textMarginTop - this.textMarginBottom;
                        break;
                    case 80:
                        childTop = childBottom - textHeight - this.textMarginBottom;
                        break;
                    default:
                        childTop = this.textMarginTop + paddingTop;
                        break;
                }

                childLeft += this.textMarginLeft;
                this.setTextBounds(childLeft, childTop, childLeft + textWidth, childTop + textHeight);
                childLeft += this.textMarginRight + textWidth;
            }

            if (this.imageVisibility != GONE) {
                int imageWidth = this.imageWidth;
                int imageHeight = this.imageHeight;
                int gravity = this.imageGravity;
                if (gravity < 0) {
                    gravity = verticalGravity;
                }

                int childTop;
                switch (gravity & 112) {
                    case 16:
                        childTop = (contentHeight - imageHeight) / 2 + paddingTop + this.imageMarginTop - this.imageMarginBottom;
                        break;
                    case 80:
                        childTop = childBottom - imageHeight - this.imageMarginBottom;
                        break;
                    default:
                        childTop = this.imageMarginTop + paddingTop;
                        break;
                }

                childLeft += this.imageMarginLeft;
                this.setImageBounds(childLeft, childTop, childLeft + imageWidth, childTop + imageHeight);
                childLeft += this.imageMarginRight + imageWidth;
            }
        }

    }

    /**
     * 宽自适应
     * @param maxHeight
     */
    void remeasureChildrenForWidth(int maxHeight) {
        // Second pass once the view's width is final: items whose width is -1 are measured again
        // against that width so they fill it. The argument is the parent's height spec, and each
        // item's current height is passed as its child dimension, so heights are kept.
        int exactWidthMeasureSpec = MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(), 1073741824);

        // Items with a fixed or -2 width keep their first-pass size.
        if (this.imageVisibility != GONE && this.imageLayoutWidth == -1) {
            this.measureImage(ViewGroup.getChildMeasureSpec(exactWidthMeasureSpec,
                    this.getPaddingLeft() + this.getPaddingRight()
                            + this.imageMarginLeft + this.imageMarginRight, this.imageLayoutWidth),
                    ViewGroup.getChildMeasureSpec(maxHeight, this.getPaddingTop()
                            + this.getPaddingBottom() + this.imageMarginTop + this.imageMarginBottom, this.imageHeight));
        }

        if (this.textVisibility != GONE && this.textLayoutWidth == -1) {
            this.measureTextContent(ViewGroup.getChildMeasureSpec(exactWidthMeasureSpec,
                    this.getPaddingLeft() + this.getPaddingRight()
                            + this.textMarginLeft + this.textMarginRight, this.textLayoutWidth),
                    ViewGroup.getChildMeasureSpec(maxHeight, this.getPaddingTop()
                            + this.getPaddingBottom() + this.textMarginTop + this.textMarginBottom, this.textHeight));
        }

    }

    /**
     * 根据父容器给出的模式和尺寸确定图片大小
     */
    @SuppressLint({"NewApi"})
    void measureImage(int widthMeasureSpec, int heightMeasureSpec) {
        // No drawable measures 0 by 0. A side without a positive intrinsic size counts as 1 pixel,
        // so a wrap spec gives 1 while an exact spec gives the spec size. Example: intrinsic -1
        // with EXACTLY 48 gives 48, with AT_MOST 48 gives 1.
        int imageHeight = 1;
        int imageWidth;
        if (this.drawable == null) {
            this.drawableWidth = -1;// 图片无效宽
            this.drawableHeight = -1;// 图片无效高
            imageHeight = 0;
            imageWidth = 0;
        } else {
            imageWidth = this.drawableWidth;// 图片原始宽 , 图片原始高
            int drawableHeight = this.drawableHeight;
            if (imageWidth <= 0)
                imageWidth = 1;
            if (drawableHeight > 0)
                imageHeight = drawableHeight;
        }
        // 根据父窗口模式,尺寸设定图片大小
        this.imageWidth = mergeSizeWithState(imageWidth, widthMeasureSpec, 0) & 0xffffff;
        this.imageHeight = mergeSizeWithState(imageHeight, heightMeasureSpec, 0) & 0xffffff;
    }

    /**
     * 根据 scaleType 计算图片的绘制矩阵
     */
    void updateDrawableMatrix() {
        float dy = 0.0F;
        if (this.drawable != null && this.laidOut) {
            int intrinsicWidth = this.drawableWidth;
            int intrinsicHeight = this.drawableHeight;
            int originWidth = this.imageWidth;
            int originHeight = this.imageHeight;
            // fits is true when each intrinsic side is unknown or already equals the box, so no
            // scaling is needed.
            boolean fits = (intrinsicWidth < 0 || originWidth == intrinsicWidth)
                    && (intrinsicHeight < 0 || originHeight == intrinsicHeight);
            // FIT_XY and drawables without a positive intrinsic size skip the matrix and are
            // stretched to the box through their bounds in the final else.
            if (intrinsicWidth > 0 && intrinsicHeight > 0
                    && ImageScaleType.FIT_XY != this.scaleType) {
                this.drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
                // MATRIX is checked before fits, so the stored matrix applies even when sizes
                // match; an identity matrix is dropped to skip the concat.
                if (ImageScaleType.MATRIX == this.scaleType) {
                    //按照彼此Matrix坐标映射一致
                    if (this.scaleMatrix.isIdentity()) {
                        this.drawMatrix = null;
                    } else {
                        this.drawMatrix = this.scaleMatrix;
                    }
                } else if (fits) {
                    this.drawMatrix = null;
                } else if (ImageScaleType.CENTER == this.scaleType) {
                    //图片在imageView中心
                    this.drawMatrix = this.scaleMatrix;
                    // CENTER only moves, rounding the half-difference to whole pixels. Example:
                    // 20x20 in 48x48 shifts by 14 and 14; a larger drawable gets negative shifts
                    // and is clipped by drawImage.
                    this.drawMatrix.setTranslate((float) ((int) ((float) (originWidth - intrinsicWidth) * 0.5F + 0.5F)),
                            (float) ((int) ((float) (originHeight - intrinsicHeight) * 0.5F + 0.5F)));
                } else if (ImageScaleType.CENTER_CROP == this.scaleType) {
                    this.drawMatrix = this.scaleMatrix;
                    float scale;
                    float dx;
                    // Cross-multiplying compares aspect ratios without division: a relatively
                    // wider drawable scales to the box height and is centered horizontally,
                    // otherwise it scales to the width and is centered vertically. Example: 100x50
                    // into 40x40 gives scale 0.8, dx -20 and dy 0.
                    if (intrinsicWidth * originHeight > originWidth * intrinsicHeight) {
                        scale = (float) originHeight / (float) intrinsicHeight;
                        dx = ((float) originWidth - (float) intrinsicWidth * scale) * 0.5F;
                    } else {
                        scale = (float) originWidth / (float) intrinsicWidth;
                        dx = 0.0F;
                        dy = ((float) originHeight - (float) intrinsicHeight * scale) * 0.5F;
                    }

                    this.drawMatrix.setScale(scale, scale);
                    this.drawMatrix.postTranslate((float) ((int) (dx + 0.5F)), (float) ((int) (dy + 0.5F)));
                } else if (ImageScaleType.CENTER_INSIDE == this.scaleType) {
                    this.drawMatrix = this.scaleMatrix;
                    float scale;
                    // Never enlarges: the scale stays 1 when the drawable fits, else the smaller
                    // ratio. Example: 100x50 into 40x40 gives 0.4, a 40x20 result, dx 0 and dy 10.
                    if (intrinsicWidth <= originWidth && intrinsicHeight <= originHeight) {
                        scale = 1.0F;
                    } else {
                        scale = Math.min((float) originWidth / (float) intrinsicWidth, (float) originHeight / (float) intrinsicHeight);
                    }

                    float dx = (float) ((int) (((float) originWidth - (float) intrinsicWidth * scale) * 0.5F + 0.5F));
                    float offsetY = (float) ((int) (((float) originHeight - (float) intrinsicHeight * scale) * 0.5F + 0.5F));
                    this.drawMatrix.setScale(scale, scale);
                    this.drawMatrix.postTranslate(dx, offsetY);
                } else {
                    // FIT_START, FIT_CENTER and FIT_END map the intrinsic rectangle onto the box
                    // with the matching ScaleToFit mode.
                    this.srcRect.set(0.0F, 0.0F, (float) intrinsicWidth, (float) intrinsicHeight);
                    this.dstRect.set(0.0F, 0.0F, (float) originWidth, (float) originHeight);
                    this.drawMatrix = this.scaleMatrix;
                    this.drawMatrix.setRectToRect(this.srcRect, this.dstRect, scaleTypeToMatrix(this.scaleType));
                }
            } else {
                this.drawable.setBounds(0, 0, originWidth, originHeight);
                this.drawMatrix = null;
            }
        }

    }

    /**
     * 高自适应
     * @param widthMeasureSpec
     */
    void remeasureChildrenForHeight(int widthMeasureSpec) {
        // Second pass once the height is final: items with height -1 are measured again against
        // it, with their current widths as child dimensions. The argument is the parent's width
        // spec.
        int exactHeightMeasureSpec =
                MeasureSpec.makeMeasureSpec(this.getMeasuredHeight(), MeasureSpec.EXACTLY);
        if (this.imageVisibility != GONE && this.imageLayoutHeight == -1) {
            this.measureImage(ViewGroup.getChildMeasureSpec(widthMeasureSpec,
                    this.getPaddingLeft() + this.getPaddingRight()
                            + this.imageMarginLeft + this.imageMarginRight, this.imageWidth),
                    ViewGroup.getChildMeasureSpec(exactHeightMeasureSpec, this.getPaddingTop() + this.getPaddingBottom()
                            + this.imageMarginTop + this.imageMarginBottom, this.imageLayoutHeight));
        }

        if (this.textVisibility != GONE && this.textLayoutHeight == -1) {
            this.measureTextContent(ViewGroup.getChildMeasureSpec(widthMeasureSpec,
                    this.getPaddingLeft() + this.getPaddingRight()
                            + this.textMarginLeft + this.textMarginRight, this.textWidth), ViewGroup.getChildMeasureSpec(exactHeightMeasureSpec, this.getPaddingTop() + this.getPaddingBottom() + this.textMarginTop + this.textMarginBottom, this.textLayoutHeight));
        }

    }

    /**
     * 横向排列时的尺寸测量
     */
    @SuppressLint({"NewApi"})
    void measureSideBySide(int widthMeasureSpec, int heightMeasureSpec) {
        // Side-by-side measure: widths add up along x in stackedLength and heights take the
        // maximum. Items with height -1 under a non-exact height spec count only their margins in
        // alternativeMaxHeight, so the view's height follows the other items and those items are
        // stretched afterwards by remeasureChildrenForHeight.
        this.stackedLength = 0;
        int maxHeight = 0;
        int childState = 0;
        int alternativeMaxHeight = 0;
        boolean allMatchParent = true;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        this.exactlyMeasured = widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY
                && widthSize != 0 && heightSize != 0;
        //当view的高度基于图片和文字的高度时需要重新测量
        boolean remeasureHeight = false;

        // Orientation 0 measures the image first, so it gets the full width and the text gets what
        // is left; any other value measures the text first and favours it.
        if (this.orientation == 0) {
            if (this.imageVisibility != GONE) {
                this.stackedLength = this.measureImageHorizontal(this.stackedLength, widthMeasureSpec, heightMeasureSpec);
                boolean matchHeight = false;
                if (heightMode != MeasureSpec.EXACTLY && this.imageLayoutHeight == -1) {
                    remeasureHeight = true;
                    matchHeight = true;
                }
                int margins = this.imageMarginTop + this.imageMarginBottom;
                int childHeight = this.imageHeight + margins;
                maxHeight = Math.max(0, childHeight);
                childState = orFlags(0, this.packMeasuredState(this.imageWidth, this.imageHeight));
                allMatchParent = this.imageLayoutHeight == -1;
                alternativeMaxHeight = Math.max(0, matchHeight ? margins : childHeight);
            } else {
                allMatchParent = true;
                childState = 0;
                alternativeMaxHeight = 0;
                maxHeight = 0;
            }
            if (this.textVisibility != GONE) {
                this.stackedLength = this.measureTextHorizontal(this.stackedLength, widthMeasureSpec, heightMeasureSpec);
                boolean matchHeight;
                if (heightMode != MeasureSpec.EXACTLY && this.textLayoutHeight == -1) {
                    remeasureHeight = true;
                    matchHeight = true;
                } else {
                    matchHeight = false;
                }
                int margins = this.textMarginTop + this.textMarginBottom;
                int childHeight = this.textHeight + margins;
                maxHeight = Math.max(maxHeight, childHeight);
                childState = orFlags(childState, this.packMeasuredState(this.textWidth, this.textHeight));
                allMatchParent = allMatchParent && this.textLayoutHeight == -1;
                alternativeMaxHeight = Math.max(alternativeMaxHeight, matchHeight ? margins : childHeight);
            }
        } else {
            if (this.textVisibility != GONE) {
                this.stackedLength = this.measureTextHorizontal(this.stackedLength, widthMeasureSpec, heightMeasureSpec);
                boolean matchHeight = false;
                if (heightMode != MeasureSpec.EXACTLY && this.textLayoutHeight == -1) {
                    remeasureHeight = true;
                    matchHeight = true;
                }
                int margins = this.textMarginTop + this.textMarginBottom;
                int childHeight = this.textHeight + margins;
                maxHeight = Math.max(0, childHeight);
                childState = orFlags(0, this.packMeasuredState(this.textWidth, this.textHeight));
                allMatchParent = this.textLayoutHeight == -1;
                alternativeMaxHeight = Math.max(0, matchHeight ? margins : childHeight);
            }
            if (this.imageVisibility != GONE) {
                this.stackedLength = this.measureImageHorizontal(this.stackedLength, widthMeasureSpec, heightMeasureSpec);
                boolean matchHeight = false;
                if (heightMode != MeasureSpec.EXACTLY && this.imageLayoutHeight == -1) {
                    remeasureHeight = true;
                    matchHeight = true;
                }
                int margins = this.imageMarginTop + this.imageMarginBottom;
                int childHeight = this.imageHeight + margins;
                maxHeight = Math.max(maxHeight, childHeight);
                childState = orFlags(childState, this.packMeasuredState(this.imageWidth, this.imageHeight));
                allMatchParent = allMatchParent && this.imageLayoutHeight == -1;
                alternativeMaxHeight = Math.max(alternativeMaxHeight, matchHeight ? margins : childHeight);
            }
        }

        // Padding is added last, so stackedLength becomes the full width the items need, which
        // layoutContentHorizontal relies on. Example: items 72 wide and padding 8 and 8 give 88.
        this.stackedLength += this.getPaddingLeft() + this.getPaddingRight();
        int w = mergeSizeWithState(Math.max(this.stackedLength, this.getSuggestedMinimumWidth()), widthMeasureSpec, 0);
        int remainingWidth = (0xffffff & w) - this.stackedLength;
        // The alternative height applies when not every visible item is -1 tall and the height is
        // not exact. Example: a -1 image with no margins and a 40 px wrap-content text under
        // AT_MOST give 40; the image is then remeasured to 40 tall.
        int contentHeight = !allMatchParent && heightMode != MeasureSpec.EXACTLY ? alternativeMaxHeight : maxHeight;
        // Only the height receives the combined child state; the width is merged with no flags.
        this.setMeasuredDimension(w, mergeSizeWithState(Math.max(this.getPaddingTop() + this.getPaddingBottom() + contentHeight, this.getSuggestedMinimumHeight()), heightMeasureSpec, childState));
        //当view的大小基于图片大小和文字的大小的话，就重新计算大小
        if (remeasureHeight) {
            this.remeasureChildrenForHeight(widthMeasureSpec);
        }

    }

    void updateTextColor() {
        boolean newTextColor = false;
        // Resolved against the current drawable state with 0 as fallback; a redraw happens only
        // when the color actually changes. textColors must be set before this is called.
        int color = this.textColors.getColorForState(this.getDrawableState(), 0);
        if (color != this.currentTextColor) {
            this.currentTextColor = color;
            newTextColor = true;
        }

        if (newTextColor) {
            this.invalidate();
        }

    }

    /**
     * 设置图片和文字整体的对齐方式
     * @param layoutGravity
     */
    public void setLayoutGravity(int layoutGravity) {
        // Only positions change, so a layout pass is enough.
        this.layoutGravity = layoutGravity;
        this.requestLayout();
    }

    /**
     * 结合两个宽高
     * 尺寸标志下的32位int高度
     */
    public final int packMeasuredState(int width, int height) {
        // Keeps the top byte of width and moves height's state into the low part. Example: width
        // 0x01000050 and height 0x01000030 give 0x01000000 | 0x100 = 0x01000100.
        return ~0x00ffffff & width | ((height >> 16) & ~0x000000ff);
    }

    void updateLayout() {
        // A text width other than -2 is kept: the layout is rebuilt at its current width,
        // ellipsized at the box width, and a new measure is requested only when the height follows
        // the text and changed. With -2 the width itself may change, so the layout is dropped and
        // fully remeasured.
        if (this.textLayoutWidth != -2) {
            int oldHeight = this.textLayout.getHeight();

            // 按照现有宽度重新生成布局
            this.updateTextLayout(this.textLayout.getWidth(), placeholderLayout, this.textRight - this.textLeft);
            // A fixed pixel height never changes with the text, so a redraw is enough.
            if (this.textLayoutHeight != -2 && this.textLayoutHeight != -1) {
                this.invalidate();
            } else if (this.textLayout.getHeight() == oldHeight) {
                this.invalidate();
            } else {
                this.requestLayout();
                this.invalidate();
            }
        } else {
            this.releaseLayout();
            this.requestLayout();
            this.invalidate();
        }
    }

    public void setTextColor(int textColor) {
        // One color for every state, so state changes no longer alter it.
        this.textColors = ColorStateList.valueOf(textColor);
        this.updateTextColor();
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // The own drawable redraws the whole view; any other drawable, such as the background,
        // goes to super.
        if (who == this.drawable)
            this.invalidate();
        else
            super.invalidateDrawable(who);
    }

    @Override
    public SkinHelper getSkinHelper() {
        // The text color helper serves as this view's skin helper.
        return this.textColorHelper;
    }

    /**
     * 垂直方向尺寸测量
     */
    @SuppressLint({"NewApi"})
    void measureStacked(int widthMeasureSpec, int heightMeasureSpec) {
        // Stacked measure mirrors measureSideBySide with axes swapped: heights add up in
        // stackedLength, widths take the maximum, and items with width -1 under a non-exact width
        // spec are refitted by remeasureChildrenForWidth.
        this.stackedLength = 0;
        int maxWidth = 0;
        int childState = 0;
        int alternativeMaxWidth = 0;
        boolean allMatchParent = true;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        this.exactlyMeasured = widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY
                && widthSize != 0 && heightSize != 0;
        //当view的宽度基于图片和文字的宽度时需要重新测量
        boolean remeasureWidth = false;

        //判断orientation模式,为2时image在上,text在下
        if (this.orientation == 2) {
            // Orientation 2 measures the image first, so it gets the full height and the text gets
            // what remains; otherwise the text comes first.
            if (this.imageVisibility != GONE) {
                this.stackedLength = this.measureImageVertical(this.stackedLength, widthMeasureSpec, heightMeasureSpec);
                boolean matchWidth = false;
                if (widthMode != MeasureSpec.EXACTLY && this.imageLayoutWidth == -1) {
                    remeasureWidth = true;
                    matchWidth = true;
                }
                int margins = this.imageMarginLeft + this.imageMarginRight;
                int childWidth = this.imageWidth + margins;
                maxWidth = Math.max(0, childWidth);
                childState = orFlags(0, this.packMeasuredState(this.imageWidth, this.imageHeight));
                allMatchParent = this.imageLayoutWidth == -1;
                alternativeMaxWidth = Math.max(0, matchWidth ? margins : childWidth);
            } else {
                allMatchParent = true;
                childState = 0;
                alternativeMaxWidth = 0;
                maxWidth = 0;
            }

            if (this.textVisibility != GONE) {
                this.stackedLength = this.measureTextVertical(this.stackedLength, widthMeasureSpec, heightMeasureSpec);
                boolean matchWidth;
                if (widthMode != MeasureSpec.EXACTLY && this.textLayoutWidth == -1) {
                    remeasureWidth = true;
                    matchWidth = true;
                } else {
                    matchWidth = false;
                }
                int margins = this.textMarginLeft + this.textMarginRight;
                int childWidth = this.textWidth + margins;
                maxWidth = Math.max(maxWidth, childWidth);
                childState = orFlags(childState, this.packMeasuredState(this.textWidth, this.textHeight));
                allMatchParent = allMatchParent && this.textLayoutWidth == -1;
                alternativeMaxWidth = Math.max(alternativeMaxWidth, matchWidth ? margins : childWidth);
            }
        } else {
            if (this.textVisibility != GONE) {
                this.stackedLength = this.measureTextVertical(this.stackedLength, widthMeasureSpec, heightMeasureSpec);
                boolean matchWidth = false;
                if (widthMode != MeasureSpec.EXACTLY && this.textLayoutWidth == -1) {
                    remeasureWidth = true;
                    matchWidth = true;
                }
                int margins = this.textMarginLeft + this.textMarginRight;
                int childWidth = this.textWidth + margins;
                maxWidth = Math.max(0, childWidth);
                childState = orFlags(0, this.packMeasuredState(this.textWidth, this.textHeight));
                allMatchParent = this.textLayoutWidth == -1;
                alternativeMaxWidth = Math.max(0, matchWidth ? margins : childWidth);
            }

            if (this.imageVisibility != GONE) {
                this.stackedLength = this.measureImageVertical(this.stackedLength, widthMeasureSpec, heightMeasureSpec);
                boolean matchWidth = false;
                if (widthMode != MeasureSpec.EXACTLY && this.imageLayoutWidth == -1) {
                    remeasureWidth = true;
                    matchWidth = true;
                }
                int margins = this.imageMarginLeft + this.imageMarginRight;
                int childWidth = this.imageWidth + margins;
                maxWidth = Math.max(maxWidth, childWidth);
                childState = orFlags(childState, this.packMeasuredState(this.imageWidth, this.imageHeight));
                allMatchParent = allMatchParent && this.imageLayoutWidth == -1;
                alternativeMaxWidth = Math.max(alternativeMaxWidth, matchWidth ? margins : childWidth);
            }
        }

        this.stackedLength += this.getPaddingTop() + this.getPaddingBottom();
        // Height is resolved first because the stack runs along y; the width then uses the
        // alternative width unless every visible item is -1 wide or the width is exact.
        int h = mergeSizeWithState(Math.max(this.stackedLength, this.getSuggestedMinimumHeight()), heightMeasureSpec, 0);
        int remainingHeight = (0xffffff & h) - this.stackedLength;

        int contentWidth = !allMatchParent && widthMode != MeasureSpec.EXACTLY ? alternativeMaxWidth : maxWidth;

        //重置组件宽高
        this.setMeasuredDimension(mergeSizeWithState(Math.max(this.getPaddingLeft() + this.getPaddingRight() + contentWidth, this.getSuggestedMinimumWidth()), widthMeasureSpec, childState), h);

        // Runs after setMeasuredDimension because the refit reads getMeasuredWidth.
        if (remeasureWidth)
            this.remeasureChildrenForWidth(heightMeasureSpec);
    }

    @Override
    @SuppressLint({"NewApi"})
    public void jumpDrawablesToCurrentState() {
        Drawable drawable = this.getBackground();
        // jumpToCurrentState exists from API level 11; below that nothing happens.
        if (DeviceUtils.getSdkVersion() >= 11) {
            if (drawable != null) {
                drawable.jumpToCurrentState();
            }

            if (this.drawable != null)
                this.drawable.jumpToCurrentState();
        }

    }

    void releaseLayout() {
        //保存可复用的布局
        if (this.textLayout instanceof BoringLayout && this.ellipsizedLayout == null) {
            this.ellipsizedLayout = (BoringLayout) this.textLayout;
        }

        // Layout and metrics are both dropped, so the next build asks isBoring again with the
        // current text and paint.
        this.textLayout = null;
        this.cachedLayout = null;
    }

    Layout.Alignment resolveAlignment() {
        Layout.Alignment textAlignment;
        // 1 centers, 3 and 5 align left and right, 8388611 and 8388613 give ALIGN_NORMAL and
        // ALIGN_OPPOSITE, and anything else, including 0, is ALIGN_NORMAL.
        switch (this.gravity & 8388615) {
            case 1:
                textAlignment = Layout.Alignment.ALIGN_CENTER;
                break;
            case 3:
                textAlignment = Layout.Alignment.ALIGN_LEFT;
                break;
            case 5:
                textAlignment = Layout.Alignment.ALIGN_RIGHT;
                break;
            case 8388611:
                textAlignment = Layout.Alignment.ALIGN_NORMAL;
                break;
            case 8388613:
                textAlignment = Layout.Alignment.ALIGN_OPPOSITE;
                break;
            default:
                textAlignment = Layout.Alignment.ALIGN_NORMAL;
        }

        return textAlignment;
    }

    int measureTextHeight() {
        // Text height for measuring: the layout height up to maxLines, never below the suggested
        // minimum.
        return this.computeLayoutHeight(this.textLayout, true);
    }

    void ensureLayout() {
        // Rebuilds from the laid-out text box, passing placeholderLayout so createLayout checks
        // for boring text itself; a width below 1 becomes 0, and single-line text again gets the
        // 1048576 width.
        int layoutWidth = this.textRight - this.textLeft;
        if (layoutWidth < 1)
            layoutWidth = 0;
        this.updateTextLayout(this.maxLines == 1 ? 1048576 : layoutWidth, placeholderLayout, layoutWidth);
    }

    public int getTextDrawOffset() {
        int extrasHeight = 0;
        int textHeight = this.textHeight;
        // Non-zero only when the layout has more lines than maxLines; the first maxLines lines are
        // then placed in textHeight by vertical gravity: 48 gives 0, 80 the whole gap, others
        // half. Example: textHeight 100 and three lines ending at 60 give 40 for 80 and 20 when
        // centered.
        if (this.textLayout.getLineCount() > this.maxLines) {
            int height = textHeight - 0 - 0;
            int layoutHeight = this.textLayout.getLineTop(this.maxLines);
            if (layoutHeight < height) {
                int gravity = this.gravity & 112;
                if (gravity != 48) {
                    if (gravity == 80) {
                        extrasHeight = 0 + height - layoutHeight;
                    } else {
                        extrasHeight = 0 + (height - layoutHeight) / 2;
                    }
                }
            }
        }

        return extrasHeight;
    }

    @Override
    protected void onAttachedToWindow() {
        // The listener runs before super.onAttachedToWindow.
        if (this.themeManager.attachTrackingEnabled) {
            this.themeManager.attachListener.onViewAttached(this);
        }

        super.onAttachedToWindow();
    }

    @Override
    protected int[] onCreateDrawableState(int i) {
        int[] ints;
        if (this.singleLine) {
            ints = super.onCreateDrawableState(i);
        } else {
            // One extra slot is reserved because mergeDrawableStates writes the extra state into
            // free space at the end of the array.
            int[] drawableState = super.onCreateDrawableState(i + 1);
            mergeDrawableStates(drawableState, multilineStateSet);
            ints = drawableState;
        }

        return ints;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Mirror of attaching: the listener runs before super.
        if (this.themeManager.attachTrackingEnabled) {
            this.themeManager.attachListener.onViewDetached(this);
        }

        super.onDetachedFromWindow();
    }

    /**
     * 子组件绘制顺序
     * orientation 为 0 或 2 时先绘制图片再绘制文字，否则先绘制文字再绘制图片。
     */
    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // drawContent runs first so image and text paint over it; an item is drawn only when
            // its visibility is 0.
            this.drawContent(canvas);
            if (this.orientation == 2 || this.orientation == 0) {
                if (this.imageVisibility == 0)
                    this.drawImage(canvas);
                if (this.textVisibility == 0)
                    this.drawText(canvas);
            } else {
                if (this.textVisibility == 0)
                    this.drawText(canvas);
                if (this.imageVisibility == 0)
                    this.drawImage(canvas);
            }
        } catch (StackOverflowError error) {
            if (this.themeManager.attachListener != null) {
            }
        }

        // The overlay is drawn last, over image and text.
        this.themeManager.drawOverlay(canvas);

    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Accessibility gets the raw text, not displayText.
        event.getText().add(this.text);
        event.setContentDescription(this.text);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // Node text goes through populateNodeText, which holds the API-level check.
        this.populateNodeText(info);
    }

    /**
     * layoutDirection 由 orientation决定
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // l, t, r and b are the frame in the parent; the layout methods use only their
        // differences.
        if (this.layoutDirection == 0) {
            this.layoutContentVertical(l, t, r, b);
        } else {
            this.layoutContentHorizontal(l, t, r, b);
        }

        // laidOut is set before updateDrawableMatrix, which otherwise returns at once; the matrix
        // is rebuilt on every layout because the image box may have changed.
        this.laidOut = true;
        this.updateDrawableMatrix();
        // The listener runs last, with bounds and matrix final.
        if (this.layoutListener != null)
            this.layoutListener.onLayoutComplete();
    }

    /**
     * layoutDirection 由 orientation决定
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // layoutDirection 0 stacks vertically; any other value places the items side by side.
        if (this.layoutDirection == 0) {
            this.measureStacked(widthMeasureSpec, heightMeasureSpec);
        } else {
            this.measureSideBySide(widthMeasureSpec, heightMeasureSpec);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Uses the view's full height, not textHeight. Non-zero only beyond maxLines: 48 gives the
     * whole gap, 80 gives 0, others half. Example: a view 120 tall with three lines ending at 60
     * gives 60 for 48 and 30 when centered.
     */
    public int getTextOffsetInHeight() {
        int extrasHeight = 0;
        int textHeight = this.getHeight();
        if (this.textLayout.getLineCount() > this.maxLines) {
            int height = textHeight - 0 - 0;
            int layoutHeight = this.textLayout.getLineTop(this.maxLines);
            if (layoutHeight < height) {
                int gravity = this.gravity & 112;
                if (gravity == 48) {
                    extrasHeight = 0 + height - layoutHeight;
                } else if (gravity != 80) {
                    extrasHeight = 0 + (height - layoutHeight) / 2;
                }
            }
        }

        return extrasHeight;
    }

    public int getSelectionStartIndex() {
        // text is a String, not a Spanned, so Selection returns -1 for both ends.
        return Selection.getSelectionStart(this.getText());
    }

    public int getSelectionEndIndex() {
        return Selection.getSelectionEnd(this.getText());
    }

    public String getText() {
        // Raw text, not displayText.
        return this.text;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Pass-through; enabling does not touch the helpers.
        super.setEnabled(enabled);
    }

    @Override
    public void setPressed(boolean pressed) {
        if (this.drawableHelper != null) {
            // Helpers get the pressed flag first, then applyState pushes the drawable helper's
            // tint to both helpers and the view, and super runs last.
            this.drawableHelper.setPressedState(pressed);
        }

        if (this.textColorHelper != null) {
            this.textColorHelper.setPressedState(pressed);
        }

        this.applyState(this.drawableHelper.tintColor);
        super.setPressed(pressed);
    }

    @Override
    public void setSelected(boolean selected) {
        if (this.drawableHelper != null) {
            // selected goes into the same setPressedState, so being selected and being pressed
            // give the helpers the same state.
            this.drawableHelper.setPressedState(selected);
        }

        if (this.textColorHelper != null) {
            this.textColorHelper.setPressedState(selected);
        }

        this.applyState(this.drawableHelper.tintColor);
        super.setSelected(selected);
    }
}
