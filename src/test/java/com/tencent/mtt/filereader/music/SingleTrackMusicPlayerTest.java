/*
 * Drives SingleTrackMusicPlayer against Robolectric's shadow MediaPlayer. The first test writes a
 * tiny MP3 that holds only an ID3 title, then checks that the prepared track plays and shows that
 * title, that the play button pauses it, that onError seeks by percentage and that a play/pause
 * media key resumes it. The second test checks that a next-track key on a deleted file leaves the
 * player null, and that the same key builds a new player once the key lock has passed and the file
 * is back. MidPage.init runs before the player is built in both tests.
 */
package com.tencent.mtt.filereader.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tencent.mtt.miniqb.base.MidPage;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import dalvik.system.DexClassLoader;

@RunWith(RobolectricTestRunner.class)
public class SingleTrackMusicPlayerTest {

    @Test
    public void playsPausesSeeksAndFollowsTheMediaKey() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Context app = activity.getApplicationContext();
        // The class loader gets an empty dex path, uses the cache dir as its optimized directory
        // and has the test's own loader as parent; the install path comes from the
        // miniqb.installPath system property.
        MidPage.init(app, new DexClassLoader("", app.getCacheDir().getPath(), null, getClass().getClassLoader()),
                System.getProperty("miniqb.installPath"));
        File mp3 = new File(activity.getCacheDir(), "song.mp3");
        FileOutputStream out = new FileOutputStream(mp3);
        // Two CJK characters make 6 UTF-8 bytes, and the tag sizes below are computed from this
        // length.
        byte[] title = "晚风".getBytes("UTF-8");
        // This is an ID3v2.3 header with version 3, revision 0 and no flags, followed by a
        // four-byte size whose last byte holds 17 here: the 10-byte frame header, plus the
        // encoding byte, plus 6 title bytes.
        out.write(new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, 0, (byte) (title.length + 11)});
        // A TIT2 frame header with a big-endian size of 7 (the encoding byte plus the title), two
        // zero flag bytes and then the text-encoding byte 3, followed by the title bytes.
        out.write(new byte[]{'T', 'I', 'T', '2', 0, 0, 0, (byte) (title.length + 1), 0, 0, 3});
        out.write(title);
        out.close();
        // For this path the shadow player reports a 200000 ms duration and prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.getPath()), new ShadowMediaPlayer.MediaInfo(200000, 0));

        SingleTrackMusicPlayer music = new SingleTrackMusicPlayer(activity, mp3.getPath(), null);
        View root = music.getContainerView();
        TextView titleView = (TextView) root.findViewById(ResourceUtil.getResId("music_player_title", "id"));
        // The tag is read on its own thread.
        for (int i = 0; i < 40 && !"晚风".equals(titleView.getText().toString()); i++) {
            // Waits up to 40 rounds of 50 ms. The real sleep lets the tag thread finish, and
            // idling the main looper delivers whatever that thread posts back to the view.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // A prepared track starts playing and shows its ID3 title.
        assertTrue(music.player.isPlaying());
        assertEquals("晚风", titleView.getText().toString());

        // The play button is found by its view tag, and one click from the playing state pauses
        // the track.
        root.findViewWithTag("mPlayBtn").performClick();
        assertFalse(music.player.isPlaying());
        // The seek bar hands on a percentage of the track.
        music.onError(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // 50 percent of the 200000 ms track is 100000 ms, read back after the main looper has run
        // for 100 ms.
        assertEquals(100000, music.player.getCurrentPosition());

        // A key-down event for play/pause, wrapped in a media-button intent, resumes the paused
        // player.
        music.handleIntent(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
        assertTrue(music.player.isPlaying());
        music.release();
    }

    @Test
    public void mediaKeysStillWorkAfterAKeySkippedToAMissingFile() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Context app = activity.getApplicationContext();
        MidPage.init(app, new DexClassLoader("", app.getCacheDir().getPath(), null, getClass().getClassLoader()),
                System.getProperty("miniqb.installPath"));
        File mp3 = new File(activity.getCacheDir(), "song.mp3");
        // An empty file is used here; the test only deletes it and creates it again.
        new FileOutputStream(mp3).close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.getPath()), new ShadowMediaPlayer.MediaInfo(200000, 0));
        SingleTrackMusicPlayer music = new SingleTrackMusicPlayer(activity, mp3.getPath(), null);
        Intent next = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));

        // With the file gone, the next-track key leaves the player null.
        mp3.delete();
        music.handleIntent(next);
        assertNull(music.player);
        // Recreating the file lets the second key load it.
        new FileOutputStream(mp3).close();
        // Past the half second that a key locks the media keys for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The same next-track key now builds a player.
        music.handleIntent(next);
        assertNotNull(music.player);
        music.release();
    }
}
