/*
 * Launches the mini browser the way a host app would and records what it shows, choosing the entry
 * point from the system property call (default "url") and an optional arg. After MidPage.init, one
 * branch calls the matching MidPage entry and keeps its return code in ret; the download branch
 * leaves ret at 0. The main looper is then driven while background threads get real time. Finally,
 * the latest showing dialog, or the activity's window when no dialog is showing, is laid out at
 * 480 by 800, printed as a view tree and drawn to host-<call>.png under the install path.
 */
package com.tencent.mtt.miniqb.example;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.TextView;

import com.tencent.mtt.miniqb.base.MidPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import dalvik.system.DexClassLoader;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, as an example: an Activity opens the mini browser through MidPage. Not a test;
 * run it with mvn -B test -Dtest=HostExample -Dcall=url|night|file|images|download|plugin|close
 * [-Darg=...]. It prints the shown window's view tree with its visible texts and writes
 * host-&lt;call&gt;.png into the build folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostExample {

    /**
     * A call value that matches no branch starts nothing, so ret stays 0 and only the activity's
     * own window is captured.
     */
    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Context app = activity.getApplicationContext();
        String installPath = System.getProperty("miniqb.installPath");
        // An empty dex path adds no classes, so lookups go to the test's class loader.
        DexClassLoader loader = new DexClassLoader("", app.getCacheDir().getPath(), null, HostExample.class.getClassLoader());
        MidPage.init(app, loader, installPath);
        // Lets main-thread work posted by init run before any entry point is called.
        idle();

        String call = System.getProperty("call", "url");
        String arg = System.getProperty("arg");
        int ret = 0;
        if ("url".equals(call)) {
            ret = MidPage.startQBWeb(activity, arg != null ? arg : "http://www.example.com/");
        } else if ("night".equals(call)) {
            ret = MidPage.startQBWebWithNightFullscreenMode(activity, arg != null ? arg : "http://www.example.com/", 0);
        } else if ("file".equals(call)) {
            // A given arg is used as a path as it is; only the default readme.txt in the cache
            // folder is created here.
            File file = new File(arg != null ? arg : app.getCacheDir() + "/readme.txt");
            if (arg == null) {
                FileOutputStream out = new FileOutputStream(file);
                out.write("小文件\nA small text file.\n".getBytes("UTF-8"));
                out.close();
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("local", "true");
            ret = MidPage.startMiniQB(activity, file.getPath(), "", params);
        } else if ("images".equals(call)) {
            // The linked map keeps the entries in the order they were put: 0.png red, 1.png green,
            // 2.png blue.
            Map<String, Bitmap> images = new LinkedHashMap<String, Bitmap>();
            int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
            for (int i = 0; i < colors.length; i++) {
                Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(colors[i]);
                images.put("http://www.example.com/" + i + ".png", bitmap);
            }
            ret = MidPage.startMiniQBWithImages(activity, images, new HashMap<String, Boolean>(), 0, "example");
        } else if ("download".equals(call)) {
            // The size is 1024 * 1024 = 1048576 bytes. This entry returns nothing, so ret stays 0
            // for this call.
            MidPage.onDownloadStart(activity, arg != null ? arg : "http://www.example.com/file.apk", "Mozilla/5.0", null,
                    "attachment; filename=file.apk", "application/vnd.android.package-archive", "file.apk", 1024 * 1024, "", "");
        } else if ("plugin".equals(call)) {
            ret = MidPage.startMiniQBFramework(activity, arg != null ? arg : "http://www.example.com/", 1, new Bundle(),
                    new ValueCallback<Integer>() {
                        @Override
                        public void onReceiveValue(Integer value) {
                            // The callback may run after the capture below, or not at all, in
                            // which case nothing is printed.
                            System.out.println("plugin result: " + value);
                        }
                    });
        } else if ("close".equals(call)) {
            ret = MidPage.startQBWeb(activity, arg != null ? arg : "http://www.example.com/");
            // Lets the page open fully before closeMiniQB, so the capture shows what remains after
            // closing.
            idle();
            MidPage.closeMiniQB();
        }
        // Background work (the plugin module's load) reports on the main thread.
        for (int i = 0; i < 20; i++) {
            // Each round gives background threads 100 ms of real time and then runs one second of
            // looper time; 20 rounds add up to about 2 s real and 20 s on the looper clock.
            Thread.sleep(100);
            idle();
        }
        System.out.println("call " + call + " returned " + ret);

        Dialog dialog = ShadowDialog.getLatestDialog();
        // When there is no dialog, or it is dismissed, the activity's window is captured instead.
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        int width = 480;
        int height = 800;
        // Measure and layout are forced to exactly 480 by 800, so the printed sizes and the
        // picture always use the same frame.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        idle();
        print(root, "");
        // Drawing yields real pixels only because the class runs with native graphics mode.
        Bitmap shot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File png = new File(installPath, "host-" + call + ".png");
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality value of 100 has no effect.
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: " + png);
    }

    private static void idle() {
        // Advances the main looper's clock by one second and runs every task that falls due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Prints one line per visible view, as the class name and width x height, with the text in
     * quotes for a TextView that has any. Children are indented two more spaces than their parent.
     * A view that is not VISIBLE is skipped together with its whole subtree.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
