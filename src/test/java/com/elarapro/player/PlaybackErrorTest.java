/*
 * Tests the activity's retry schedule for playback that fails. After each failure retryPending is
 * set and retryCount counts up. Advancing by the matching RETRY_DELAYS entry runs that retry,
 * until the delays run out and hasError shows the error panel.
 */
package com.elarapro.player;

import static com.elarapro.player.PlayerTestSupport.*;
import static org.junit.Assert.*;

import android.view.View;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaybackErrorTest {
    @Test
    public void retriesRunOutIntoTheErrorPanelWhoseRetryPlaysAgain() throws Exception {
        // Deleting the written playlist makes every load fail until the file is written again.
        String url = file("late.m3u8", "#EXTM3U\n");
        File late = new File(new URI(url));
        late.delete();
        Media3PlayerActivity activity = launch(intent(false, 0, url)).get();
        for (int i = 1; i <= Media3PlayerActivity.RETRY_DELAYS.length; i++) {
            int retries = i;
            until(() -> activity.retryPending && activity.retryCount == retries);
            // No error shows while retries remain.
            assertFalse(activity.hasError);
            advance(Media3PlayerActivity.RETRY_DELAYS[i - 1]);
        }
        until(() -> activity.hasError);
        assertEquals(View.VISIBLE, activity.errorPanel.getVisibility());
        assertTrue(activity.bufferingBadgeSuppressed);
        // A minute later no further retry is scheduled.
        advance(60_000);
        assertFalse(activity.retryPending);

        Files.writeString(late.toPath(), "#EXTM3U\n");
        // Child 1 of errorPanel retries: it hides the panel and plays again, reaching state 3 now
        // that the file exists.
        activity.errorPanel.getChildAt(1).performClick();
        assertEquals(View.GONE, activity.errorPanel.getVisibility());
        until(() -> activity.player.getPlaybackState() == 3);
        assertFalse(activity.hasError);
    }

    @Test
    public void switchingChannelCancelsPendingRetries() throws Exception {
        String good = vod(600);
        Media3PlayerActivity activity = launch(intent(false, 0, "file:///nonexistent/x.m3u8", good)).get();
        until(() -> activity.retryPending);
        // Switching to channel 1 clears retryPending at once. After 30 s the good item is still
        // current and retryCount is 0, so no retry of the failed item ran.
        activity.buttonRow.getChildAt(1).performClick();
        assertFalse(activity.retryPending);
        until(() -> activity.player.getPlaybackState() == 3);
        advance(30_000);
        assertEquals(good, activity.player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertEquals(0, activity.retryCount);
    }
}
