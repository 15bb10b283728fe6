/*
 * Checks the subtitle, audio and quality dialogs of the player screen against a local HLS master
 * playlist with two audio renditions, one subtitle rendition and two video variants. ready
 * launches it and waits for the ready state. labels lists what collectTracks offers for a track
 * type, and open clicks a button in the row and returns the list of the dialog it shows. The
 * subtitle test also follows the document picker round trip that attaches an external subtitle
 * file.
 */
package com.elarapro.player;

import static com.elarapro.player.PlayerTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import app.player.support.TrackOption;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TracksTest {
    /**
     * When loaded, this yields one video group holding the 360p and 720p variants, two one-track
     * audio groups and one text group. No line carries a segment length, so the duration stays
     * unset.
     */
    private static String master() throws Exception {
        return file("master.m3u8", "#EXTM3U\n"
                + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"a\",NAME=\"English\",LANGUAGE=\"en\",URI=\"en.m3u8\"\n"
                + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"a\",NAME=\"Deutsch\",LANGUAGE=\"de\",URI=\"de.m3u8\"\n"
                + "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"s\",NAME=\"English CC\",URI=\"cc.m3u8\"\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360,AUDIO=\"a\"\nlow.m3u8\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=2500000,RESOLUTION=1280x720,AUDIO=\"a\"\nhigh.m3u8\n");
    }

    private static Media3PlayerActivity ready(boolean live) throws Exception {
        Media3PlayerActivity activity = launch(intent(live, 0, master())).get();
        // State 3 is ready, so the tracks have been filled in when this returns.
        until(() -> activity.player.getPlaybackState() == 3);
        return activity;
    }

    /**
     * The type follows the track-type constants: 1 is audio, 2 is video and 3 is text.
     */
    private static ArrayList<String> labels(Media3PlayerActivity activity, int type) {
        ArrayList<String> labels = new ArrayList<>();
        for (Object option : Media3PlayerActivity.collectTracks(activity.player.getCurrentTracks(), type)) {
            labels.add(((TrackOption) option).label);
        }
        return labels;
    }

    private static ListView open(Media3PlayerActivity activity, int button) {
        // As the tests use them, child 3 of the row opens subtitles, child 4 audio and child 5
        // quality.
        activity.buttonRow.getChildAt(button).performClick();
        return ShadowAlertDialog.getLatestAlertDialog().getListView();
    }

    @Test
    public void subtitleDialogOffTrackAndFileRows() throws Exception {
        Media3PlayerActivity activity = ready(false);
        // English CC carries no default flag, so no text track starts selected and the Off row is
        // checked.
        assertEquals(Arrays.asList("English CC"), labels(activity, 3));
        ListView rows = open(activity, 3);
        // There are three rows: Off, the single text track, and a last row that starts a file
        // picker.
        assertEquals(3, rows.getCount());
        assertEquals("Off", rows.getItemAtPosition(0));
        assertEquals(0, rows.getCheckedItemPosition());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // A 1 ms step runs whatever the pick posted to the main looper before the button label is
        // read.
        advance(1);
        assertEquals("Subtitles ✓", activity.subtitleButton.getText().toString());
        assertEquals(1, open(activity, 3).getCheckedItemPosition());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Choosing Off disables the text track type in the selection parameters, and the dialog
        // then checks Off again.
        assertTrue(activity.player.getTrackSelectionParameters().disabledTrackTypes.contains(3));
        assertEquals(0, open(activity, 3).getCheckedItemPosition());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(6205, picker.requestCode);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());

        // Each master() call creates a new directory, so film.srt names a file that does not
        // exist. The player lists subtitle configurations without opening their URIs, so the
        // missing file does not cause an error.
        File srt = new File(new File(new java.net.URI(master())).getParent(), "film.srt");
        // The duration is unset for this playlist, so the position is not clamped. After a 30 s
        // seek, the reload caused by attaching the file must keep the position within 50 ms.
        activity.seekBy(30_000);
        long at = activity.player.getCurrentPosition();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(srt)));
        assertEquals("film.srt", activity.externalSubtitleName);
        assertEquals(at, activity.player.getCurrentPosition(), 50);
        // Attaching the file reloads the item, so the test waits for ready again before reading
        // the tracks.
        until(() -> activity.player.getPlaybackState() == 3);
        assertEquals(Arrays.asList("English CC", "film.srt"), labels(activity, 3));
        // Rows are now Off, English CC, film.srt and the picker row, and the attached file at
        // position 2 is checked.
        assertEquals(2, open(activity, 3).getCheckedItemPosition());
    }

    @Test
    public void liveItemWithoutTextTracksHasNoSubtitleDialog() throws Exception {
        // A single-segment playlist has no text group, so pressing subtitles creates no dialog at
        // all.
        Media3PlayerActivity activity = launch(intent(true, 0, vod(5))).get();
        until(() -> activity.player.getPlaybackState() == 3);
        activity.subtitleButton.performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void audioAndQualityDialogsApplyThePickedTrack() throws Exception {
        Media3PlayerActivity activity = ready(true);
        // Audio options keep playlist order. Quality labels combine the height with the bandwidth
        // divided by 1000, so 720 and 2 500 000 give "720p  2500 kbps".
        assertEquals(Arrays.asList("English", "Deutsch"), labels(activity, 1));
        assertEquals(Arrays.asList("360p  800 kbps", "720p  2500 kbps"), labels(activity, 2));
        // English is the first audio group and is selected by default, so row 0 is checked. Row 1
        // then moves the selection to Deutsch.
        assertEquals(0, open(activity, 4).getCheckedItemPosition());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(1, open(activity, 4).getCheckedItemPosition());
        open(activity, 5);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Picking row 1 in the quality dialog overrides the video group with track 1, so only the
        // 720p variant is selected.
        TrackOption high = (TrackOption) Media3PlayerActivity.collectTracks(activity.player.getCurrentTracks(), 2).get(1);
        assertTrue(high.group.isTrackSelected(1));
        assertFalse(high.group.isTrackSelected(0));
    }
}
