/*
 * Calls MidPage's static entry points as a host would and checks the result in MiniQbLauncher's
 * state. The areas covered are web windows, the file reader, image pages, plugin modules,
 * downloads, shortcuts, WUP callbacks and the page script bridge. setUp initialises the module and
 * idles the main looper, and tearDown closes the launcher after every test. Most tests start
 * something, call idle() so the posted work runs, and then read the result back. They look at the
 * launcher's static fields (midPageView, floatingPage, fileReaderView) or at the current tab of
 * its TabManager, and find views through ViewTrees and ShadowDialog.
 */
package com.tencent.mtt.miniqb.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.TextView;

import com.tencent.mtt.miniqb.base.ui.ImageEdit.ImageEditView;
import com.tencent.mtt.miniqb.base.ui.ImageScan.ZoomImageView;
import com.tencent.mtt.miniqb.base.ui.MidPageView;
import com.tencent.mtt.miniqb.base.ui.ad.PushTipsView;
import com.tencent.mtt.miniqb.base.ui.jsextension.JsMiniQBExtensions;
import com.tencent.mtt.miniqb.basemodule.wup.IWUPRequestCallBack;
import com.tencent.mtt.miniqb.basemodule.wup.WUPRequest;
import com.tencent.mtt.miniqb.basemodule.wup.WUPResponse;
import com.tencent.mtt.miniqb.launch.EventManager;
import com.tencent.smtt.webkit.WebSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import dalvik.system.DexClassLoader;

import static com.tencent.mtt.miniqb.base.ViewTrees.showsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host calls, made through MidPage as the example host makes them.
 */
