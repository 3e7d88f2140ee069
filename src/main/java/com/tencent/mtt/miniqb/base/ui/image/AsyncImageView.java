/*
 * Shows a placeholder until a bitmap for the current key and URL is available, and loads that
 * bitmap away from the main thread. load sets the key and URL and tries the in-memory cache first.
 * After that, each onDraw calls requestLoad, which posts a request to a handler on one background
 * thread shared by all instances. That thread reads the bitmap cache or decodeBitmap; on a miss,
 * the main handler starts an ImageLoadTask download whose bytes return to the background thread,
 * go into the cache, and reach the main thread for display. Results are matched against pageKey or
 * pageUrl so answers for an earlier load are dropped, and failed downloads count toward a retry
 * limit that load resets.
 */
package com.tencent.mtt.miniqb.base.ui.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.ViewTreeObserver;

import com.evlabex.tencent.common.utils.bitmap.BitmapUtils;
import com.evlabex.tencent.task.Task;
import com.tencent.mtt.miniqb.base.ui.l.cache.BitmapHolder;
import com.tencent.mtt.miniqb.base.ui.l.cache.BitmapCache;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.basemodule.task.TaskCallback;
import com.tencent.mtt.miniqb.basemodule.task.TaskExecutor;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.SkinImageView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.SkinHelper;

import java.lang.ref.WeakReference;

public class AsyncImageView extends SkinImageView {

    /**
     * Wrapper built by setImageDrawable around the drawable actually shown; it drops to half alpha
     * while the view is disabled.
     */
    protected StateListDrawable stateDrawable;
    /**
     * When false, onDraw never requests a load, and onBitmapLoaded keeps showing the placeholder
     * even if a bitmap arrives.
     */
    protected boolean cacheEnabled = true;
    protected Bitmap bitmap = null;
    /**
     * Time of the last request posted by requestLoad, used to keep requests at least two seconds
     * apart; cancelLoad resets it to 0 so the next draw can request at once.
     */
    long lastLoadTime = 0L;
    protected Drawable placeholder = null;
    /**
     * Key and URL of the current load; handler results are shown only if they still match these,
     * so late results for an earlier image are discarded after load switches.
     */
    String pageKey = "";
    /**
     * Only setUrl uses this, to look up the placeholder; the loading path uses pageUrl.
     */
    String url;
    String pageUrl = "";
    /**
     * Failed downloads since the last cancelLoad; requestLoad stops posting once this reaches 2.
     */
    int retryCount = 0;
    TaskExecutor imageCache = TaskExecutor.getInstance();
    /**
     * Created per view, but it runs on the single shared looper from getWorkHandler, so requests
     * from all views are handled one at a time.
     */
    WorkHandler loadHandler = new WorkHandler();

    MainHandler mainHandler = new MainHandler();
    /**
     * Runs on the main looper, so the view and pendingTask are only touched there; each case first
     * checks that the request still belongs to this view's current load.
     */
    class MainHandler extends Handler {

        public MainHandler() {
            super(Looper.getMainLooper());
        }

        // 0: bitmap ready, 1: download failed, 2: not cached, start a download
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(destroyed){
            	return;
            }
            
