// Stand-in for the web core's web view (com.tencent.smtt.webkit.WebView), reached through
// WebCoreProxy.createSDKWebview. A plain view group (an AbsoluteLayout, as the module adds its
// selection view into it with absolute positions): it fetches nothing and runs no script. loadUrl adds
// an entry to its back/forward list and tells the clients of the page's start, progress, title
// and finish, but a javascript: URL (a script for the current page) adds nothing and tells no one. It
// draws the current page's title and URL. The title is the <title> of data given to
// loadDataWithBaseURL, else the URL's host.
package com.tencent.smtt.webkit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.extension.proxy.ProxyWebChromeClientExtension;
import com.tencent.smtt.export.external.interfaces.DownloadListener;
import com.tencent.smtt.export.external.interfaces.ISelectionInterface;
import com.tencent.smtt.export.external.interfaces.IX5ScrollListener;
import com.tencent.smtt.export.external.interfaces.IX5WebBackForwardListClient;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.IX5WebHistoryItem;
import com.tencent.smtt.export.external.interfaces.IX5WebSettings;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.IX5WebViewClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps a history list and a current index. navigate trims the entries ahead of the index and
 * appends one, while step moves the index. Both pass the entry to load, which posts the client
 * callbacks to the main looper or, while timers are paused, queues them for resumeTimers. The
 * current entry's title and URL are laid out once per width, and drawing, scroll range, content
 * height and selection all read that one layout.
 */
public class WebView extends AbsoluteLayout implements IX5WebViewBase, IX5WebViewExtension {

    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /**
     * pauseTimers/resumeTimers act on every web view, as in the engine: page loads queued while
     * paused run on resume.
     */
    private static boolean timersPaused = false;
    private static final ArrayList<Runnable> pausedLoads = new ArrayList<Runnable>();

    static class HistoryItem implements IX5WebHistoryItem {
        final String url;
        final String originalUrl;
        String title;

        HistoryItem(String url, String originalUrl, String title) {
            this.url = url;
            this.originalUrl = originalUrl;
            this.title = title;
        }

        @Override
        public String getUrl() {
            return url;
        }

        @Override
        public String getOriginalUrl() {
            return originalUrl;
        }

        /**
         * The page is only its title and URL, which the entry keeps, so it can always be drawn.
         */
        @Override
        public boolean canDrawBaseLayer() {
            return true;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final WebSettings settings = new WebSettings();
    private final WebSettingsExtension settingsExtension = new WebSettingsExtension(this);
    private final ArrayList<HistoryItem> history = new ArrayList<HistoryItem>();
    private int index = -1;
    private final Map<String, Object> jsInterfaces = new HashMap<String, Object>();

    private IX5WebViewClient webViewClient;
    private IX5WebChromeClient chromeClient;
    private DownloadListener downloadListener;
    private IX5WebBackForwardListClient backForwardListClient;
    private IX5WebViewClientExtension clientExtension;
    private ProxyWebChromeClientExtension chromeClientExtension;
    private ISelectionInterface selectListener;
    private IX5ScrollListener scrollListener;
    private Drawable overScrollLeft;
    private Drawable overScrollRight;

    private boolean active = false;
    private boolean destroyed = false;
    private boolean painted = false;
    private String selection = null;
    private final Point touchPoint = new Point(0, 0);
    private Layout layout = null;

    public WebView(Context context) {
        super(context);
        setWillNotDraw(false);
        settings.setUserAgentString("Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; "
                + Build.MODEL + ") AppleWebKit/537.36 (KHTML, like Gecko) Mobile Safari/537.36");
        setVerticalScrollBarEnabled(true);
        WebViewList.add(this);
    }

    private HistoryItem current() {
        return index >= 0 && index < history.size() ? history.get(index) : null;
    }

    private static String hostTitle(String url) {
        try {
            String host = Uri.parse(url).getHost();
            return TextUtils.isEmpty(host) ? url : host;
        } catch (Exception e) {
            return url;
        }
    }

    /**
     * Drops the forward entries, adds the new one and makes it current.
     */
    private void navigate(String url, String title) {
        if (destroyed) {
            return;
        }
        while (history.size() > index + 1) {
            HistoryItem removed = history.remove(history.size() - 1);
            if (backForwardListClient != null) {
                backForwardListClient.onRemoveHistoryItem(removed);
            }
        }
        // With nothing fetched there are no redirects, so the original URL always equals the URL
        // given.
        HistoryItem item = new HistoryItem(url, url, title != null ? title : hostTitle(url));
        history.add(item);
        index = history.size() - 1;
        if (backForwardListClient != null) {
            backForwardListClient.onNewHistoryItem(item);
            backForwardListClient.onIndexChanged(item, index);
        }
        load(item);
    }

    /**
     * Runs the page's load on the main looper: start, progress, title, finish.
     */
    private void load(final HistoryItem item) {
        selection = null;
        // The whole load runs as one posted task: progress goes from 10 straight to 100 and the
        // favicon is null, where an engine reports these while the page arrives.
        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (destroyed || item != current()) {
                    return;
                }
                if (webViewClient != null) {
                    webViewClient.onPageStarted(WebView.this, item.url, null);
                }
                if (chromeClient != null) {
                    chromeClient.onProgressChanged(WebView.this, 10);
                }
                layout = null;
                scrollTo(0, 0);
                invalidate();
                if (chromeClient != null) {
                    chromeClient.onReceivedTitle(WebView.this, item.title);
                    chromeClient.onProgressChanged(WebView.this, 100);
                }
                if (webViewClient != null) {
                    webViewClient.onPageFinished(WebView.this, item.url);
                }
            }
        };
        synchronized (pausedLoads) {
            if (timersPaused) {
                pausedLoads.add(run);
                return;
            }
        }
        handler.post(run);
    }

