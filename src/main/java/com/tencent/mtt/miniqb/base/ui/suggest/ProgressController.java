/*
 * Animates a page-loading progress bar. Each advance() call moves an internal percentage by the
 * elapsed time multiplied by a per-phase speed, then derives the bar width from maxValue. It
 * reschedules itself every FRAME_DELAY_MS on the main looper until idle phase 6 is reached.
 * setState and update route callers into the phase-changing methods, which reset speed and
 * timestamps before calling advance(). Two LoadTimeEstimator singletons turn recent load durations
 * into phase durations: startAnimation and startFastPhase read them, while startFastPhase and
 * startSlowPhase record samples. The view reads getWidth, getAlpha and getDisplayValue when
 * invalidate() makes it redraw.
 */
package com.tencent.mtt.miniqb.base.ui.suggest;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.evlabex.tencent.common.http.Apn;

public class ProgressController {

    /**
     * Time of the last startAnimation; advance() measures the secondary-progress increment from
     * here, not from the previous step.
     */
    private long            startTime         = 0;

    /**
     * Time of the previous step; each moving phase advances progress by the clamped time since
     * this.
     */
    private long            lastUpdateTime    = 0;

    /**
     * Percent per millisecond added to secondaryProgress; set to 100/6000 on start and tripled
     * when the slow phase begins.
     */
    private float           progressStep;

    /**
     * Second value shown through getDisplayValue; starts at -10 and is pulled back whenever it
     * runs more than 10 points ahead of progress.
     */
    private float           secondaryProgress   = 0.0f;

    /**
     * secondaryProgress scaled as secondaryProgress * maxValue / 100, truncated to int by
     * getDisplayValue.
     */
    private float           displayValue           = 0.0f;

    /**
     * Milliseconds between scheduled advance() calls.
     */
    public static int FRAME_DELAY_MS = 20;

    // the internal progress of loading
    private float           progress          = 0.0f;
    /**
     * Bar width in the units of maxValue, recomputed from progress on every moving step.
     */
    private float           width = 0f;
    /**
     * Percentage from 0 to 100 that drives the width in completion phase 8; update() sets it while
     * animating.
     */
    private int             stepCount      = 0;
    /**
     * Percent per millisecond for the current phase.
     */
    private float           progressSpeed;

    /**
     * Alpha units lost per millisecond during fade phase 5.
     */
    private float           fadeRate;

    private Handler         handler           = new AnimationHandler();

    /**
     * Last requested state: -1 before any request, 0 paused, 1 resumed, 2 fast, 3 complete.
     */
    private byte            state             = -1;

    // current animation phase, 6 means idle
    private byte            phase             = 6;

    private LoadProgressBar view;

    private float           baseWidth         = 0;

    /**
     * Width captured when phase 7 hands over to phase 8, so the completion fill grows from where
     * the bar stood.
     */
    private float           savedWidth        = 0;
    private boolean         paused            = false;
    private int             startValue        = 0;


    /**
     * Keeps the last three load durations for one estimator and turns them into the next phase
     * duration. A result of 0 from computeTimeout means there is no estimate, and callers then
     * fall back to getTimeout.
     */
    private static class LoadTimeEstimator{

        private static LoadTimeEstimator mWifiTimeEstimator  = null;
        private static LoadTimeEstimator mMobileTimeEstimator  = null;

        // network class seen by the last computeTimeout()
        private int networkType = 0;

        /**
         * Kind passed to the constructor: 0 selects 9000/1800 ms defaults, any other value
         * 6000/1200 ms.
         */
        private int networkKind = 0;

        private int wifiTimeout = 9000;

        private int mobileTimeout = 1800;

        /**
         * 各种网络状态下，记录一组最近的网站平均时间
         */
        private static final int sampleSize = 3;
        /**
         * Ring buffer of padded durations in milliseconds; 0 marks an empty slot.
         */
        private int[] samples = new int[sampleSize];
        private int sampleIdx = 0;