@RunWith(RobolectricTestRunner.class)
public class MidPageTest {
    /**
     * Shared page address used by the tests that open a web window.
     */
    private static final String URL = "http://www.example.com/page.html";
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Context app = activity.getApplicationContext();
        MidPage.init(app, new DexClassLoader("", app.getCacheDir().getPath(), null, getClass().getClassLoader()),
                System.getProperty("miniqb.installPath"));
        // Running the work that init posts is what lets initFinishesItsStage find the launch stage
        // finished right after setUp.
        idle();
    }

    @After
    public void tearDown() {
        // Each test that opens a window depends on this teardown, so the next test starts without
        // a window.
        MiniQbLauncher.getInstance().closeMiniQb();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void initFinishesItsStage() {
        assertTrue(EventManager.getInstance().isCurrentFinished());
        assertNotNull(MiniQbLauncher.getInstance().getWebViewWrapper());
    }

    @Test
    public void openUrlShowsTheWindowAndLoadsTheUrl() {
        // The result is 0 when a window opens; contextThatIsNotAnActivityIs1001 shows the code
        // returned for an application context.
        assertEquals(0, MidPage.startQBWeb(activity, URL));
        idle();
        MidPageView window = MiniQbLauncher.midPageView;
        assertTrue(window.isDialogShowing());
        assertEquals(URL, MiniQbLauncher.getInstance().getWebManager().getCurrentTab().getUrl());
        // The address shows as text somewhere in the window, so the URL bar reflects the loaded
        // page.
        assertTrue(showsText(window, URL));
        assertFalse(window.isFullscreen());
    }

    @Test
    public void nightFullScreenHidesTheBars() {
        assertEquals(0, MidPage.startQBWebWithNightFullscreenMode(activity, URL, 0));
        idle();
        MidPageView window = MiniQbLauncher.midPageView;
        assertTrue(window.isFullscreen());
        assertFalse(window.isDayMode());
        // The first touch on the page hides the toolbar too and brings up the full-screen button.
        window.urlBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.GONE, window.getToolbar().getVisibility());
    }

    @Test
    public void adUrlOpensWithTheHostSettings() {
        WebSettings settings = new WebSettings();
        // The ad URL opens a window that loads it in the current tab, just as startQBWeb does.
        MidPage.handleAdsUrl(activity, settings, URL, true);
        idle();
        assertTrue(MiniQbLauncher.midPageView.isDialogShowing());
        assertEquals(URL, MiniQbLauncher.getInstance().getWebManager().getCurrentTab().getUrl());
    }

    @Test
    public void wupReplyReachesItsCallback() {
        // The array lets the anonymous callback hand back the request it received, since it can
        // only capture final locals.
        final WUPRequest[] failed = new WUPRequest[1];
        WUPRequest request = new WUPRequest("Security", "doSecurityReqest");
        MidPage.handleWupCallback(request, new IWUPRequestCallBack() {
            @Override
            public void onWUPTaskSuccess(WUPRequest request, WUPResponse response) {
            }

            @Override
            public void onWUPTaskFail(WUPRequest request) {
                failed[0] = request;
            }
        }, null, false);
        // The fail callback runs before handleWupCallback returns, with the same request object;
        // no idle is needed.
        assertSame(request, failed[0]);
    }

    @Test
    public void localFileOpensTheReaderAndCloses() throws Exception {
        File file = new File(activity.getCacheDir(), "note.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write("hello".getBytes("UTF-8"));
        out.close();
        Map<String, String> params = new HashMap<String, String>();
        params.put("local", "true");
        // Whether the file can be opened is judged from its name alone.
        assertTrue(MidPage.canOpenFile(activity, file.getName()));
        final List<String> told = new ArrayList<String>();
        assertEquals(0, MidPage.startMiniQB(activity, file.getPath(), "", params, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                told.add(value);
            }
        }));
        idle();
        // The callback received exactly one value once the reader opened.
        assertEquals("[fileReaderOpened]", told.toString());
        // A second open while the first shows: the first reader's late dismiss leaves the new one in place.
        assertEquals(0, MidPage.startMiniQB(activity, file.getPath(), "", params));
        // After the second open and its idle, the launcher still holds a reader instead of losing
        // it to the first dialog's dismiss.
        idle();
        assertNotNull(MiniQbLauncher.getInstance().fileReaderView);
        // Closing through MidPage clears the launcher's reader reference once the looper has run.
        MidPage.closeFileReader();
        idle();
        assertNull(MiniQbLauncher.getInstance().fileReaderView);
    }

    @Test
    public void openBrowserListStartsTheViewIntentForTheUrl() {
        MidPage.startQBWeb(activity, URL);
        idle();
        TabManager manager = MiniQbLauncher.getInstance().getWebManager();
        Bundle args = new Bundle();
        args.putString("url", URL);
        // The call is made directly on the TabManager with the URL in the bundle under "url".
        manager.handleMiscCall("openBrowserList", args, manager.getCurrentTab());
        // The view intent is checked right after the call, so it is started synchronously; its
        // data is exactly the URL given.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(URL, started.getDataString());
    }

    @Test
    public void pluginModuleOpensItsContainer() throws Exception {
        final Integer[] result = new Integer[1];
        // The callback fills result[0]; it stays null until the module reports back.
        assertEquals(0, MidPage.startMiniQBFramework(activity, URL, 1, new Bundle(), new ValueCallback<Integer>() {
            @Override
            public void onReceiveValue(Integer value) {
                result[0] = value;
            }
        }));
        // The module loads on a background thread and reports on the main thread.
        for (int i = 0; i < 50 && result[0] == null; i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals(Integer.valueOf(0), result[0]);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void imagesOpenTheImagePageAndPageBySwipe() {
        // A LinkedHashMap keeps a then b in insertion order, so the counter shows a as 1/2 and b
        // as 2/2.
        Map<String, Bitmap> images = new LinkedHashMap<String, Bitmap>();
        images.put("http://www.example.com/a.png", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        images.put("http://www.example.com/b.png", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        Map<String, Boolean> flags = new HashMap<String, Boolean>();
        flags.put("http://www.example.com/a.png", true);
        flags.put("http://www.example.com/b.png", true);
        assertEquals(0, MidPage.startMiniQBWithImages(activity, images, flags, 0, "test"));
        idle();
        View page = MiniQbLauncher.floatingPage;
        // The page opens on the first flagged image, here the first one.
        assertTrue(showsText(page, "1/2"));
        View pager = ((ViewGroup) page).getChildAt(0);
        // The pager's width is read after layout, so the swipe can start near its right edge.
        int width = pager.getWidth();
        long time = SystemClock.uptimeMillis();
        // The swipe goes right to left. It starts 10 px from the right edge and moves in 20 px
        // steps 10 ms apart while x stays above 10, ending with an up at x 10.
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, width - 10, 100, 0));
        for (int x = width - 30; x > 10; x -= 20) {
            pager.dispatchTouchEvent(MotionEvent.obtain(time, time += 10, MotionEvent.ACTION_MOVE, x, 100, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, 10, 100, 0));
        idle();
        assertTrue(showsText(page, "2/2"));
    }

    @Test
    public void aSameSizeImageSetOnTheImagePageIsFittedAgain() {
        Map<String, Bitmap> images = new LinkedHashMap<String, Bitmap>();
        images.put("http://www.example.com/a.png", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        MidPage.startMiniQBWithImages(activity, images, new HashMap<String, Boolean>(), 0, "test");
        idle();
        ZoomImageView image = ViewTrees.find(MiniQbLauncher.floatingPage, ZoomImageView.class);
        // The scale the view chose to fit the first 40 x 30 bitmap.
        float fit = image.getScale();
        image.setImageBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        idle();
        // The new image is fitted as the first was, so a pinch starts from the shown scale.
        assertEquals(fit, image.getScale(), 0.001f);
    }

    @Test
    public void backInTheImageEditorLeavesTheCropFirst() {
        Map<String, Bitmap> images = new LinkedHashMap<String, Bitmap>();
        images.put("http://www.example.com/a.png", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        MidPage.startMiniQBWithImages(activity, images, new HashMap<String, Boolean>(), 0, "test");
        idle();
        ViewGroup page = MiniQbLauncher.floatingPage;
        ((ViewGroup) page.getChildAt(2)).getChildAt(0).performClick(); // 编辑
        page.findViewById(-2801).performClick(); // crop
        // The first back only leaves the crop, so the editor is still in the page.
        ShadowDialog.getLatestDialog().onBackPressed();
        assertNotNull(ViewTrees.find(page, ImageEditView.class));
        // The second back closes the editor, and the image page stays on screen.
        ShadowDialog.getLatestDialog().onBackPressed();
        assertNull(ViewTrees.find(page, ImageEditView.class));
        assertTrue(page.isShown());
    }

    @Test
    public void closeTearsTheWindowDown() {
        MidPage.startQBWeb(activity, URL);
        idle();
        MidPageView window = MiniQbLauncher.midPageView;
        // Closing hides the dialog and clears both the launcher's window field and its web
        // manager.
        MidPage.closeMiniQB();
        idle();
        assertFalse(window.isDialogShowing());
        assertNull(MiniQbLauncher.midPageView);
        assertNull(MiniQbLauncher.getInstance().getWebManager());
    }

    @Test
    public void loadUrlGoesToTheCurrentTab() {
        MidPage.startQBWeb(activity, URL);
        idle();
        MidPage.useQBWebLoadUrl("http://www.example.com/next.html");
        idle();
        assertEquals("http://www.example.com/next.html", MiniQbLauncher.getInstance().getWebManager().getCurrentTab().getUrl());
        // The debug address opens the module's own debug page.
        MidPage.useQBWebLoadUrl("http://debug.browser.example");
        idle();
        assertEquals("调试页面", MiniQbLauncher.getInstance().getWebManager().getCurrentTab().getTitle());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void updateTipShowsItsLabelAndItsDialogCallsNoPageScript() {
        MidPage.startQBWeb(activity, URL);
        idle();
        // This message shows a PushTipsView in the window, which the lookup below finds.
        MiniQbLauncher.midPageView.postMessageWithText(14, "升级完整版浏览器，浏览更流畅");
        idle();
        TextView button = ViewTrees.find(MiniQbLauncher.midPageView, PushTipsView.class).upgradeButton;
        // The label's line fits inside the 56x28dp button less its padding.
        assertTrue(button.getLayout().getHeight() <= button.getHeight() - button.getPaddingTop() - button.getPaddingBottom());
        button.performClick();
        // The window opened this dialog, so no page script is called when it closes.
        assertNull(ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "callbackName"));
    }

    @Test
    public void pageScriptCallsOffTheMainThreadReachTheWindow() throws Exception {
        MidPage.startQBWeb(activity, URL);
        idle();
        final JsMiniQBExtensions miniqb = new JsMiniQBExtensions();
        // The bridge call runs on its own thread, and join() makes sure it has returned before the
        // first check.
        Thread script = new Thread(new Runnable() {
            @Override
            public void run() {
                miniqb.openADPushUrl("{\"targeturl\":\"http://www.example.com/ad.html\",\"targetid\":\"7\"}");
            }
        });
        script.start();
        script.join();
        // The ad page opens on the window's thread, not on the script's.
        assertEquals(URL, MiniQbLauncher.getInstance().getWebManager().getCurrentTab().getUrl());
        // Only after the main looper runs does the ad page load in the current tab.
        idle();
        assertEquals("http://www.example.com/ad.html", MiniQbLauncher.getInstance().getWebManager().getCurrentTab().getUrl());
        // Closing a dialog opened with a callback runs the callback in the page, which stays where it is.
        miniqb.downloadQB("{}", "cb2");
        idle();
        ShadowDialog.getLatestDialog().onBackPressed();
        idle();
        assertEquals("http://www.example.com/ad.html", MiniQbLauncher.getInstance().getWebManager().getCurrentTab().getUrl());
    }

    @Test
    public void adPageWithANumericTargetIdOpens() {
        MidPage.startQBWeb(activity, URL);
        idle();
        // Here targetid is a JSON number, where the earlier test sends it as a string.
        new JsMiniQBExtensions().openADPushUrl("{\"targeturl\":\"http://www.example.com/ad.html\",\"targetid\":7}");
        idle();
        assertEquals("http://www.example.com/ad.html", MiniQbLauncher.getInstance().getWebManager().getCurrentTab().getUrl());
    }

    @Test
    public void downloadOpensTheWindowAndTheDownloadSheet() {
        // The arguments are the URL, user agent, a null, the content disposition, the MIME type, a
        // file name and a length of 1024.
        MidPage.onDownloadStart(activity, "http://www.example.com/get?id=7", "Mozilla/5.0", null,
                "attachment; filename=file.apk", "application/vnd.android.package-archive", "file.apk", 1024, "", "");
        idle();
        // The name comes from the content disposition, so it shows only when the arguments arrive in order.
        assertTrue(MiniQbLauncher.getInstance().isMidPageShowing());
        // The sheet shows the file name, so the content disposition was read from its own
        // argument.
        assertTrue(showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "file.apk"));
    }

    @Test
    public void fullBrowserDownloadAsksFirstOffWifi() {
        // The dialog below asks before the download starts; the check expects that question to
        // show.
        MidPage.startDownloadFromWebPage(activity, 2, "http://www.example.com/qb.apk", URL, "qb.apk", new Bundle());
        idle();
        assertTrue(showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "您当前处于非wifi环境,是否继续下载?"));
    }

    @Test
    public void shortcutIsCreatedAndFound() {
        MidPage.createMiniQBShortCut(activity, "例子", URL, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // A shortcut is found by URL and name together; the same name with another URL is not
        // found.
        assertTrue(MidPage.isMiniQBShortCutExist(activity, URL, "例子"));
        assertFalse(MidPage.isMiniQBShortCutExist(activity, "http://other.example.com/", "例子"));
    }

    @Test
    public void userAgentAndVersionAfterOpening() {
        MidPage.startQBWeb(activity, URL);
        idle();
        // After a window has opened, the user agent carries the MiniQB/ token and a version value
        // is available.
        assertTrue(MidPage.getMiniQBUA().contains("MiniQB/"));
        assertNotNull(MidPage.getMiniQBVC());
    }

    @Test
    public void contextThatIsNotAnActivityIs1001() {
        assertEquals(1001, MidPage.startQBWeb(activity.getApplicationContext(), URL));
        // A context that is not an activity is refused before any window is made.
        assertNull(MiniQbLauncher.midPageView);
    }
}
