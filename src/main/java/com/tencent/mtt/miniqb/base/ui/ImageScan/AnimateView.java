/*
 * Plays an animated image decoded by a GifDecoder, or shows a placeholder bitmap when no decoded
 * frame is available. setImageStream or setImageBytes swaps in a new decoder and starts it. The
 * decoder reports progress through onStatusChanged, which starts a PlaybackThread when there is
 * more than one frame and otherwise posts a single redraw. The thread writes each frame into
 * currentFrame and posts message 2 to the FrameHandler, whose invalidate leads to onDraw.
 * onMeasure fits the content into the available size and stores the srcRect and dstRect used by
 * every draw, so a layout has to follow each change of decoder.
 */
package com.tencent.mtt.miniqb.base.ui.ImageScan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;
import java.lang.ref.WeakReference;

public class AnimateView extends View implements View.OnClickListener, ScanStateListener {
    // Message 1 requests a new layout, message 2 redraws the current frame.
    private static class FrameHandler extends Handler {
        /**
         * The weak reference lets the view be collected while messages are still queued; messages
         * that arrive after that are dropped.
         */
        private final WeakReference<AnimateView> viewRef;

        public FrameHandler(AnimateView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message message) {
            AnimateView view = this.viewRef.get();
            if (view != null) {
                switch (message.what) {
                    case 1:
                        view.requestLayout();
                        break;
                    case 2:
                        // Any failure in this check is swallowed, so the invalidate below still
                        // runs.
                        try {
                            GifFrame frameNode = null;
                            if (view.decoder != null) {
                                frameNode = view.decoder.getCurrentFrameNode();
                            }
                            // The listener's onImageLongClick is called once the decoder sits on a
                            // frame with no successor and decoding has finished. listenerNotified
                            // is set only when the call returns true, so a false result means the
                            // listener is asked again on the next redraw.
                            if (!view.listenerNotified && frameNode != null && frameNode.next == null && view.decodeFinished) {
                                if (view.clickListener != null && view.clickListener.onImageLongClick(view)) {
                                    view.listenerNotified = true;
                                }
                            }
                        } catch (Throwable e) {
                        }

                        view.invalidate();
                        break;
                }
            }
        }
    }

    private class PlaybackThread extends Thread {
        @Override
        public void run() {
            if (AnimateView.this.decoder != null) {
                AnimateView.this.running = true;
                while (AnimateView.this.running) {
                    // While paused, the loop polls every 50 ms without advancing frames.
                    if (AnimateView.this.paused) {
                        SystemClock.sleep(50);
                    } else {
                        GifFrame frame;
                        long delay;
                        // The decoder is read into a local once, so a releaseDecoder on another
                        // thread between the null check and nextFrame cannot leave this call on a
                        // null field.
                        GifDecoder gifDecoder = AnimateView.this.decoder;
                        if (gifDecoder != null) {
                            frame = gifDecoder.nextFrame();
                            // No frame is ready yet, so the loop retries after 10 ms.
                            if (frame == null) {
                                SystemClock.sleep(10);
                            } else {
                                AnimateView.this.currentFrame = frame.bitmap;
                                // Frame delay has a floor of 50 ms: a delay of 20 sleeps 50, and a
                                // delay of 120 sleeps 120.
                                delay = (long) Math.max(frame.delay, 50);
                                if (AnimateView.this.handler != null) {
                                    // Dropping any queued redraw keeps at most one message 2
                                    // pending when frames arrive faster than the UI thread draws
                                    // them.
                                    AnimateView.this.handler.removeMessages(2);
                                    AnimateView.this.handler.sendMessage(AnimateView.this.handler.obtainMessage(2));
                                    SystemClock.sleep(delay);
                                } else {
                                    break;
                                }
                            }
                        } else {
                            break;
                        }
                    }
                }
                // Clearing the reference lets a later onStatusChanged start a new thread.
                AnimateView.this.playbackThread = null;
            }
        }
    }