        private long lastRecordTime = 0; //最近一次开始记录的起始时间

        // get data
        public static LoadTimeEstimator getInstance(int networdType) {
            // Created lazily: 0 returns the first estimator, and every other value shares the
            // second.
            if (networdType == 0) {
                if (mWifiTimeEstimator == null) {
                    mWifiTimeEstimator = new LoadTimeEstimator(0);
                }
                return mWifiTimeEstimator;
            } else {
                if (mMobileTimeEstimator == null) {
                    mMobileTimeEstimator = new LoadTimeEstimator(1);
                }
                return mMobileTimeEstimator;
            }
        }

        private LoadTimeEstimator(int networkType) {
            this.networkType = 0;
            this.networkKind = networkType;
            if(this.networkKind == 0){
                this.wifiTimeout = 9000;
                this.mobileTimeout = 1800;
            } else {
                this.wifiTimeout = 6000;
                this.mobileTimeout = 1200;
            }

            lastRecordTime = 0;
            sampleIdx = 0;
            samples = new int[sampleSize];
            for (int i = 0; i < sampleSize; i++) {
                samples[i] = 0;
            }
        }

        /**
         * Averages only non-zero slots so a partly filled buffer is not dragged down. For example,
         * {3000, 0, 2400} gives 5400 / 2 = 2700, and an empty buffer gives 0.
         */
        private int averageSample() {

            int cnt = 0;
            int sum = 0;

            for (int i = 0; i < sampleSize; i++) {
                if (samples[i] > 0) {
                    cnt ++;
                    sum += samples[i];
                }
            }
            if(cnt > 0){
                return sum / cnt;
            }
            return 0;
        }

        /**
         * Emptied on a network change so durations from one network class are not averaged into
         * another.
         */
        private void clearSamples() {
            for (int i = 0; i < sampleSize; i++) {
                samples[i] = 0;
            }
            sampleIdx = 0;
        }

        /**
         * Returns wifiTimeout only when the last computeTimeout stored networkType 1.
         */
        public int getTimeout(){
            if(1 == networkType){
                return wifiTimeout;
            }
            return mobileTimeout;
        }

        /**
         * Opens a timing window for recordSample and returns the expected duration. The first
         * call, or a change of network class, returns the fixed default and clears the samples.
         * Otherwise it returns the average of the stored samples, which is 0 when none exist.
         */
        int computeTimeout() {
            int result = 0;
            lastRecordTime = System.currentTimeMillis();
            int newNetworkType = Apn.is2gNow() ? 1 : 2;
            boolean isNetworkTypeChanged = networkType != newNetworkType;
            networkType = newNetworkType;
            if (isNetworkTypeChanged) {
                result = (networkType == 1) ? wifiTimeout : mobileTimeout;
                clearSamples();
            } else {
                //使用平均值, 0表示未取值
                result =  averageSample();
                if (result <= 0){
                    result = 0;
                }
            }
            return result;
        }

        /**
         * 记录一个样本。对再最近时间内完成，作为样本
         */
        void recordSample() {
            int averageSample = (int)(System.currentTimeMillis() - lastRecordTime);
            int sample = averageSample();
            int keyValue = (1 == networkType) ? wifiTimeout :mobileTimeout;

            // Outlier cap: three times the current average, or three times the default when no
            // samples exist.
            int maxValeForSample  = (sample == 0) ? (keyValue*3) : (sample * 3);
            // Windows of 100 ms or less are dropped. Example: 2500 ms with an empty buffer and an
            // 1800 ms default stays under the 5400 cap, so 2500 * 1.2 = 3000 is stored.
            if (averageSample > 100) {
                if (averageSample > maxValeForSample) {
                    averageSample = maxValeForSample;
                }
                averageSample = (int) (averageSample * 1.2f);
                samples[sampleIdx] = averageSample;
                sampleIdx = (sampleIdx + 1) % sampleSize;
            }
        }
    }