            switch (msg.what) {
            case 0:
                if (msg.obj instanceof LoadRequest) {
                    LoadRequest r = (LoadRequest) msg.obj;
                    // Results are matched by key, so a bitmap for an old key that arrives after
                    // load() is dropped.
                    if (TextUtils.equals(r.key, pageKey)) {
                        onBitmapLoaded(r.key, r.bitmap);
                        pendingTask = null;
                    }
                }
                break;

            case 1:
                if (msg.obj instanceof LoadRequest) {
                    LoadRequest r = (LoadRequest) msg.obj;
                    // onRetry raises retryCount; the next draw tries again after the two-second
                    // spacing in requestLoad, until two failures have been counted.
                    if (TextUtils.equals(r.url, pageUrl)) {
                        onRetry(r.url);
                        pendingTask = null;
                    }
                }
                break;
            case 2:
                if (msg.obj instanceof LoadRequest) {
                    LoadRequest r = (LoadRequest) msg.obj;
                    // An empty pageUrl means there is nothing to download.
                    if (TextUtils.equals(pageUrl, r.url)
                            && !TextUtils.isEmpty(pageUrl)) {
                        // A new download starts only if none is running for the same URL, so
                        // repeated cache misses from successive draws do not start duplicate
                        // downloads.
                        if (pendingTask == null || pendingTask.isFinished() || !TextUtils.equals(pendingTask.getUrl(), r.url)) {
                            LoadCallback cb = new LoadCallback();
                            callbackRef = new WeakReference<LoadCallback>(cb);
                            pendingTask = new ImageLoadTask(r.url, cb);
                            // The request travels as the task's tag so the completion and failure
                            // paths can recover its key and URL.
                            pendingTask.tag = r;
                            imageCache.execute(pendingTask);
                        }
                    }
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Carries one load between threads: the key for cache lookup and matching, the URL for
     * download and matching, and the bitmap once found.
     */
    static class LoadRequest {
        public String url = "";
        public String key = "";
        public Bitmap bitmap = null;
    }

    /**
     * Success hands the task to the background thread for caching and decoding; failure goes
     * straight to the main thread as a retry.
     */
    class LoadCallback extends TaskCallback {

        @Override
        public void onTaskCompleted(Task task) {
            super.onTaskCompleted(task);
            imageCache.startTask(task);
            // Message 1 on the work handler stores and decodes the response bytes off the main
            // thread.
            Message msg = loadHandler.obtainMessage(1);
            msg.obj = task;
            msg.sendToTarget();
        }

        @Override
        public void onTaskFailed(Task loadTask) {
            super.onTaskFailed(loadTask);
            if(loadTask instanceof ImageLoadTask){
            	ImageLoadTask iTask = (ImageLoadTask) loadTask;
	            LoadRequest r;
	            
	            if (iTask.tag instanceof LoadRequest) {
	                r = (LoadRequest) iTask.tag;
	            } else {
	                r = new LoadRequest();
	                r.url = loadTask.getUrl();
	            }
	            
	            Message msg = mainHandler.obtainMessage(1);
	            msg.obj = r;
	            msg.sendToTarget();
            }

        }
    }

    /**
     * Download in flight for this view; it is read and replaced on the main thread and removed
     * from the executor by cancelLoad.
     */
    ImageLoadTask pendingTask = null;
    boolean destroyed = false;
    WeakReference<LoadCallback> callbackRef = null;

    /**
     * Starts one HandlerThread on first use and returns a handler on its looper; synchronized so
     * concurrent first calls cannot start two threads.
     */
    public static synchronized Handler getWorkHandler() {
        if (sharedWorkHandler == null) {
            HandlerThread thread = new HandlerThread("QBWebImageViewWorkHandler");
            thread.start();
            sharedWorkHandler = new Handler(thread.getLooper());
        }

        return sharedWorkHandler;
    }

    protected BitmapDrawable bitmapDrawable = null;
    protected Drawable currentDrawable = null;
    boolean useGradient, useRoundRect;
    int gradientStartColor, gradientEndColor;
    /**
     * Fraction of the view height where the fade from gradientStartColor to gradientEndColor
     * begins.
     */
    float gradientStartPosition;

    LinearGradient gradient;
    BitmapShader bitmapShader;
    float cornerRadiusX, cornerRadiusY;
    /**
     * When set, every bitmap produced on the background thread passes through transform, and load
     * skips its memory-cache shortcut.
     */
    boolean transformEnabled = false;

    /**
     * Round-rect mode draws the image through a shader clipped to a rounded rect (see onDraw).
     */
    public void setUseRoundRect(boolean useRoundRect) {
        this.useRoundRect = useRoundRect;
        invalidate();
    }

    /**
     * Called on the background thread for each valid bitmap when transformEnabled is set; the
     * default returns the input unchanged.
     */
    protected Bitmap transform(Bitmap source) {
        return source;
    }

    protected void showPlaceholder() {
        setImageDrawable(placeholder);
    }

    public void setUrl(String url){
        this.url = url;

        // The placeholder comes from the resource layer keyed by this url and may be null, in
        // which case draw clears the image.
        placeholder = ResourceUtil.getDrawable(url);

        if(needsLoad()){
            showPlaceholder();
        }

    }

    /**
     * bitmapDrawable is only replaced when the bitmap is valid; an invalid bitmap leaves the
     * previous drawable in the field and shows the placeholder.
     */
    public void onBitmapLoaded(String key, Bitmap b) {
        if (TextUtils.equals(key, pageKey)) {
            bitmap = b;

            boolean bitmapValid = BitmapUtils.isValid(bitmap);
            if (bitmapValid) {
                bitmapDrawable = new BitmapDrawable(bitmap);
            }

            if (!cacheEnabled) {
                showPlaceholder();
            } else if (!bitmapValid) {
                showPlaceholder();
            } else {
                showBitmap();
            }
        }
    }

    /**
     * Repeating the same key and URL does nothing, so binding again does not reset retries or
     * restart a download. Otherwise pending work is cancelled, state is cleared, and the memory
     * cache is tried before falling back to the placeholder. The actual fetch starts later, from
     * onDraw through requestLoad.
     */
    public void load(String key, String url) {
        if (TextUtils.equals(key, pageKey) && TextUtils.equals(url, pageUrl)) {
            return;
        }

        cancelLoad();
        this.pageUrl = url;
        this.pageKey = key;
        this.bitmap = null;
        this.bitmapDrawable = null;
        // The shortcut would show the cached bitmap as is, while the background path runs
        // transform on it, so it is skipped when transforms are on.
        if (!transformEnabled && cacheEnabled && !TextUtils.isEmpty(pageKey)) {
            BitmapHolder holder = bitmapCache.getFromMemory(pageKey);
            if (holder != null) {
                bitmap = holder.getBitmap();
                boolean bitmapValid = BitmapUtils.isValid(bitmap);
                if (bitmapValid) {
                    bitmapDrawable = new BitmapDrawable(bitmap);
                    showBitmap();
                    return;
                }
            }
        }

        showPlaceholder();
    }

    /**
     * Null is invalid, a BitmapDrawable is valid only if its bitmap is, and any other drawable
     * counts as valid.
     */
    boolean isDrawableValid(Drawable d) {
        boolean isValid = true;
        if (d == null) {
            isValid = false;
        } else if (d instanceof BitmapDrawable) {
            isValid = BitmapUtils.isValid(((BitmapDrawable)d).getBitmap());
        }

        return isValid;
    }

    public boolean needsLoad(){
        return !cacheEnabled || bitmap == null || !BitmapUtils.isValid(bitmap);
    }

    public static Handler sharedWorkHandler = null;

    /**
     * Called on the background thread when the bitmap cache has no entry; returning null, as the
     * default does, sends the request on to a download.
     */
    protected Bitmap decodeBitmap(String cacheKey, String loadUrl) {
        return null;
    }

    protected void showBitmap() {
        setImageDrawable(bitmapDrawable);
    }

    /**
     * Called on the background thread after a downloaded bitmap has been cached and sent to the
     * main thread; the default does nothing.
     */
    public void onBitmapReady(String key, Bitmap bitmap) {
    }

    public void onRetry(String url) {
        retryCount++;
    }

    /**
     * The key doubles as the URL, so both the key-based and the URL-based checks in MainHandler
     * compare the same string.
     */
    public void loadByKey(String key) {
        load(key, key);
    }

    public BitmapCache bitmapCache = BitmapCache.getInstance();
    Paint paint = new Paint();
    RectF bounds = new RectF();

    /**
     * Rebuilds paint's shader from the bitmap currently shown, and only in gradient or round-rect
     * mode. The BitmapShader has no local matrix, so the bitmap is drawn at its own pixel size
     * from the top-left with clamped edges, not scaled by the scale type. bounds takes the view
     * size at that moment.
     */
    void updateShader() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }

        BitmapDrawable bd = null;
        if (d instanceof BitmapDrawable) {
            bd = (BitmapDrawable) d;
        } else if (d instanceof StateListDrawable) {
            StateListDrawable  sd = (StateListDrawable) d;
            if (sd.getCurrent() instanceof BitmapDrawable) {
                bd = (BitmapDrawable) sd.getCurrent();
            }
        }

        if (bd == null) {
            return;
        }

        if (bd.getBitmap() == null) {
            return;
        }

        if (useGradient || useRoundRect) {
            bitmapShader = new BitmapShader(bd.getBitmap(), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            bounds = new RectF(0, 0, getWidth(), getHeight());
            Shader shader = bitmapShader;
            if (useGradient) {
                // Vertical gradient over the view height; with gradientStartPosition 0.5 and a
                // height of 200, rows 0 to 100 get the start color and rows 100 to 200 blend
                // toward the end color.
                gradient = new LinearGradient(0, 0, 0, getHeight(), new int[]{gradientStartColor, gradientEndColor},
                    new float[]{gradientStartPosition, 1f}, Shader.TileMode.CLAMP);
                // SRC_ATOP paints the gradient only where the bitmap has coverage, tinting the
                // image without filling its transparent areas.
                shader = new ComposeShader(bitmapShader, gradient, PorterDuff.Mode.SRC_ATOP);
            }
            paint.setShader(shader);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // If no valid bitmap has loaded yet, fall back to the placeholder, or to no image if the
        // placeholder is missing or holds an invalid bitmap.
        if (cacheEnabled) {
            if (!BitmapUtils.isValid(bitmap)) {
                if(!isDrawableValid(placeholder)) {
                    setImageDrawable(null);
                } else {
                    if (currentDrawable != placeholder) {
                        showPlaceholder();
                    }
                }
            }
        } else {
            if (!isDrawableValid(placeholder)) {
                setImageDrawable(null);
            }
        }

        // A RuntimeException from the parent draw is dropped, so that frame is skipped instead of
        // the exception propagating.
        try {
            super.draw(canvas);
        } catch (RuntimeException e) {
        }

    }

    /**
     * Runs once just before the next draw, when the layout size is known, then unregisters itself.
     */
    ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            updateShader();
            getViewTreeObserver().removeOnPreDrawListener(this);
            return true;
        }
    };