    private void step(final int step) {
        int target = index + step;
        if (destroyed || target < 0 || target >= history.size()) {
            return;
        }
        index = target;
        HistoryItem item = history.get(index);
        if (backForwardListClient != null) {
            backForwardListClient.onIndexChanged(item, index);
        }
        load(item);
        // The step finishes after its page has loaded, as a core's does, not inside goBack/goForward.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (chromeClientExtension != null) {
                    chromeClientExtension.onBackforwardFinished(step);
                }
            }
        });
    }

    protected int getCurrentIndex() {
        return index;
    }

    boolean isDestroyed() {
        return destroyed;
    }

    // ---- IX5WebViewBase

    @Override
    public View getView() {
        return this;
    }

    @Override
    public IX5WebViewExtension getX5WebViewExtension() {
        return this;
    }

    @Override
    public IX5WebSettings getSettings() {
        return settings;
    }

    /**
     * Kept under its name; no script runs here to call it.
     */
    @Override
    public void addJavascriptInterface(Object object, String name) {
        jsInterfaces.put(name, object);
    }

    @Override
    public void setWebChromeClient(IX5WebChromeClient client) {
        chromeClient = client;
    }

    @Override
    public void setWebViewClient(IX5WebViewClient client) {
        webViewClient = client;
    }

    /**
     * Kept; nothing is fetched, so no download ever starts here.
     */
    @Override
    public void setDownloadListener(DownloadListener listener) {
        downloadListener = listener;
    }

    @Override
    public void loadUrl(String url) {
        if (!TextUtils.isEmpty(url) && !url.regionMatches(true, 0, "javascript:", 0, 11)) {
            navigate(url, null);
        }
    }

    @Override
    public void loadUrl(String url, Map<String, String> headers) {
        // The headers are dropped, since no request is made to carry them.
        loadUrl(url);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        String title = null;
        if (data != null) {
            Matcher m = TITLE.matcher(data);
            if (m.find()) {
                title = m.group(1).trim();
            }
        }
        navigate(!TextUtils.isEmpty(historyUrl) ? historyUrl : baseUrl, title);
    }

    @Override
    public boolean canGoBack() {
        return index > 0;
    }

    @Override
    public boolean canGoForward() {
        return index >= 0 && index < history.size() - 1;
    }

    @Override
    public void goBack() {
        step(-1);
    }

    @Override
    public void goForward() {
        step(1);
    }

    @Override
    public void reload() {
        HistoryItem item = current();
        if (item != null && !destroyed) {
            load(item);
        }
    }

    @Override
    public void destroy() {
        destroyed = true;
        history.clear();
        index = -1;
        webViewClient = null;
        chromeClient = null;
        backForwardListClient = null;
        clientExtension = null;
        chromeClientExtension = null;
        selectListener = null;
        jsInterfaces.clear();
        WebViewList.remove(this);
    }

    @Override
    public boolean pageUp(boolean top, int height) {
        int y = top ? 0 : Math.max(0, getScrollY() - height);
        if (y == getScrollY()) {
            return false;
        }
        scrollTo(getScrollX(), y);
        return true;
    }

    /**
     * Height of the drawn page in CSS pixels.
     */
    @Override
    public int getContentHeight() {
        Layout l = ensureLayout();
        float density = getResources().getDisplayMetrics().density;
        return l == null ? 0 : (int) ((l.getHeight() + 2 * padding()) / density);
    }

    @Override
    public String getUrl() {
        HistoryItem item = current();
        return item != null ? item.url : null;
    }

    @Override
    public String getOriginalUrl() {
        HistoryItem item = current();
        return item != null ? item.originalUrl : null;
    }

    @Override
    public String getTitle() {
        HistoryItem item = current();
        return item != null ? item.title : null;
    }

    @Override
    public void pauseTimers() {
        synchronized (pausedLoads) {
            timersPaused = true;
        }
    }

    @Override
    public void resumeTimers() {
        ArrayList<Runnable> loads;
        synchronized (pausedLoads) {
            timersPaused = false;
            loads = new ArrayList<Runnable>(pausedLoads);
            pausedLoads.clear();
        }
        for (Runnable r : loads) {
            handler.post(r);
        }
    }

    /**
     * The page holds only text, so whatever is pressed is of no known type.
     */
    @Override
    public HitTestResult getHitTestResult() {
        return new HitTestResult(HitTestResult.UNKNOWN_TYPE, null, null, new Point(touchPoint), false);
    }

    // ---- IX5WebViewExtension

    @Override
    public void setWebBackForwardListClient(IX5WebBackForwardListClient client) {
        backForwardListClient = client;
    }

    @Override
    public void setWebViewClientExtension(IX5WebViewClientExtension client) {
        clientExtension = client;
    }

    @Override
    public IX5WebViewClientExtension getWebViewClientExtension() {
        return clientExtension;
    }

    @Override
    public void setWebChromeClientExtension(ProxyWebChromeClientExtension client) {
        chromeClientExtension = client;
    }

    @Override
    public void setSelectListener(ISelectionInterface listener) {
        selectListener = listener;
    }

    @Override
    public void setScrollListener(IX5ScrollListener listener) {
        scrollListener = listener;
    }

    /**
     * Only the two side drawables are used: they are drawn at the edges while over-scrolled.
     */
    @Override
    public void setOverScrollParams(int overScrollMode, int leftBounce, int rightBounce, int topBounce,
            int bottomBounce, int color, Drawable background, Drawable leftDrawable, Drawable rightDrawable) {
        overScrollLeft = leftDrawable;
        overScrollRight = rightDrawable;
    }

    @Override
    public void setVerticalTrackDrawable(Drawable drawable) {
        if (Build.VERSION.SDK_INT >= 29) {
            // Below API level 29 the drawable is ignored, since setVerticalScrollbarThumbDrawable
            // only exists from that level.
            setVerticalScrollbarThumbDrawable(drawable);
        }
    }

    @Override
    public void active() {
        active = true;
    }

    @Override
    public void deactive() {
        active = false;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public IX5WebHistoryItem getHistoryItem(int step) {
        int i = index + step;
        return index >= 0 && i >= 0 && i < history.size() ? history.get(i) : null;
    }

    @Override
    public IX5WebSettingsExtension getSettingsExtension() {
        return settingsExtension;
    }

    /**
     * The page has no input fields.
     */
    @Override
    public boolean inputNodeIsPasswordType() {
        return false;
    }

    @Override
    public String getFocusCandidateText() {
        return null;
    }

    @Override
    public Point getSinglePressPoint() {
        return new Point(touchPoint);
    }

    /**
     * Selects the page's text (its title) and reports the selection's bounds.
     */
    @Override
    public void enterSelectionMode(boolean browseOnly) {
        HistoryItem item = current();
        Layout l = ensureLayout();
        if (item == null || l == null) {
            if (selectListener != null) {
                selectListener.onSelectionBeginFailed(touchPoint.x, touchPoint.y);
            }
            return;
        }
        // The whole title is selected wherever the press was, and browseOnly is never read,
        // whereas an engine's selection starts at the word under the press point.
        selection = item.title;
        invalidate();
        if (selectListener != null) {
            int pad = padding();
            int lineEnd = l.getLineForOffset(Math.max(0, item.title.length() - 1));
            Rect start = new Rect(pad, pad, pad + 1, pad + l.getLineBottom(0));
            Rect end = new Rect(pad + (int) l.getLineRight(lineEnd) - 1, pad + l.getLineTop(lineEnd),
                    pad + (int) l.getLineRight(lineEnd), pad + l.getLineBottom(lineEnd));
            selectListener.onSelectionBegin(start, end, start.left, start.top, (short) 0);
            selectListener.onSelectionDone(new Rect(0, 0, getWidth(), getHeight()), true);
        }
    }

    @Override
    public void leaveSelectionMode() {
        if (selection == null) {
            return;
        }
        selection = null;
        invalidate();
        if (selectListener != null) {
            selectListener.onSelectCancel();
        }
    }

    @Override
    public String getSelectionText() {
        return selection != null ? selection : "";
    }

    /**
     * 1 while text is selected, 0 otherwise.
     */
    @Override
    public int seletionStatus() {
        return selection != null ? 1 : 0;
    }

    /**
     * Hands the selected text to the selection listener.
     */
    @Override
    public void copyText() {
        if (selection != null && selectListener != null) {
            selectListener.setText(selection, false);
        }
    }

    /**
     * The page's text cannot be edited, so nothing is cut or pasted.
     */
    @Override
    public void cutText(CharSequence text) {
    }

    @Override
    public void pasteText(CharSequence text) {
    }

    @Override
    public void snapshotVisible(Canvas canvas, boolean invalidateContent, boolean disableVerticalScrollBar,
            boolean disableHorizontalScrollBar, boolean darkMode) {
        // Of the flags only darkMode is read: no scroll bars are drawn here and the content is not
        // invalidated, so the other three change nothing.
        canvas.save();
        canvas.translate(-getScrollX(), -getScrollY());
        if (getBackground() != null) {
            getBackground().draw(canvas);
        }
        drawPage(canvas, darkMode || !settingsExtension.getDayOrNight());
        canvas.restore();
    }

    // ---- drawing

    private int padding() {
        return (int) (16 * getResources().getDisplayMetrics().density);
    }

    /**
     * The title in bold over the URL, wrapped to the view's width.
     */
    private Layout ensureLayout() {
        HistoryItem item = current();
        int width = getWidth() - 2 * padding();
        if (item == null || width <= 0) {
            return null;
        }
        if (layout == null || layout.getWidth() != width) {
            float density = getResources().getDisplayMetrics().density;
            TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
            paint.setTextSize(16 * density * settings.getTextZoom() / 100f);
            String text = item.title + "\n" + item.url;
            android.text.SpannableString span = new android.text.SpannableString(text);
            span.setSpan(new android.text.style.StyleSpan(Typeface.BOLD), 0, item.title.length(), 0);
            span.setSpan(new android.text.style.RelativeSizeSpan(1.3f), 0, item.title.length(), 0);
            layout = StaticLayout.Builder.obtain(span, 0, span.length(), paint, width).build();
        }
        return layout;
    }

    private void drawPage(Canvas canvas, boolean night) {
        Layout l = ensureLayout();
        if (l == null) {
            return;
        }
        l.getPaint().setColor(night ? Color.LTGRAY : Color.DKGRAY);
        canvas.save();
        canvas.translate(padding(), padding());
        if (selection != null) {
            android.graphics.Paint mark = new android.graphics.Paint();
            mark.setColor(0x553388ff);
            int lastLine = l.getLineForOffset(Math.max(0, selection.length() - 1));
            canvas.drawRect(0, 0, l.getWidth(), l.getLineBottom(lastLine), mark);
        }
        l.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPage(canvas, !settingsExtension.getDayOrNight());
        if (overScrollLeft != null && getScrollX() < 0) {
            overScrollLeft.setBounds(getScrollX(), getScrollY(), 0, getScrollY() + getHeight());
            overScrollLeft.draw(canvas);
        }
        if (overScrollRight != null && getScrollX() > 0) {
            overScrollRight.setBounds(getWidth(), getScrollY(), getWidth() + getScrollX(), getScrollY() + getHeight());
            overScrollRight.draw(canvas);
        }
        if (!painted && current() != null) {
            painted = true;
            if (clientExtension != null) {
                clientExtension.didFirstVisuallyNonEmptyPaint();
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layout = null;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (clientExtension != null) {
            clientExtension.onScrollChanged(l, t, oldl, oldt);
            clientExtension.onScrollChanged(l, t, oldl, oldt, this);
        }
    }

    @Override
    protected int computeVerticalScrollRange() {
        Layout l = ensureLayout();
        return l == null ? getHeight() : Math.max(getHeight(), l.getHeight() + 2 * padding());
    }

    /**
     * Records the press point and scrolls with the finger inside the page's height; a pull past
     * either side edge goes to the scroll listener.
     */
    private float lastX;
    private float lastY;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchPoint.set((int) event.getX(), (int) event.getY());
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                int dx = (int) (lastX - event.getX());
                int dy = (int) (lastY - event.getY());
                lastX = event.getX();
                lastY = event.getY();
                int maxY = Math.max(0, computeVerticalScrollRange() - getHeight());
                int y = Math.max(0, Math.min(maxY, getScrollY() + dy));
                if (y != getScrollY()) {
                    scrollTo(getScrollX(), y);
                }
                // The page never scrolls sideways: a horizontal drag only goes to the scroll
                // listener as an over-scroll with the scroll X unchanged, and no fling follows
                // when the finger lifts.
                if (dx != 0 && scrollListener != null) {
                    scrollListener.onOverScroll(dx, 0, getScrollX(), getScrollY(), 0, maxY, 0, 0, true);
                }
                break;
            }
            default:
                break;
        }
        super.onTouchEvent(event);
        return true;
    }
}
