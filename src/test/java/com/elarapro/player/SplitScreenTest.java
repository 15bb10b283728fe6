/*
 * Checks the split-screen mode of the player screen: opening a second pane from the channel
 * picker, stepping that pane with channel keys, routing audio between panes and closing a pane. It
 * also checks the index search in DownloadHelper. Each UI test starts on channel 0 of four finite
 * playlists, opens the picker through split, then inspects the activity's fields and its second
 * player.
 */
package com.elarapro.player;

import static com.elarapro.player.PlayerTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;

import androidx.media3.exoplayer.ExoPlayer;

import app.player.support.DownloadHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplitScreenTest {
    /**
     * The picker lists the three channels other than the main one, starting at index 1. So pick p
     * opens channel p + 1 in the second pane: pick 1 gives channel 2.
     */
    private static Media3PlayerActivity split(int pick) throws Exception {
        Media3PlayerActivity activity = launch(intent(true, 0, vod(1), vod(2), vod(3), vod(4))).get();
        activity.splitButton.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Title 1", dialog.getListView().getItemAtPosition(0));
        assertEquals(3, dialog.getListView().getCount());
        shadowOf(dialog).clickOnItem(pick);
        assertTrue(activity.isSplitScreen());
        return activity;
    }

    private static String url(ExoPlayer player) {
        return player.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    @Test
    public void splitStartsASecondPaneAndChannelKeysStepItPastTheMainChannel() throws Exception {
        Media3PlayerActivity activity = split(1);
        assertEquals(2, activity.secondIndex);
        assertEquals(activity.channels.get(2), url(activity.secondPlayer));
        assertEquals(View.VISIBLE, activity.secondPlayerView.getVisibility());
        assertEquals(View.VISIBLE, activity.closePaneButton.getVisibility());
        // From channel 2, the first channel-up reaches 3. The second has no higher index, so the
        // pane stays at the last channel.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_UP));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_UP));
        assertEquals(3, activity.secondIndex);
        // Three downs from 3 go to 2, then 1. Index 0 is the main channel and is skipped, with
        // nothing below it, so the pane stops at 1.
        for (int i = 0; i < 3; i++) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_DOWN));
        }
        assertEquals(1, activity.secondIndex);
        assertEquals(activity.channels.get(1), url(activity.secondPlayer));
        assertEquals(0, activity.currentIndex);
        ExoPlayer second = activity.secondPlayer;
        // Pressing split while already split leaves split mode, and the old second player ends in
        // state 1, idle.
        activity.splitButton.performClick();
        assertFalse(activity.isSplitScreen());
        assertEquals(1, second.getPlaybackState());
    }

    @Test
    public void splitAudioRoutesTheVolumeToTheChosenPane() throws Exception {
        Media3PlayerActivity activity = split(0);
        // Audio starts on the main pane. The button at position 7 of the row swaps the volumes to
        // 0 and 1 and records that audio now comes from the second pane.
        assertEquals(1f, activity.player.getVolume(), 0);
        assertEquals(0f, activity.secondPlayer.getVolume(), 0);
        activity.buttonRow.getChildAt(7).performClick();
        assertTrue(activity.audioFromSecond);
        assertEquals(0f, activity.player.getVolume(), 0);
        assertEquals(1f, activity.secondPlayer.getVolume(), 0);
        assertEquals("Audio: second screen", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closePaneLeavesTheFocusedSecondPaneOrPromotesIt() throws Exception {
        Media3PlayerActivity activity = split(2);
        advance(6_000);
        // With the second pane focused (focusedPane 1), closing a pane removes that pane and main
        // channel 0 keeps playing.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(1, activity.focusedPane);
        activity.closePaneButton.performClick();
        assertFalse(activity.isSplitScreen());
        assertEquals(0, activity.currentIndex);

        // Second round: the pane opens on channel 3 and focus is not moved. Closing then promotes
        // channel 3 into the main player and saves its id "id3" as the last channel.
        activity.splitButton.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        activity.closePaneButton.performClick();
        assertFalse(activity.isSplitScreen());
        assertEquals(3, activity.currentIndex);
        assertEquals(activity.channels.get(3), url(activity.player));
        assertEquals("id3", activity.getSharedPreferences("FlutterSharedPreferences", 0).getString("flutter.last_channel_id", null));
    }

    @Test
    public void findAdjacentIndexSkipsTheExcludedIndexAndStopsAtTheEnds() {
        // The cases read the second argument as the index to skip, the third as the step and the
        // last as the size. From 2 with step +1, index 3 is skipped, giving 4. With step -1, index
        // 1 is skipped, giving 0.
        assertEquals(Integer.valueOf(4), DownloadHelper.findAdjacentIndex(2, 3, 1, 5));
        assertEquals(Integer.valueOf(0), DownloadHelper.findAdjacentIndex(2, 1, -1, 5));
        // From 3, the next index 4 is skipped and 5 is out of range, so the result is null. From 1
        // going down, 0 is skipped and -1 is out of range, also null.
        assertNull(DownloadHelper.findAdjacentIndex(3, 4, 1, 5));
        assertNull(DownloadHelper.findAdjacentIndex(1, 0, -1, 5));
        // A zero step returns null instead of looping in place.
        assertNull(DownloadHelper.findAdjacentIndex(1, 0, 0, 5));
    }
}