    /**
     * Bitmap drawn by onDraw. The playback thread sets it, a new source clears it, and onDraw
     * fills it from the decoder's first frame when it is empty.
     */
    private Bitmap currentFrame;
    /**
     * Set when the decoder reports status -1; it gates the end-of-frames listener call.
     */
    private boolean decodeFinished;
    private GifDecoder decoder;
    private Rect dstRect;
    private Handler handler;
    /**
     * Centering offsets computed in onMeasure and folded into dstRect.
     */
    private int offsetX;
    private int offsetY;
    private boolean paused;
    private Bitmap placeholderBitmap;
    private PlaybackThread playbackThread;
    private boolean running;
    /**
     * Fit factor from the last onMeasure.
     */
    private float scale;
    /**
     * srcRect covers the whole content size and dstRect is its scaled, centered target; each
     * measure rewrites both.
     */
    private Rect srcRect;
    private ImageActionListener clickListener;
    /**
     * Limits the end-of-frames listener call to one successful call per source; both image setters
     * reset it.
     */
    private boolean listenerNotified;

    public AnimateView(Context context) {
        this(context, null);
    }

    public AnimateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.paused = false;
        this.running = false;
        this.placeholderBitmap = null;
        this.decoder = null;
        this.currentFrame = null;
        this.offsetX = 0;
        this.offsetY = 0;
        this.scale = 1.0f;
        this.srcRect = new Rect();
        this.dstRect = new Rect();
        this.playbackThread = null;
        this.decodeFinished = false;
        this.clickListener = null;
        this.listenerNotified = false;
        // A Handler built with no looper argument uses the constructing thread's looper, so frame
        // messages are handled on that thread.
        this.handler = new FrameHandler(this);
        setOnClickListener(this);
    }

    /**
     * Scales the srcRect part of the bitmap into dstRect; the save and restoreToCount pair leaves
     * the canvas state as it was found.
     */
    private void drawFrame(Canvas canvas, Bitmap bitmap) {
        int saveCount = canvas.getSaveCount();
        canvas.save();
        canvas.drawBitmap(bitmap, this.srcRect, this.dstRect, null);
        canvas.restoreToCount(saveCount);
    }

    /**
     * The decoder is cleared before the reference is dropped; the playback thread sees the null
     * decoder on its next pass and leaves its loop.
     */
    private void releaseDecoder() {
        if (this.decoder != null) {
            this.decoder.clear();
            this.decoder = null;
        }
    }

    private void postFrameUpdate() {
        if (this.handler != null) {
            this.handler.sendMessage(this.handler.obtainMessage(2));
        }
    }

    /**
     * running is cleared first, and the thread gets up to 100 ms to leave its loop before the
     * decoder is released. An interrupted wait is ignored and the release still happens.
     */
    public void stop() {
        this.running = false;
        try {
            if (this.playbackThread != null) {
                this.playbackThread.join(100);
            }
        } catch (Exception e) {
        }
        releaseDecoder();
    }

    public void setPlaceholderBitmap(Bitmap bitmap) {
        this.placeholderBitmap = bitmap;
    }

    public void setClickListener(ImageActionListener imageActionListener) {
        this.clickListener = imageActionListener;
    }

    /**
     * Per-image state is reset before the new decoder starts, so its callbacks find a clean view.
     * Message 1 asks for a layout because onMeasure must pick up the new decoder's size before
     * frames are drawn into the rects.
     */
    public void setImageStream(InputStream stream) {
        releaseDecoder();
        this.currentFrame = null;
        this.decodeFinished = false;
        this.listenerNotified = false;
        this.decoder = new GifDecoder(stream, this);
        this.decoder.start();
        if (this.handler != null) {
            this.handler.sendMessage(this.handler.obtainMessage(1));
        }
        invalidate();
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Only calls with flag true are acted on. Status 1 while srcRect is still empty asks for a new
     * layout. A decoder with more than one frame gets exactly one PlaybackThread; a single-frame
     * source only needs one redraw per callback.
     */
    @Override
    public void onStatusChanged(boolean flag, int status) {
        if (flag) {
            if (status == -1) {
                this.decodeFinished = true;
            }
            if (status == 1 && this.srcRect.width() == 0) {
                if (this.handler != null) {
                    this.handler.sendMessage(this.handler.obtainMessage(1));
                }
            }
            GifDecoder gifDecoder = this.decoder;
            if (gifDecoder != null && this.playbackThread == null) {
                if (gifDecoder.getFrameCount() > 1) {
                    this.playbackThread = new PlaybackThread();
                    this.playbackThread.start();
                    return;
                }
                postFrameUpdate();
            }
        }
    }

    /**
     * Follows the same sequence as setImageStream, with the decoder reading from a byte array.
     */
    public void setImageBytes(byte[] bytes) {
        releaseDecoder();
        this.currentFrame = null;
        this.decodeFinished = false;
        this.listenerNotified = false;
        this.decoder = new GifDecoder(bytes, this);
        this.decoder.start();
        if (this.handler != null) {
            this.handler.sendMessage(this.handler.obtainMessage(1));
        }
        invalidate();
    }

    public Bitmap getCurrentFrame() {
        return this.currentFrame;
    }

    @Override
    public void onClick(View view) {
        if (this.clickListener != null) {
            this.clickListener.onImageClick();
        }
    }

    /**
     * Until the thread supplies a frame, the decoder's first frame is used and cached in
     * currentFrame. The placeholder is drawn only when no frame exists at all.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.decoder == null) {
            if (this.placeholderBitmap != null) {
                drawFrame(canvas, this.placeholderBitmap);
            }
        } else {
            if (this.currentFrame == null) {
                this.currentFrame = this.decoder.getFirstFrame();
            }
            if (this.currentFrame == null) {
                if (this.placeholderBitmap != null) {
                    drawFrame(canvas, this.placeholderBitmap);
                }
            } else {
                drawFrame(canvas, this.currentFrame);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    @SuppressLint({"DrawAllocation"})
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Content size comes from the decoder, or from the placeholder when the decoder has a zero
        // side. With no decoder it is the placeholder's size, or 0 by 0 when there is no
        // placeholder either.
        if (this.decoder == null) {
            width = this.placeholderBitmap != null ? this.placeholderBitmap.getWidth() : 0;
            height = this.placeholderBitmap != null ? this.placeholderBitmap.getHeight() : 0;
        } else {
            width = this.decoder.width;
            height = this.decoder.height;
            if (!(width != 0 && height != 0 || this.placeholderBitmap == null)) {
                width = this.placeholderBitmap.getWidth();
                height = this.placeholderBitmap.getHeight();
            }
        }
        int requestHeight = height + (paddingTop + paddingBottom);
        int requestWidth = Math.max((width + (paddingLeft + paddingRight)), getSuggestedMinimumWidth());
        requestHeight = Math.max(requestHeight, getSuggestedMinimumHeight());
        // One factor fits both axes of the padded size into the spec sizes, shrinking or
        // enlarging. Example: specs of 1080 by 1920 and content of 540 by 300 without padding give
        // min(2.0, 6.4) = 2.0, a target of 1080 by 600. With exact specs the view measures 1080 by
        // 1920, offsetY = (1920 - 600) / 2 = 660, and dstRect is (0, 660, 1080, 1260).
        this.scale = Math.min(((float) widthSize) / ((float) requestWidth), ((float) heightSize) / ((float) requestHeight));
        int scaledWidth = (int) (this.scale * requestWidth);
        int scaledHeight = (int) (this.scale * requestHeight);
        int measuredWidth = resolveSize(scaledWidth, widthMeasureSpec);
        int measuredHeight = resolveSize(scaledHeight, heightMeasureSpec);
        this.offsetX = (measuredWidth - scaledWidth) / 2;
        this.offsetY = (measuredHeight - scaledHeight) / 2;
        this.srcRect.set(0, 0, width, height);
        this.dstRect.set(this.offsetX, this.offsetY, this.offsetX + scaledWidth, scaledHeight + this.offsetY);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
        super.setOnLongClickListener(onLongClickListener);
    }
}
