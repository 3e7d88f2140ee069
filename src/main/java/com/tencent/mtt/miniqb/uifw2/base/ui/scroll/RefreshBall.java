/*
 * Draws one dot of a three-dot refresh indicator as a filled circle whose height, transparency and
 * size are recomputed on every draw. While the list is pulled, updateOffset maps the pull distance
 * onto this dot's own slice of the header; when a fixed y is given, the pull is ignored. After
 * start, each draw derives alpha and scale from the time since start using the keyframe lists.
 * While running, each draw posts another invalidate, so drawing continues frame after frame until
 * stop.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.scroll;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.tencent.mtt.miniqb.uifw2.base.resource.DimenUtils;
import android.view.animation.DecelerateInterpolator;

public class RefreshBall {
    private float alpha;
    private Interpolator startInterpolator;
    private long startTime;
    private long phaseDuration = 0;
    private float[] alphaKeyframes = null;
    private float baseOffset = 0.0f;
    private int baseColor = 0;
    private Handler handler = null;
    /**
     * Staggers the dots: 0, 240 and 480 ms for indexes 0 to 2, set in the constructor.
     */
    private int startDelay = 0;
    /**
     * Pull distances between minOffset and maxOffset move this dot from baseOffset to endOffset.
     */
    private int maxOffset = 0;
    private int index = 0;
    private boolean running = false;
    private int minOffset = 0;
    private int centerX = 0;
    private float scale;
    public static final int ballRadius = DimenUtils.dpToPx(3.0f);
    private Paint paint = null;
    private float offset;
    private static final int initialOffset = -DimenUtils.dpToPx(40.0f);
    private static final int endOffset = -ScrollHelper.ICON_SIZE;
    private float radius;
    private RefreshCallback invalidator = null;
    private int color = 0;
    private Interpolator loopInterpolator = null;
    private long cycleDuration = 0;
    private float[] scaleKeyframes = null;

    public RefreshBall(RefreshCallback invalidator, int index) {
        this.startTime = -1L;
        this.invalidator = invalidator;
        this.index = index;
        // Dots sit ICON_MARGIN apart, the first one a radius in from the left.
        this.centerX = this.ballRadius + (ScrollHelper.ICON_MARGIN * index);
        if (this.paint == null) {
            this.paint = new Paint();
            this.paint.setAntiAlias(true);
            this.paint.setDither(true);
        }
        reset();
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    return;
                }
                if (msg.what == 0) {
                    RefreshBall.this.running = false;
                    RefreshBall.this.startTime = -1L;
                    RefreshBall.this.invalidator.postInvalidate();
                }
            }
        };
        this.startInterpolator = new LinearInterpolator();
        this.loopInterpolator = new DecelerateInterpolator(2);
        this.phaseDuration = 800L;
        this.cycleDuration = 800L;
        this.alphaKeyframes = new float[]{0.2f, 1.0f, 0.2f};
        this.scaleKeyframes = new float[]{1.0f, 1.8f, 1.0f};
        this.startDelay = index * 240;
        // initialOffset is -40 dp, so dot 0 rests at -16 dp, dot 1 at -24 dp and dot 2 at -32 dp.
        this.baseOffset = this.initialOffset + ((3 - index) * DimenUtils.dpToPx(8.0f));
        this.offset = this.baseOffset;
        int distance = Math.abs(this.endOffset);
        if (index == 0) {
            this.minOffset = 0;
        } else {
            // With s = (HEADER_HEIGHT - ICON_SIZE) / 2 and d = ICON_SIZE, dot 0 moves over pulls 0
            // to d, dot 1 over d to d + s and dot 2 over d + s to d + 2s, so each dot takes over
            // where the previous one finished.
            this.minOffset = ((((ScrollHelper.HEADER_HEIGHT - distance) / 2) * (index - 1)) + distance) - 0;
        }
        this.maxOffset = ((((ScrollHelper.HEADER_HEIGHT - distance) / 2) * index) + distance) - 0;
    }

    /**
     * setColor calls this so that a new colour is applied at full alpha and normal size.
     */
    public void reset() {
        setOffset(this.initialOffset);
        setAlpha(1.0f);
        setScale(1.0f);
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    public void setColor(int color) {
        this.baseColor = color;
        reset();
    }

    /**
     * forceY equal to Integer.MAX_VALUE means follow the pull, with y set to this.offset minus the
     * offset argument; any other value pins y there.
     */
    public void draw(Canvas canvas, int offset, int forceY, int relativeX) {
        boolean fixed = forceY != Integer.MAX_VALUE;
        if (!fixed) {
            updateOffset(offset);
        }
        updateKeyframes(System.currentTimeMillis());
        canvas.save();
        this.paint.setColor(this.color);
        canvas.drawCircle(this.centerX + relativeX, fixed ? forceY : this.offset - offset, this.radius, this.paint);
        canvas.restore();
        // Reposting while running keeps the animation going; once stop sets startTime to -1, the
        // loop ends after this frame.
        if (this.running && this.startTime != -1) {
            this.invalidator.postInvalidate();
        }
    }

    // Walks the keyframe lists by the interpolated distance travelled since the start.
    private void updateKeyframes(long time) {
        if (this.startTime == -1) {
            return;
        }
        int scaleFrom = 0;
        int alphaKeyframeCount = this.alphaKeyframes.length;
        int scaleKeyframeCount = this.scaleKeyframes.length;
        // Each range is the total path length of its list, the sum of absolute steps: both 0.2, 1,
        // 0.2 and 1, 1.8, 1 give 1.6.
        float alphaRange = 0.0f;
        int alphaSumTo = 1;
        int alphaSumFrom = 0;
        while (alphaSumFrom < alphaKeyframeCount && alphaSumTo < alphaKeyframeCount) {
            alphaRange += Math.abs(this.alphaKeyframes[alphaSumFrom] - this.alphaKeyframes[alphaSumTo]);
            alphaSumFrom++;
            alphaSumTo++;
        }
        float scaleRange = 0.0f;
        int scaleSumTo = 1;
        int scaleSumFrom = 0;
        while (scaleSumFrom < scaleKeyframeCount && scaleSumTo < scaleKeyframeCount) {
            scaleRange += Math.abs(this.scaleKeyframes[scaleSumFrom] - this.scaleKeyframes[scaleSumTo]);
            scaleSumFrom++;
            scaleSumTo++;
        }
        float alphaFraction = 0.0f;
        if (this.phaseDuration != 0) {
            // Before this dot's delay has passed, the difference is negative, Java's % keeps the
            // sign, and the negative fraction skips the update below. At 200 ms the fraction is
            // 0.25 and travel 0.4 falls inside the first 0.8 step, so alpha is 0.2 + 0.4 = 0.6; at
            // 600 ms travel 1.2 passes that step and alpha is 1 - 0.4 = 0.6.
            long alphaLoopTime = (time - (this.startTime + this.startDelay)) % this.phaseDuration;
            alphaFraction = (float) alphaLoopTime / this.phaseDuration;
        }
        if (alphaFraction >= 0.0f && alphaFraction < 1.0f) {
            float alphaTravel = this.startInterpolator.getInterpolation(alphaFraction) * alphaRange;
            int alphaTo = 1;
            int alphaFrom = 0;
            while (true) {
                if (alphaFrom >= alphaKeyframeCount || alphaTo >= alphaKeyframeCount) {
                    break;
                }
                float alphaStep = Math.abs(this.alphaKeyframes[alphaFrom] - this.alphaKeyframes[alphaTo]);
                // Strictly greater moves on, so travel equal to a step lands on that step's end
                // value within the current segment.
                if (alphaTravel > alphaStep) {
                    alphaTravel -= alphaStep;
                    alphaFrom++;
                    alphaTo++;
                } else {
                    setAlpha(this.alphaKeyframes[alphaFrom] + (alphaTravel * (this.alphaKeyframes[alphaFrom] > this.alphaKeyframes[alphaTo] ? -1 : 1)));
                    break;
                }
            }
        }
        float scaleFraction = 0.0f;
        if (this.cycleDuration != 0) {
            long scaleLoopTime = (time - (this.startTime + this.startDelay)) % this.cycleDuration;
            scaleFraction = (float) scaleLoopTime / this.cycleDuration;
        }
        if (scaleFraction >= 0.0f && scaleFraction < 1.0f) {
            // DecelerateInterpolator(2) gives 1 - (1 - f)^4, so travel reaches 0.8 and the 1.8
            // peak about 16% into the cycle, and the rest of the cycle eases back toward 1.
            float scaleTravel = this.loopInterpolator.getInterpolation(scaleFraction) * scaleRange;
            int scaleTo = 1;
            while (true) {
                if (scaleFrom >= scaleKeyframeCount || scaleTo >= scaleKeyframeCount) {
                    return;
                }
                float scaleStep = Math.abs(this.scaleKeyframes[scaleFrom] - this.scaleKeyframes[scaleTo]);
                if (scaleTravel > scaleStep) {
                    scaleTravel -= scaleStep;
                    scaleFrom++;
                    scaleTo++;
                } else {
                    setScale(this.scaleKeyframes[scaleFrom] + (scaleTravel * (this.scaleKeyframes[scaleFrom] > this.scaleKeyframes[scaleTo] ? -1 : 1)));
                    return;
                }
            }
        }
    }

    /**
     * Returns the dot to full alpha and size; startTime -1 turns updateKeyframes into a no-op and
     * stops draw from reposting.
     */
    public void stop() {
        setAlpha(1.0f);
        setScale(1.0f);
        this.running = false;
        this.startTime = -1L;
        this.invalidator.postInvalidate();
    }

    /**
     * Scales only the base colour's alpha channel: a base alpha of 255 at 0.2 gives 51, while red,
     * green and blue are kept.
     */
    public void setAlpha(float alpha) {
        this.alpha = alpha;
        this.color = Color.argb((int) (Color.alpha(this.baseColor) * alpha), Color.red(this.baseColor), Color.green(this.baseColor), Color.blue(this.baseColor));
    }

    /**
     * Radius is 3 dp times scale, up to 5.4 dp at the 1.8 keyframe.
     */
    public void setScale(float scale) {
        this.scale = scale;
        this.radius = this.ballRadius * scale;
    }

    /**
     * The offset argument is negative when pulled, so -offset is the pull distance. Outside the
     * range the dot is clamped to baseOffset or endOffset; inside it moves linearly, so with
     * minOffset 0 and maxOffset 100 a pull of 25 puts it a quarter of the way.
     */
    public void updateOffset(int offset) {
        if (-offset <= this.minOffset || -offset >= this.maxOffset) {
            this.offset = -offset <= this.minOffset ? this.baseOffset : this.endOffset;
        } else {
            float factor = (-offset) - this.minOffset;
            float base = factor / (this.maxOffset - this.minOffset);
            this.offset = this.baseOffset + (this.endOffset - this.baseOffset) * base;
        }
    }

    /**
     * The invalidate triggers the first draw, which keeps reposting while running.
     */
    public void start() {
        this.running = true;
        this.startTime = System.currentTimeMillis();
        this.invalidator.postInvalidate();
    }
}
