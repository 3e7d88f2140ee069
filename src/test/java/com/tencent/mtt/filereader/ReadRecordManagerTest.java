/*
 * Checks the list of recently read files kept by ReadRecordManager: its cap of ten, newest-first
 * order, moving a reopened file to the front, records given as JSON descriptors, and the pruning
 * of deleted files. Each add runs the record looper and then the main looper, so the work queued
 * by addRecord has finished before anything is read.
 */
package com.tencent.mtt.filereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.mtt.miniqb.base.MiniQbLauncher;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReadRecordManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ReadRecordManager records;

    @Before
    public void setUp() {
        MiniQbLauncher.appContext = RuntimeEnvironment.getApplication();
        // Both stored lists are emptied so each test starts with no records.
        ReaderSettings.getInstance().saveString("ReadRecord_PATHS", "");
        ReaderSettings.getInstance().saveString("ReadRecord_TIMES", "");
        records = ReadRecordManager.getInstance();
    }

    private String add(String path) {
        records.addRecord(path);
        shadowOf(records.recordLooper).idle();
        shadowOf(Looper.getMainLooper()).idle();
        return path;
    }

    private List<String> names() {
        List<String> names = new ArrayList<String>();
        for (FSFileInfo info : records.getRecords()) {
            names.add(info.fileName);
        }
        return names;
    }

    @Test
    public void keepsTheTenNewestFilesNewestFirstWithoutDuplicates() throws Exception {
        // After eleven adds, f0 is the oldest and falls past the cap of ten.
        for (int i = 0; i < 11; i++) {
            add(tmp.newFile("f" + i + ".txt").getPath());
        }
        // Opening f5 again moves it to the front instead of adding a second row.
        add(new File(tmp.getRoot(), "f5.txt").getPath());
        List<String> names = names();
        assertEquals(10, names.size());
        assertEquals("[f5.txt, f10.txt, f9.txt, f8.txt, f7.txt, f6.txt, f4.txt, f3.txt, f2.txt, f1.txt]", names.toString());
    }

    @Test
    public void dropsDeletedFilesAndKeepsTheStoredDescriptor() throws Exception {
        File doc = tmp.newFile("a.doc");
        File gone = tmp.newFile("b.pdf");
        String descriptor = "{\"path\":\"" + doc.getPath() + "\",\"ext\":\"doc\"}";
        // A record can be a JSON descriptor, and its path field gives filePath.
        add(descriptor);
        add(gone.getPath());
        gone.delete();

        List<FSFileInfo> list = records.getRecords();
        assertEquals(1, list.size());
        FSFileInfo info = list.get(0);
        assertEquals(doc.getPath(), info.filePath);
        // The row reopens the file with the descriptor it was opened with.
        assertEquals(descriptor, info.originalPath);
        assertNotNull(info.extraInfo.getString("lastReadTime"));
        // The missing file is also removed from the stored list.
        shadowOf(records.recordLooper).idle();
        assertEquals(descriptor, ReaderSettings.getInstance().getString("ReadRecord_PATHS"));
    }

    @Test
    public void dropsDeletedFilesWithoutLosingARecordAddedMeanwhile() throws Exception {
        File doc = tmp.newFile("a.doc");
        File gone = tmp.newFile("b.pdf");
        add(doc.getPath());
        add(gone.getPath());
        gone.delete();

        // The new record is still queued while the list is read.
        shadowOf(records.recordLooper).pause();
        try {
            records.addRecord(tmp.newFile("c.txt").getPath());
            records.getRecords();
        } finally {
            shadowOf(records.recordLooper).unPause();
        }
        shadowOf(records.recordLooper).idle();
        // Both changes must survive: c.txt first as the newest, then a.doc, with b.pdf gone.
        assertEquals("[c.txt, a.doc]", names().toString());
    }
}
