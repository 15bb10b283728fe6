/*
 * Drives Media3PlayerActivity's channel buttons and keys, the channel guide dialog, D-pad focus
 * across control rows, and the font preference. Each test launches the activity with a channel
 * list built by PlayerTestSupport's intent. It then clicks views, sends key events, or advances
 * the main looper with advance, and reads the activity's fields directly.
 */
package com.elarapro.player;

import static com.elarapro.player.PlayerTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {
    /**
     * Only the ACTION_DOWN half is sent, and the activity's dispatchKeyEvent acts on it alone.
     */
    private static void key(Media3PlayerActivity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void channelButtonsIgnoreThePastEndAndKeysWrapAround() throws Exception {
        String last = vod(9);
        Media3PlayerActivity activity = launch(intent(false, 0, vod(5), vod(6), last)).get();
        // Button 0 at the first channel keeps index 0. Three clicks on button 1 stop at index 2,
        // the last of three channels, instead of wrapping.
        activity.buttonRow.getChildAt(0).performClick();
        assertEquals(0, activity.currentIndex);
        activity.buttonRow.getChildAt(1).performClick();
        activity.buttonRow.getChildAt(1).performClick();
        activity.buttonRow.getChildAt(1).performClick();
        assertEquals(2, activity.currentIndex);
        // The title joins the one-based number with "Title" and the zero-based index, so index 2
        // shows "3  Title 2".
        assertEquals("3  Title 2", activity.titleView.getText().toString());
        assertEquals(last, activity.player.getCurrentMediaItem().localConfiguration.uri.toString());
        // The chosen channel's id is saved under flutter.last_channel_id in the shared preferences
        // file also used by the host.
        assertEquals("id2", activity.getSharedPreferences("FlutterSharedPreferences", 0).getString("flutter.last_channel_id", null));
        // After 6 s the controls are hidden. Then DPAD_UP moves from the last channel to the first
        // and CHANNEL_DOWN from the first back to the last, so keys wrap where buttons did not.
        advance(6_000);
        key(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(0, activity.currentIndex);
        key(activity, KeyEvent.KEYCODE_CHANNEL_DOWN);
        assertEquals(2, activity.currentIndex);
    }

    @Test
    public void channelGuidePlaysThePickedRowAndGivesFocusBack() throws Exception {
        // Start index 1 becomes the guide's checked row.
        Media3PlayerActivity activity = launch(intent(true, 1, vod(5), vod(6), vod(7))).get();
        activity.playlistButton.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // One looper step runs before the dialog's window background is checked.
        advance(1);
        assertTrue(dialog.getWindow().getDecorView().getBackground() instanceof GradientDrawable);
        assertEquals(3, dialog.getListView().getCount());
        assertEquals(1, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(2);
        assertEquals(2, activity.currentIndex);
        assertFalse(dialog.isShowing());
        // Focus goes back to playlistButton only after posted work runs, hence the advance.
        advance(10);
        assertTrue(activity.playlistButton.isFocused());
    }

    @Test
    public void focusMarksRowsShowsHintsAndWrapsAtRowEnds() throws Exception {
        Media3PlayerActivity activity = launch(intent(false, 0, vod(5))).get();
        advance(10);
        assertTrue(activity.playPauseButton.isFocused());
        assertEquals("Play or pause", activity.focusHint.getText().toString());
        View first = activity.buttonRow.getChildAt(0);
        View close = activity.buttonRow.getChildAt(activity.buttonRow.getChildCount() - 1);
        first.requestFocus();
        // focusedRow is 1 for buttonRow and 0 for the row holding playPauseButton.
        assertEquals(1, activity.focusedRow);
        // DPAD_LEFT on the first button wraps to the close button, and DPAD_RIGHT on close wraps
        // back to the first button.
        first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertTrue(close.isFocused());
        assertEquals("Close the player", activity.focusHint.getText().toString());
        close.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue(first.isFocused());
        activity.playPauseButton.requestFocus();
        assertEquals(0, activity.focusedRow);
        activity.seekBar.requestFocus();
        assertEquals("Playback position", activity.focusHint.getText().toString());
        assertEquals(View.VISIBLE, activity.controlsBar.getVisibility());
    }

    @Test
    public void lumenFontIsTheTypefaceOfTheScreensText() throws Exception {
        // commit writes synchronously, so the activity reads "serif" at launch.
        RuntimeEnvironment.getApplication().getSharedPreferences("FlutterSharedPreferences", 0).edit()
                .putString("flutter.lumen_font", "serif").commit();
        Media3PlayerActivity activity = launch(intent(false, 0, vod(5))).get();
        assertEquals(Typeface.create("serif", Typeface.NORMAL), activity.titleView.getTypeface());
    }
}
