/*
 * Tests the download page and its list adapter against one paused task record, which setUp writes
 * straight into the download database for DownloadEngine to load. Where a test needs bound rows,
 * the page is measured and laid out at 480 by 800, and views are found by their text or type with
 * depth-first searches. One test inserts a second task, runs a refresh, and checks that each row
 * view shows the task now at its place. The other tests open the dialog behind a row, or confirm
 * the clear dialog and poll the engine until the task is gone.
 */
package com.tencent.mtt.miniqb.download.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evlabex.tencent.common.http.Apn;
import com.evlabex.tencent.context.ContextHolder;
import com.tencent.mtt.miniqb.base.MidPage;
import com.tencent.mtt.miniqb.base.MiniQbLauncher;
import com.tencent.mtt.miniqb.basemodule.config.AppContext;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;
import com.tencent.mtt.miniqb.download.engine.core.storage.util.TaskDbMapper;
import com.tencent.mtt.miniqb.download.engine.database.DownloadDatabase;
import com.tencent.mtt.miniqb.download.engine.database.DownloadEngine;
import com.tencent.mtt.miniqb.download.engine.transfer.http.DownloadTask;
import com.tencent.mtt.miniqb.uifw2.base.ui.scroll.ScrollRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import dalvik.system.DexClassLoader;

/**
 * The download list: its rows get the views of their types, a progress refresh binds the shown
 * rows again to the tasks at their places, the "my files" row opens the upgrade dialog, and the clear button removes the listed
 * tasks.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadPageTest {
    Activity activity;
    DownloadTask task;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResourceUtil.init(activity, System.getProperty("miniqb.installPath") + "/miniqbres.apk");
        ContextHolder.setContext(activity.getApplicationContext());
        AppContext.init(activity);
        MiniQbLauncher.appContext = activity.getApplicationContext();
        Apn.setApplicationContext(activity);
        DownloadManager.getInstance();
        // A paused record left by an earlier run; nothing is fetched for it.
        File dir = Files.createTempDirectory("page").toFile();
        // Built with the engine's DownloadTask constructor, set to status 6, and written as a row
        // through TaskDbMapper. loadSchedule then reads the table, and task is the engine's object
        // for the inserted id, not paused itself.
        DownloadTask paused = new DownloadTask(activity, -1, "http://127.0.0.1:9/x.txt", "x.txt", dir.getPath(), 0L, 10L, true, null, 0, false);
        paused.setStatus((byte) 6);
        int id = DownloadDatabase.DownloadWriter.getInstance().insertValues(TaskDbMapper.toContentValues(paused));
        DownloadEngine.loadSchedule();
        task = DownloadEngine.getTaskById(id);
    }

    /**
     * Depth-first search for the first TextView whose text matches by content, so any CharSequence
     * form of the text still matches. It returns null when none does.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void rowsGetTheViewOfTheirType() {
        DownloadHistoryAdapter adapter = new DownloadHistoryAdapter(new ScrollRecyclerView(activity, true, false));
        // The adapter's items are loaded from the engine before they are counted and typed.
        adapter.loadDownloadList();

        FrameLayout parent = new FrameLayout(activity);
        for (int i = 0; i < adapter.getItemCount(); i++) {
            int type = adapter.getItemViewType(i);
            // Each item's own type field must be what getItemViewType returns, and the holder for
            // the stored task's item must wrap a DownloadItemView.
            assertEquals(adapter.getItem(i).type, type);
            if (adapter.getItem(i).data == task) {
                assertTrue(adapter.createViewHolder(parent, type).targetView instanceof DownloadItemView);
            }
        }
        // Position 0 must report type 2.
        assertEquals(2, adapter.getItemViewType(0));
    }

    /**
     * Returns the first DownloadItemView in depth-first child order, or null.
     */
    static DownloadItemView findRow(View view) {
        if (view instanceof DownloadItemView) {
            return (DownloadItemView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            DownloadItemView found = findRow(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void progressRefreshBindsTheShownRowAgain() {
        DownloadPage page = new DownloadPage(activity);
        // An exact measure and layout give the list the room to create and bind its rows without a
        // window.
        page.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 480, 800);
        DownloadItemView row = findRow(page);
        // Before any change, the first row shows the paused text for the stored task.
        assertTrue(row.stateView.getText().toString().startsWith("已暂停"));

        // The stored task's status changes only in memory, and a new paused task is inserted and
        // loaded, so the refresh must both rebind rows and shift them.
        task.setStatus((byte) 3);
        // A task added while the list is open moves the shown rows down: each shows its own task.
        DownloadTask added = new DownloadTask(activity, -1, "http://127.0.0.1:9/y.txt", "y.txt", activity.getCacheDir().getPath(), 0L, 10L, true, null, 0, false);
        added.setStatus((byte) 6);
        DownloadDatabase.DownloadWriter.getInstance().insertValues(TaskDbMapper.toContentValues(added));
        DownloadEngine.loadSchedule();
        // scheduleRefresh posts its work, so the main looper is idled before the rows are read.
        page.scheduleRefresh();
        ShadowLooper.idleMainLooper();
        // The row object kept from before now shows the added task, still paused, which means the
        // new task is listed ahead of the old one.
        assertEquals("y.txt", row.nameView.getText().toString());
        assertTrue(row.stateView.getText().toString().startsWith("已暂停"));
        // The old task's row is found two levels above its name text and must now show the text
        // for the status set above.
        DownloadItemView moved = (DownloadItemView) find(page, "x.txt").getParent().getParent();
        assertTrue(moved.stateView.getText().toString().startsWith("已完成"));
    }

    @Test
    public void myFilesRowOpensTheUpgradeDialog() {
        // The window is started first, and it is closed at the end of this test because this class
        // has no tearDown.
        MidPage.init(activity.getApplicationContext(), new DexClassLoader("", activity.getCacheDir().getPath(), null,
                getClass().getClassLoader()), System.getProperty("miniqb.installPath"));
        MidPage.startQBWeb(activity, "http://127.0.0.1:9/");
        ShadowLooper.idleMainLooper();
        DownloadPage page = new DownloadPage(activity);
        page.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 480, 800);

        ((View) find(page, "我的文件").getParent()).performClick();
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "立即升级"));
        MiniQbLauncher.getInstance().closeMiniQb();
    }

    @Test
    public void clearButtonRemovesTheListedTasks() throws Exception {
        DownloadPage page = new DownloadPage(activity);

        // The first click opens the confirm dialog; the second clicks the same label inside that
        // dialog.
        find(page, "清空").performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        find(confirm.getWindow().getDecorView(), "清空").performClick();

        // Removal is not finished when the click returns, so the engine is polled for up to five
        // seconds. Queued main-looper work then runs before the final check.
        for (int i = 0; i < 100 && DownloadEngine.getTaskById(task.getId()) != null; i++) {
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        assertNull(DownloadEngine.getTaskById(task.getId()));
    }
}
