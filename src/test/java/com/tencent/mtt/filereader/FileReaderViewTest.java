package com.tencent.mtt.filereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;

import com.tencent.mtt.miniqb.base.MidPage;
import com.tencent.mtt.miniqb.base.MiniQbLauncher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import dalvik.system.DexClassLoader;

/**
 * The reader dialog as the launcher opens it: its page stack of reader page and panels.
 */
@RunWith(RobolectricTestRunner.class)
public class FileReaderViewTest {
    private Activity activity;
    private FileReaderView reader;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Context app = activity.getApplicationContext();
        MidPage.init(app, new DexClassLoader("", app.getCacheDir().getPath(), null, getClass().getClassLoader()),
                System.getProperty("miniqb.installPath"));
        File file = new File(activity.getCacheDir(), "report.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write("hello".getBytes("UTF-8"));
        out.close();
        assertEquals(0, MiniQbLauncher.getInstance().showFileReader(activity, file.getPath(), null));
        idle();
        reader = MiniQbLauncher.getInstance().fileReaderView;
        assertTrue(reader.isShowing());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void backOnTheReaderPageClosesTheDialog() {
        reader.onBackPressed();
        idle();
        assertFalse(reader.isShowing());
        assertNull(MiniQbLauncher.getInstance().fileReaderView);
    }

    @Test
    public void recentFilesPanelListsTheFileAndBackReturnsToTheReader() {
        shadowOf(ReadRecordManager.getInstance().recordLooper).idle();
        reader.showSettingsPanel();
        idle();
        PageFlipView pages = (PageFlipView) reader.getWindow().getDecorView().findViewById(101).getParent();
        RecentFilesPanel panel = (RecentFilesPanel) pages.getTopView();
        // Newest first: the file just opened heads the list.
        assertEquals("report.txt", panel.adapter.fileList.get(0).fileName);

        reader.onBackPressed();
        idle();
        assertEquals(101, pages.getTopView().getId());
        assertTrue(reader.isShowing());
    }

    @Test
    public void pdfPasswordIsSentToTheReaderAndAWrongOneOffersARetry() {
        reader.onCommand(5061, null, null);
        idle();
        PdfPasswordDialog dialog = (PdfPasswordDialog) ShadowDialog.getLatestDialog();
        assertFalse(dialog.getFirstButton().isEnabled());
        dialog.inputView.getEditText().setText("1234");
        assertTrue(dialog.getFirstButton().isEnabled());

        dialog.getFirstButton().performClick();
        idle();
        // The stand-in reader opens no encrypted file, so the password is refused.
        Dialog error = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, error);
        assertFalse(dialog.isShowing());
        assertTrue(error.isShowing());
        assertTrue(reader.isShowing());
    }
}
