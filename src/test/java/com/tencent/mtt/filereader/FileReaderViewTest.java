/*
 * Opens the file reader dialog through MiniQbLauncher on a Robolectric activity and drives it from
 * the outside: back presses, the settings panel, the PDF password dialog, the "open with" menu
 * item, a missing file and an edge swipe. Each test starts from setUp, which writes a small text
 * file, opens it with showFileReader and checks that the dialog is showing. Every step that posts
 * work is followed by idle() before anything is asserted. Tests reach the page stack through the
 * parent of the view with id 101, take dialogs from ShadowDialog.getLatestDialog and find labels
 * with findText, and tearDown closes the reader through MidPage.
 */
package com.tencent.mtt.filereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.mtt.miniqb.base.MidPage;
import com.tencent.mtt.miniqb.base.MiniQbLauncher;
import com.tencent.mtt.miniqb.uifw2.base.ui.base.InputBarLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.base.InputTextListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import dalvik.system.DexClassLoader;

/**
 * The reader dialog as the launcher opens it: its page stack of reader page and panels, the
 * password dialog and the "open with" chooser.
 */
@RunWith(RobolectricTestRunner.class)
public class FileReaderViewTest {
    private Activity activity;
    private FileReaderView reader;

    @Before
    public void setUp() throws Exception {
        // setup() takes the activity through create, start and resume, so it is live and can host
        // dialogs.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Context app = activity.getApplicationContext();
        // Initialises the module with the application context, a class loader whose parent is the
        // test's own loader, and the install path from the miniqb.installPath system property.
        MidPage.init(app, new DexClassLoader("", app.getCacheDir().getPath(), null, getClass().getClassLoader()),
                System.getProperty("miniqb.installPath"));
        // The file gets five bytes of real content, so the reader opens an existing file; the
        // missing-file test further down uses a path that is never written.
        File file = new File(activity.getCacheDir(), "report.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write("hello".getBytes("UTF-8"));
        out.close();
        // A result of 0 is what the tests expect from a successful open; setUp fails on any other
        // value.
        assertEquals(0, MiniQbLauncher.getInstance().showFileReader(activity, file.getPath(), null));
        idle();
        // The launcher keeps the open dialog in this field; tests read it back as null once the
        // dialog closes.
        reader = MiniQbLauncher.getInstance().fileReaderView;
        assertTrue(reader.isShowing());
    }

    @After
    public void tearDown() {
        MidPage.closeFileReader();
        idle();
    }

    private static void idle() {
        // In paused looper mode, idleFor moves the main looper clock on by one second and runs
        // every task due within it, delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void backOnTheReaderPageClosesTheDialog() {
        // With no panel above the reader page, back dismisses the whole dialog rather than popping
        // a page.
        reader.onBackPressed();
        idle();
        assertFalse(reader.isShowing());
        assertNull(MiniQbLauncher.getInstance().fileReaderView);
    }

    @Test
    public void recentFilesPanelListsTheFileAndBackReturnsToTheReader() {
        // Read records are written on their own looper; idling it first stores the record of the
        // file just opened, so the panel has an entry to list.
        shadowOf(ReadRecordManager.getInstance().recordLooper).idle();
        // The settings panel is pushed onto the page stack, and the cast below relies on a
        // RecentFilesPanel being the top view.
        reader.showSettingsPanel();
        idle();
        PageFlipView pages = (PageFlipView) reader.getWindow().getDecorView().findViewById(101).getParent();
        RecentFilesPanel panel = (RecentFilesPanel) pages.getTopView();
        // Newest first: the file just opened heads the list.
        assertEquals("report.txt", panel.adapter.fileList.get(0).fileName);

        // Back with a panel on top pops only that panel: the top view is again the one with id
        // 101, and the dialog stays open.
        reader.onBackPressed();
        idle();
        assertEquals(101, pages.getTopView().getId());
        assertTrue(reader.isShowing());
    }

    @Test
    public void pdfPasswordIsSentToTheReaderAndAWrongOneOffersARetry() {
        // Command 5061 opens the password dialog, as the cast below shows; the other two arguments
        // are null here.
        reader.onCommand(5061, null, null);
        idle();
        PdfPasswordDialog dialog = (PdfPasswordDialog) ShadowDialog.getLatestDialog();
        // The confirm button stays disabled while the input is empty, and typing any text enables
        // it.
        assertFalse(dialog.getFirstButton().isEnabled());
        dialog.inputView.getEditText().setText("1234");
        assertTrue(dialog.getFirstButton().isEnabled());

        dialog.getFirstButton().performClick();
        idle();
        // The stand-in reader opens no encrypted file, so the password is refused.
        Dialog error = ShadowDialog.getLatestDialog();
        // The refusal arrives as a second dialog; the password dialog itself is gone while the
        // reader stays open.
        assertNotSame(dialog, error);
        assertFalse(dialog.isShowing());
        assertTrue(error.isShowing());
        assertTrue(reader.isShowing());
    }

    @Test
    public void pdfPasswordInputRefocusedReportsEachEditOnce() {
        reader.onCommand(5061, null, null);
        idle();
        PdfPasswordDialog dialog = (PdfPasswordDialog) ShadowDialog.getLatestDialog();
        final List<String> texts = new ArrayList<String>();
        // The listener is set after the dialog is built, so it sees only edits made from here on.
        dialog.inputView.setListener(new InputTextListener() {
            @Override
            public void onTextChanged(InputBarLayout view, String text) {
                texts.add(text);
            }
        });
        // Focus leaves the input and comes back by a tap on the bar.
        dialog.inputView.getEditText().clearFocus();
        idle();
        dialog.inputView.performClick();
        idle();
        assertTrue(dialog.inputView.getEditText().isFocused());

        // A single edit after the focus cycle must produce exactly one report, carrying the full
        // text.
        dialog.inputView.getEditText().setText("1234");
        assertEquals(1, texts.size());
        assertEquals("1234", texts.get(0));
    }

    @Test
    public void openWithStartsTheChosenViewerRemembersItAndCloses() throws Exception {
        // The activity is registered in the shadow package manager with a label and a VIEW filter
        // for text/plain. This lets a view intent for the .txt file resolve to it and the chooser
        // show it by that label.
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.ViewActivity");
        ActivityInfo info = shadowOf(activity.getPackageManager()).addActivityIfNotPresent(viewer);
        info.nonLocalizedLabel = "示例阅读器";
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // CATEGORY_DEFAULT is needed because implicit activity intents only match filters that
        // declare it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(viewer, filter);

        View item = new View(activity);
        item.setId(131072); // the "open with another app" menu item
        // The menu listener receives a plain View that carries the menu item's id.
        reader.createMenuClickListener().onClick(item);
        idle();
        Dialog chooser = ShadowDialog.getLatestDialog();
        // The app is remembered only when the "always" box is ticked.
        findText(chooser.getWindow().getDecorView(), "总是使用此应用打开").performClick();
        // Tapping the app's label is what starts the viewer and closes the dialog.
        findText(chooser.getWindow().getDecorView(), "示例阅读器").performClick();
        idle();

        // Activities started from any context of this application are queued on the application
        // shadow; this takes the first one.
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(viewer, started.getComponent());
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The package is stored under a key that ends in the file's extension, txt here.
        assertEquals("org.example.viewer", ReaderSettings.getInstance().getString("ReadRecord_LASTAPP_txt"));
        assertFalse(reader.isShowing());
    }

    @Test
    public void missingMusicFileShowsItsErrorAboveThePlayer() {
        File absent = new File(activity.getCacheDir(), "absent.mp3");
        // The open still returns 0 for a file that does not exist; the failure shows only as a
        // dialog.
        assertEquals(0, MiniQbLauncher.getInstance().showFileReader(activity, absent.getPath(), null));
        idle();
        Dialog error = ShadowDialog.getLatestDialog();
        // The error dialog is a different dialog from the reader's own.
        assertNotSame(MiniQbLauncher.getInstance().fileReaderView, error);
        assertTrue(error.isShowing());
        assertNotNull(findText(error.getWindow().getDecorView(), "文件不存在或已损坏"));
    }

    @Test
    public void swipeFromTheLeftEdgeClosesTheDialog() {
        View pages = (View) reader.getWindow().getDecorView().findViewById(101).getParent();
        long down = SystemClock.uptimeMillis();
        // The gesture is a down 5 px from the left edge, three moves and an up at x 260, each 20
        // ms after the last. The finger travels 255 px in 80 ms at a fixed y of 200.
        float[] xs = {5, 60, 120, 200, 260};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + i * 20, action, xs[i], 200, 0);
            pages.dispatchTouchEvent(event);
            event.recycle();
        }
        // The page settles in the draw passes, which the test runs by hand.
        for (int i = 0; i < 20 && reader.isShowing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            pages.computeScroll();
        }
        idle();
        assertFalse(reader.isShowing());
        assertNull(MiniQbLauncher.getInstance().fileReaderView);
    }

    private static TextView findText(View view, String text) {
        // String.valueOf turns a null text into "null", so a view with no text never matches a
        // real label; the match is on the whole text, not part of it.
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return (TextView) view;
        }
        // The search is depth-first in child order and returns the first match, or null when no
        // view shows the text.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
