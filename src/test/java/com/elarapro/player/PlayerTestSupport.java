/*
 * Builds the launch intent the player screen reads, writes throwaway playlist files, starts the
 * activity through Robolectric and drives the main looper for the tests. A test usually makes
 * local URIs with vod or file, passes them to intent, starts the screen with launch, then waits
 * with until or steps simulated time with advance. The helpers share no state except the main
 * looper.
 */
package com.elarapro.player;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the player screen with the host's extras and waits for its loader. */
final class PlayerTestSupport {
    private PlayerTestSupport() {
    }

    /**
     * Each call creates a new temp directory, so two files with the same name never overwrite each
     * other. The returned file URI string is what the player opens.
     */
    static String file(String name, String text) throws Exception {
        File file = new File(Files.createTempDirectory("player").toFile(), name);
        Files.writeString(file.toPath(), text);
        return file.toURI().toString();
    }

    static String vod(int seconds) throws Exception {
        // One segment of the given length plus an end tag make a finite playlist. For example,
        // vod(5) loads with a duration of 5000 ms.
        return file("vod.m3u8", "#EXTM3U\n#EXTINF:" + seconds + ",\na.ts\n#EXT-X-ENDLIST\n");
    }

    static Intent intent(boolean live, int index, String... urls) {
        String[] titles = new String[urls.length];
        String[] ids = new String[urls.length];
        for (int i = 0; i < urls.length; i++) {
            titles[i] = "Title " + i;
            // Only index 1 gets a blank id. Every other index i gets "id" + i, so index 3 gives
            // "id3".
            ids[i] = i == 1 ? " " : "id" + i;
        }
        // The extras are parallel arrays: entry i of urls, titles, ids and myList describes the
        // same channel, and myList starts all false.
        return new Intent(RuntimeEnvironment.getApplication(), Media3PlayerActivity.class)
                .putExtra("urls", urls).putExtra("titles", titles).putExtra("ids", ids)
                .putExtra("myList", new boolean[urls.length]).putExtra("index", index).putExtra("live", live);
    }

    static ActivityController<Media3PlayerActivity> launch(Intent intent) {
        // setup() takes the activity through create, start and resume before returning it.
        return Robolectric.buildActivity(Media3PlayerActivity.class, intent).setup();
    }

    /** Runs the main looper until the condition holds, at most 10 s. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        // The deadline uses the real clock, while the looper runs in Robolectric's simulated time.
        // The sleep lets the player's loader thread finish and post its result to the main looper.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!condition.getAsBoolean()) {
            // Fails the test once 10 real seconds have passed without the condition holding.
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void advance(long ms) {
        // Moves the main looper's simulated clock forward and runs whatever falls due, without
        // waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }
}
