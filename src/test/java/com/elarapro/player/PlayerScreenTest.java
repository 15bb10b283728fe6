/*
 * Checks launch at the start channel, controls that hide by themselves, play/pause and seek
 * buttons, and held arrow keys. It also checks the buffering badge for a live source that never
 * answers, and the share provider authority that PlayerActionRunnable returns. Tests launch
 * through PlayerTestSupport and advance the main looper to move time.
 */
package com.elarapro.player;

import static com.elarapro.player.PlayerTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.KeyEvent;
import android.view.View;

import androidx.media3.common.Player;

import app.player.support.DownloadHelper;
import app.player.support.PlayerActionRunnable;

import dev.fluttercommunity.plus.share.Share;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {
    @Test
    public void launchPlaysStartChannelAndControlsHideByThemselves() throws Exception {
        String url = vod(600);
        // Start index 1 selects the 600 s item, and the title reads "2  Title 1".
        Media3PlayerActivity activity = launch(intent(false, 1, vod(60), url)).get();
        assertEquals(DownloadHelper.DEFAULT_BUFFER_DURATIONS, activity.bufferDurations);
        assertEquals(url, activity.player.getCurrentMediaItem().localConfiguration.uri.toString());
        until(() -> activity.player.isPlaying());
        assertEquals("2  Title 1", activity.titleView.getText().toString());
        assertTrue(activity.playPauseButton.isFocused());
        advance(3_000);
        // The seek bar counts seconds: max 600 for the 600 s item and progress 3 after 3 s.
        // Controls are still visible at 3 s and gone at 6 s.
        assertEquals(600, activity.seekBar.getMax());
        assertEquals(3, activity.seekBar.getProgress());
        assertEquals(View.VISIBLE, activity.controlsBar.getVisibility());
        advance(3_000);
        assertEquals(View.GONE, activity.controlsBar.getVisibility());
        assertEquals(View.GONE, activity.titleBar.getVisibility());
        assertEquals(View.GONE, activity.centerTransport.getVisibility());
    }

    @Test
    public void playPauseSeekButtonsAndHeldKeys() throws Exception {
        Media3PlayerActivity activity = launch(intent(false, 0, vod(600))).get();
        until(() -> activity.player.isPlaying());
        activity.playPauseButton.performClick();
        assertFalse(activity.player.getPlayWhenReady());
        long paused = activity.player.getCurrentPosition();
        // Child 2 of centerTransport seeks 10 s forward and child 0 seeks 10 s back. The seek
        // feedback and seekActive last under 1.2 s.
        activity.centerTransport.getChildAt(2).performClick();
        assertEquals(paused + 10_000, activity.player.getCurrentPosition());
        assertEquals(View.VISIBLE, activity.seekFeedback.getVisibility());
        assertTrue(activity.seekActive);
        advance(1_200);
        assertEquals(View.GONE, activity.seekFeedback.getVisibility());
        assertFalse(activity.seekActive);
        activity.centerTransport.getChildAt(0).performClick();
        assertEquals(paused, activity.player.getCurrentPosition());

        activity.playPauseButton.performClick();
        // Playback resumes and 6 s pass so the controls are hidden, letting arrow keys seek
        // directly.
        advance(6_000);
        assertEquals(View.GONE, activity.controlsBar.getVisibility());
        long before = activity.player.getCurrentPosition();
        // A repeat count of 30 seeks by SEEK_STEPS[2] and a repeat count of 0 by SEEK_STEPS[0].
        // The 100 and 200 ms tolerances allow for the position moving during playback.
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, 30));
        assertEquals(before + Media3PlayerActivity.SEEK_STEPS[2], activity.player.getCurrentPosition(), 100);
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, 0));
        assertEquals(before + Media3PlayerActivity.SEEK_STEPS[2] - Media3PlayerActivity.SEEK_STEPS[0], activity.player.getCurrentPosition(), 200);
    }

    @Test
    public void bufferingBadgeShowsWhileBufferingLastsAndCloseFinishes() throws Exception {
        // the connection waits in the backlog: the loader gets no answer and buffering lasts
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Media3PlayerActivity activity = launch(intent(true, 0, "http://127.0.0.1:" + silent.getLocalPort() + "/live")).get();
            // A live channel has no seek bar.
            assertNull(activity.seekBar);
            advance(1_000);
            assertEquals(Player.STATE_BUFFERING, activity.player.getPlaybackState());
            assertEquals(View.VISIBLE, activity.bufferingBadge.getVisibility());
            // The last child of buttonRow closes the player.
            activity.buttonRow.getChildAt(activity.buttonRow.getChildCount() - 1).performClick();
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void shareProviderAuthorityComesFromTheActivityElseTheContext() {
        // Overriding getPackageName gives a context whose package differs from the activity's.
        Context host = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "host.app";
            }
        };
        // Without an activity the authority is the context's package plus
        // ".flutter.share_provider". With an activity, the activity's package is used instead.
        assertEquals("host.app.flutter.share_provider", new PlayerActionRunnable(21, new Share(host, null)).invoke());
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        assertEquals("com.elarapro.player.flutter.share_provider", new PlayerActionRunnable(21, new Share(host, activity)).invoke());
    }
}