    public AsyncImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /**
     * Example: after cancelLoad, lastLoadTime is 0, so the first draw posts a request. Draws in
     * the next 2000 ms post nothing. Once two downloads have failed, no further request is made
     * until load changes the key or URL.
     */
    public void requestLoad() {
        long time = System.currentTimeMillis();

        // at most two retries, and no more than one request every two seconds
        if (retryCount < 2 && time - lastLoadTime > 2000) {
            if (!BitmapUtils.isValid(bitmap)) {
                lastLoadTime = time;
                // Only the newest request stays queued on the background thread.
                loadHandler.removeMessages(0);
                Message msg = loadHandler.obtainMessage(0);
                LoadRequest r = new LoadRequest();
                r.key = pageKey;
                r.url = pageUrl;
                msg.obj = r;
                msg.sendToTarget();
            }
        }

    }

    /**
     * Drops queued cache lookups and queued download starts, resets retry state, and removes the
     * running download. Results already queued on the main thread as messages 0 or 1 stay queued;
     * the key and URL checks in MainHandler discard them.
     */
    public void cancelLoad() {
        loadHandler.removeMessages(0);
        mainHandler.removeMessages(2);
        retryCount = 0;
        lastLoadTime = 0;
        if (pendingTask != null) {
            imageCache.removeTask(pendingTask);
            pendingTask = null;
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Every draw is a load attempt; requestLoad rate-limits itself and does nothing while a
        // valid bitmap is present.
        if (cacheEnabled) {
            requestLoad();
        }

        // In shader modes the ImageView drawing is bypassed and paint fills bounds; a rounded rect
        // takes precedence over the plain gradient rectangle.
        if (useRoundRect) {
            canvas.drawRoundRect(bounds, cornerRadiusX, cornerRadiusY, paint);
        } else if (useGradient) {
            canvas.drawRect(bounds, paint);
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    public void setEnabled(boolean selected) {
        super.setEnabledDirect(selected);
    }

    /**
     * The drawable already shown is ignored. Otherwise it is wrapped in a single-state
     * StateListDrawable, where the empty state set matches any state. Its alpha drops to 128 while
     * disabled and returns to the last alpha set otherwise, and updateShader is scheduled for the
     * next pre-draw.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        if (currentDrawable != drawable) {
            currentDrawable = drawable;
            stateDrawable = new StateListDrawable() {
                int alpha = 255;

                @Override
                protected boolean onStateChange(int[] stateSet) {
                    super.setAlpha(alpha);

                    if (stateSet != null && stateSet.length > 0) {
                        if (StateSet.stateSetMatches(SkinHelper.stateDisabled, stateSet)) {
                            super.setAlpha(128);
                        }
                    }
                    return super.onStateChange(stateSet);
                }

                @Override
                public void setAlpha(int alpha) {
                    super.setAlpha(alpha);
                    this.alpha = alpha;
                }
            };
            stateDrawable.addState(new int[]{}, drawable);

            // Removing first keeps the listener registered only once, however many drawables are
            // set before the next draw.
            getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            setDrawableDirect(stateDrawable);
        }
    }

    @Override
    public void setPressed(boolean selected) {
        super.setPressedDirect(selected);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelectedDirect(selected);
    }

    class WorkHandler extends Handler {

        public WorkHandler() {
            super(getWorkHandler().getLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Cache lookup on the background thread: the bitmap cache first, then decodeBitmap. A
            // valid result goes to the main thread as message 0; otherwise message 2 starts a
            // download.
            case 0:
                if (msg.obj instanceof LoadRequest) {
                    try {
                        LoadRequest request = (LoadRequest) msg.obj;
                        String cacheKey = request.key;
                        String loadUrl = request.url;

                        BitmapHolder holder = null;

                        if (!TextUtils.isEmpty(cacheKey)) {
                            holder = bitmapCache.get(cacheKey);

                        }
                        if (holder != null) {
                            request.bitmap = holder.getBitmap();

                        } else {
                            Bitmap bitmap = decodeBitmap(cacheKey, loadUrl);
                            if (bitmap != null) {
                                request.bitmap = bitmap;

                            }
                        }

                        if (BitmapUtils.isValid(request.bitmap)) {
                            if (transformEnabled) {
                                request.bitmap = transform(request.bitmap);
                            }

                            Message dispatchMsg = mainHandler.obtainMessage(0);
                            dispatchMsg.obj = request;
                            dispatchMsg.sendToTarget();
                        } else {
                            Message dispatchMsg = mainHandler.obtainMessage(2);
                            dispatchMsg.obj = request;
                            dispatchMsg.sendToTarget();
                        }
                    } catch (Throwable e) {
                    }
                }
                break;

            // Download result: the bytes are stored under the key, or under the URL when the key
            // is empty, and read back as a bitmap through the cache.
            case 1:
                if (msg.obj instanceof ImageLoadTask) {
                    ImageLoadTask loadTask = (ImageLoadTask) msg.obj;
                    byte[] stream = loadTask.getResponseData();
                    LoadRequest r;
                    if (loadTask.tag instanceof LoadRequest) {
                        r = (LoadRequest) loadTask.tag;
                    } else {
                        String url = loadTask.getUrl();
                        r = new LoadRequest();
                        r.key = url;
                        r.url = url;
                    }

                    String cacheKey = r.key;
                    if (TextUtils.isEmpty(cacheKey)) {
                        cacheKey = r.url;
                    }

                    bitmapCache.put(cacheKey, stream);

                    BitmapHolder holder = bitmapCache.get(cacheKey);
                    if (holder != null) {
                        r.bitmap = holder.getBitmap();

                        if (BitmapUtils.isValid(r.bitmap)) {
                            if (transformEnabled) {
                                r.bitmap = transform(r.bitmap);
                            }

                            Message dispatchMsg = mainHandler.obtainMessage(0);
                            dispatchMsg.obj = r;
                            dispatchMsg.sendToTarget();
                            onBitmapReady(r.key, r.bitmap);
                            // Leaves the switch, so the failure message below is sent only when no
                            // valid bitmap came back.
                            break;
                        }
                    }

                    // A missing or invalid bitmap after the download counts as a failed attempt
                    // through main message 1.
                    Message dispatchMsg = mainHandler.obtainMessage(1);
                    dispatchMsg.obj = r;
                    dispatchMsg.sendToTarget();
                }
                break;
            default:
                break;
            }
        }

    }
}