    private class AnimationHandler extends Handler
    {

        public AnimationHandler()
        {
            // Bound to the main looper so advance() and view.invalidate() run on the UI thread,
            // whichever thread posts.
            super(Looper.getMainLooper());
        }

        @Override public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_STEP_PROGRESS:
                    advance();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Percentage that ends initial phase 0.
     */
    private float           fastTargetValue   = 20.0f;

    /**
     * Divisor applied to the speed when phase 0 gives way to phase 1.
     */
    private int             speedupFactor     = 5;

    // the target progress at which it changes to fast mode
    private float           fastTarget        = 80.0f;

    // the factor controlling speed in fast mode
    private int             slowmoFactor      = 20;

    /**
     * Ceiling at which phases 1 and 3 stop and hand over to hold phase 4.
     */
    private int             finishTarget      = 98;

    /**
     * Width at 100 percent; all widths and displayValue scale against it.
     */
    private int             maxValue          = 0;

    // alpha of the progress bar, is adjusted while disappearing
    // after loading is complete.
    private int             alpha               = 255;

    /**
     * Length of the current phase in milliseconds; stays 2000 until an estimator supplies a
     * positive value.
     */
    private int             durationMs           = 2000;

    private final int MSG_STEP_PROGRESS = 100;

    public int getDisplayValue() {
        return (int)displayValue;
    }

    // ///////////////////////////////////////////////////////////////////////
    // public interface
    // ///////////////////////////////////////////////////////////////////////

    public void setState(byte state) {
        // 0 pauses, 1 resumes, 2 starts the fast phase, 3 shows completion and 4 resets; other
        // values are ignored.
        switch (state)
        {
            case 0:
                pauseAnimation();
                break;
            case 1:
                resumeAnimation();
                break;
            case 2:
                startFastPhase();
                break;
            case 3:
                showComplete();
                break;
            case 4:
                resetAnimation();
                break;
            default:
                break;
        }
    }

