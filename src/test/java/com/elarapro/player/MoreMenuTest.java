/*
 * Checks the More menu's resize and My List rows, the settings dialog's buffer profile, and the
 * result returned on close. open clicks a button and returns the newest AlertDialog's list, and
 * pick clicks a row of the newest dialog. So each pick must follow the open that showed its
 * dialog.
 */
package com.elarapro.player;

import static com.elarapro.player.PlayerTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import app.player.support.DownloadHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreMenuTest {
    private static ListView open(Media3PlayerActivity activity, View button) {
        button.performClick();
        return ShadowAlertDialog.getLatestAlertDialog().getListView();
    }

    private static void pick(int row) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
    }

    @Test
    public void moreMenuResizesAndTogglesMyListWhichGoesBackOnClose() throws Exception {
        Media3PlayerActivity activity = launch(intent(true, 0, vod(1), vod(2))).get();
        ListView rows = open(activity, activity.moreButton);
        // The check mark marks the current resize mode, row 0 at launch.
        assertEquals("✓  Fit to screen", rows.getItemAtPosition(0));
        pick(1);
        assertEquals(4, activity.playerView.getResizeMode());
        assertEquals("♡  Add to My List", open(activity, activity.moreButton).getItemAtPosition(2));
        pick(2);
        // Adding to My List shows myListMark and a toast.
        assertEquals(View.VISIBLE, activity.myListMark.getVisibility());
        assertEquals("Added to My List", ShadowToast.getTextOfLatestToast());
        activity.buttonRow.getChildAt(1).performClick();
        // On channel 1 the menu has two rows instead of three.
        assertEquals(2, open(activity, activity.moreButton).getCount());
        // The first back press does not finish. After 6 s a second one finishes with RESULT_OK and
        // the myList flags: true for channel 0, which was added, and false for channel 1.
        activity.onBackPressed();
        advance(6_000);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertArrayEquals(new boolean[] {true, false}, shadowOf(activity).getResultIntent().getBooleanArrayExtra("myList"));
    }

    @Test
    public void settingsStoreTheBufferProfileAndRestartPlaybackWithIt() throws Exception {
        Media3PlayerActivity activity = launch(intent(true, 0, vod(1))).get();
        // Child 9 of buttonRow opens settings with three buffer profiles, row 0 checked at first.
        ListView rows = open(activity, activity.buttonRow.getChildAt(9));
        assertEquals(3, rows.getCount());
        assertEquals(0, rows.getCheckedItemPosition());
        pick(2);
        // Picking row 2 stores 2 as flutter.buffer_profile and changes bufferDurations, which a
        // fresh launch reads back.
        assertEquals(2L, activity.getSharedPreferences("FlutterSharedPreferences", 0).getLong("flutter.buffer_profile", 0));
        assertNotEquals(DownloadHelper.DEFAULT_BUFFER_DURATIONS, activity.bufferDurations);
        assertEquals(activity.bufferDurations, launch(intent(true, 0, vod(1))).get().bufferDurations);
    }

    @Test
    public void vodThatPlaysToItsEndClosesWithResult21() throws Exception {
        Media3PlayerActivity activity = launch(intent(false, 0, vod(2))).get();
        // Once playing, 3 s runs past the end of vod(2), and the activity finishes with result
        // code 21.
        until(() -> activity.player.isPlaying());
        advance(3_000);
        assertTrue(activity.isFinishing());
        assertEquals(21, shadowOf(activity).getResultCode());
    }
}