    public void setMaxValue (int maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * Without animation, progress of 100 or more resumes (state 1) and then takes one step. With
     * animation, 0 enters completion, 100 or more resets, and any value in between is stored in
     * stepCount to drive the phase 8 fill.
     */
    public void update(int progress, boolean animation) {
        if (!animation) {
            if (progress >= 100) {
                setState((byte) 1);
                advance();
            }
        }
        else {
            if (progress == 0)
                setState((byte) 3);
            else if (progress >= 100)
                setState((byte) 4);
            else
                setStepCount(progress);
        }
    }

    public void setView(LoadProgressBar view) {
        this.view = view;
    }

    public byte getPhase() {
        return phase;
    }

    public void setStepCount(int step) {
        stepCount = step;
    }


    public float getWidth() {
        return width;
    }

    public int getAlpha() {
        return alpha;
    }

    public byte getState() {
        return state;
    }

    // ///////////////////////////////////////////////////////////////////////
    // animation actions
    // ///////////////////////////////////////////////////////////////////////

    public void startAnimation() {
        // A 0 from computeTimeout keeps the previous durationMs.
        int newDuration = LoadTimeEstimator.getInstance(0).computeTimeout();
        if(newDuration > 0){
            durationMs = newDuration;
        }
        if (durationMs <= 0) {
            durationMs = LoadTimeEstimator.getInstance(0).getTimeout();
        }

        if (phase != 7 || phase != 8 || phase != 9) {
            // Speed that reaches fastTargetValue in durationMs: 20 / 2000 = 0.01 percent per ms,
            // so phase 0 lasts about 2 s.
            progressSpeed = (fastTargetValue) / durationMs;
            secondaryProgress = -10;
            progressStep = 100f / (60 * 100);
            progress      = startValue;
            phase = 0;
            width = baseWidth;
            alpha = 255;
            startTime = System.currentTimeMillis();
            lastUpdateTime = System.currentTimeMillis();

            if (view != null)
                view.setVisibility(View.VISIBLE);
            // This first advance() also schedules every later step.
            advance();
        }
    }

    public void startFastPhase() {
        // Closes the timing window opened by startAnimation; the second estimator then supplies
        // this phase's duration.
        LoadTimeEstimator.getInstance(0).recordSample();
        int newDuration = LoadTimeEstimator.getInstance(1).computeTimeout();
        if(newDuration > 0){
            durationMs = newDuration;
        }
        if (durationMs <= 0) {
            durationMs = LoadTimeEstimator.getInstance(1).getTimeout();
        }
        float timePeriodMs = durationMs;
        // Covers 20 to 80 percent in durationMs; at 1800 ms that is 60 / 1800 ≈ 0.033 percent per
        // ms.
        progressSpeed = (fastTarget - fastTargetValue) / timePeriodMs;

        lastUpdateTime = System.currentTimeMillis();
        phase = 2;
        state = 2;

        advance();
    }

    public void showComplete() {
        state = 3;
        // On its next step, phase 7 snapshots the width and switches to phase 8, where stepCount
        // fills the rest.
        phase = 7;

        alpha = 255;
        lastUpdateTime = System.currentTimeMillis();

        advance();
    }

    public void resetAnimation() {
        stepCount = 0;
        resetToStart();
        advance();
    }

    public void pauseAnimation() {
        // Only the first pause restarts the animation; repeated pauses leave it running.
        if (state != 0) {
            state = 0;
            startAnimation();
        }
    }

    public void resumeAnimation() {
        // Coming from a pause or the fast phase enters the fading slow phase; state 1 is stored
        // afterwards in every case.
        if (state == 0 || state == 2)
            startSlowPhase();
        state = 1;
    }

    public void startSlowPhase() {
        LoadTimeEstimator.getInstance(1).recordSample();
        lastUpdateTime = System.currentTimeMillis();

        phase = 5;
        progressSpeed = 0.13333334f;
        progressStep *= 3;

        // At or below 60 percent, speed grows with the distance to 60. At 40 percent it is (40 +
        // 20 * 0.5) / 300 ≈ 0.167 per ms, and alpha falls 0.8167 per ms, vanishing in about 312
        // ms. Above 60 percent, fadeRate brings alpha to about 10 as progress reaches 100: at 80
        // percent, 245 * 0.1333 / 20 ≈ 1.63 per ms.
        if (progress <= 60) {
            progressSpeed =  (40 + (60 - progress)* 0.5f)/ 300.0f;
            fadeRate = 0.81666666f;
        }
        else {
            fadeRate = 245.0f * progressSpeed / (100 - progress);
        }

        advance();
    }

    // return to the idle phase at the start value
    public void resetToStart() {
        // Phase 6 makes advance() stop posting steps; the bar keeps its last width until it is
        // started again.
        phase = 6;
        progress = startValue;
        baseWidth = (int)(progress * maxValue / 100f);
        alpha = 255;
        lastUpdateTime = System.currentTimeMillis();
    }

    // ///////////////////////////////////////////////////////////////////////
    // internal methods
    // ///////////////////////////////////////////////////////////////////////

    protected void advance() {
        // Phases: 0 initial climb, 1 slow climb, 2 fast climb, 3 slowed after fast, 4 hold, 5
        // fade-out, 7 and 8 completion fill, 6 idle. In phase 6 only the view is invalidated.
        if (phase != 6) {
            long currentTime = System.currentTimeMillis();

            // Reaching 100 ends the run; resetToStart sets phase 6, so the step posted below finds
            // nothing to do.
            if (progress >= 100) {
                resetToStart();
            }
            else {
                switch (phase) {
                    case 7:
                        phase = 8;
                        stepCount = 0;
                        savedWidth = width;
                        break;

                    case 8:
                        // Fills the gap to maxValue by stepCount percent. For example, savedWidth
                        // 300, maxValue 1000 and stepCount 50 give 300 + 700 * 50 / 100 = 650.
                        width = savedWidth + (maxValue - savedWidth) * stepCount / 100;
                        break;

                    case 4:
                        width = (maxValue * progress) / 100f;
                        break;

                    case 0:
                        // Elapsed time is clamped to 30 ms so a delayed frame cannot make the bar
                        // jump.
                        progress = progress + clampElapsed(currentTime - lastUpdateTime) * progressSpeed;
                        lastUpdateTime = currentTime;
                        // have reached fast target
                        if (progress >= fastTargetValue) {
                            lastUpdateTime = currentTime;
                            phase = 1;
                            // At 0.01 per ms this becomes 0.002, so 20 to 98 percent then takes
                            // about 39 s.
                            progressSpeed /= speedupFactor; // slow speed
                        }
                        width = (maxValue * progress) / 100;
                        break;

                    case 1:
                        progress = progress + clampElapsed(currentTime - lastUpdateTime)
                                * progressSpeed;
                        lastUpdateTime = currentTime;
                        // near to 100%
                        if (progress >= finishTarget) {
                            lastUpdateTime = currentTime;
                            phase = 4;
                            // Pinned so phase 4 holds at exactly finishTarget.
                            progress = finishTarget;
                            progressSpeed = 0;
                        }
                        width = (maxValue * progress) / 100;

                        break;

                    case 2:
                        progress = progress + clampElapsed(currentTime - lastUpdateTime)
                                * progressSpeed;
                        lastUpdateTime = currentTime;

                        if (progress >= fastTarget) {
                            lastUpdateTime = currentTime;
                            phase = 3;
                            // slow again
                            progressSpeed /= slowmoFactor;
                        }
                        width = (maxValue * progress) / 100;
                        break;

                    case 3:
                        progress = progress + clampElapsed(currentTime - lastUpdateTime)
                                * progressSpeed;
                        lastUpdateTime = currentTime;
                        if (progress >= finishTarget) {
                            lastUpdateTime = currentTime;
                            phase = 4;
                            progressSpeed = 0;
                        }
                        width = (maxValue * progress) / 100;
                        break;

                    case 5: {
                        long elapsed = clampElapsed(currentTime - lastUpdateTime);
                        progress = progress + elapsed * progressSpeed;
                        lastUpdateTime = currentTime;
                        width = (maxValue * progress) / 100;

                        if (paused) {
                            if (width >= maxValue) {
                                width = maxValue;
                            }
                        }
                        else {
                            // Alpha falls with elapsed time; once it reaches zero the controller
                            // goes idle with alpha 0.
                            alpha -= (int) (elapsed * fadeRate);
                            if (alpha <= 0) {
                                resetToStart();
                                alpha = 0;
                            }
                        }
                        break;
                    }

                    default:
                        break;
                }
            }

            // Measured from startTime, so after the first 30 ms every step adds 30 * progressStep,
            // which is 0.5 percent before the slow phase triples it.
            long delta = clampElapsed(currentTime - startTime);
            secondaryProgress = secondaryProgress + delta * progressStep;

            displayValue = secondaryProgress * maxValue / 100f;

            // Once it is 10 points past progress, it restarts 60 points behind.
            if (secondaryProgress > progress + 10)
                secondaryProgress = progress + -60;

            // Removing first keeps at most one step queued, even when advance() is also called
            // directly.
            handler.removeMessages(MSG_STEP_PROGRESS);
            handler.sendEmptyMessageDelayed(MSG_STEP_PROGRESS, FRAME_DELAY_MS);
        }

        if (view != null)
            view.invalidate();
    }

    private long clampElapsed(long elapsed) {
        // Negative differences pass through unchanged.
        return elapsed > 30l ? 30l : elapsed;
    }

}
