/*
 * Reads a channel list from a file and launches Media3PlayerActivity with title, url, id and
 * all-false myList extras under a TV-sized configuration with native graphics. It steps the main
 * looper while the player buffers, prints the title and player state, and renders the decor view
 * into a PNG.
 */
package com.elarapro.player;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part, as an example: starts the player screen with the channels of the file named by
 * -Dchannels (lines "title|url|id", '#' starts a comment), lets it run, prints what it shows and
 * writes the screen to -Dpng (target/player.png). -Dindex and -Dlive set those extras.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class PlayerDemo {
    @Test
    public void run() throws Exception {
        List<String> titles = new ArrayList<>(), urls = new ArrayList<>(), ids = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("channels")))) {
            // Appending "||" and splitting with limit -1 always yields at least three parts. So
            // "A|u" becomes "A", "u", "", "" instead of failing at parts[2].
            String[] parts = (line + "||").split("\\|", -1);
            // Blank and '#' lines are split too but then skipped.
            if (!line.isBlank() && !line.startsWith("#")) {
                titles.add(parts[0].trim());
                urls.add(parts[1].trim());
                ids.add(parts[2].trim());
            }
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Media3PlayerActivity.class)
                .putExtra("titles", titles.toArray(new String[0])).putExtra("urls", urls.toArray(new String[0]))
                .putExtra("ids", ids.toArray(new String[0])).putExtra("myList", new boolean[urls.size()])
                .putExtra("index", Integer.getInteger("index", 0)).putExtra("live", Boolean.getBoolean("live"));
        Media3PlayerActivity activity = Robolectric.buildActivity(Media3PlayerActivity.class, intent).setup().get();
        // At most 100 rounds of 50 ms real sleep plus 50 ms of looper time while the state is 2,
        // about 5 s in all. The sleep gives the player's loader threads real time.
        for (int i = 0; i < 100 && activity.player.getPlaybackState() == 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // Indexed by playback state 1 to 4, so index 0 is unused.
        String[] states = {"", "IDLE", "BUFFERING", "READY", "ENDED"};
        System.out.println("Title: " + activity.titleView.getText());
        System.out.println("Player: " + states[activity.player.getPlaybackState()] + (activity.player.isPlaying() ? ", playing " : ", ")
                + activity.player.getCurrentMediaItem().localConfiguration.uri
                + (activity.errorPanel.getVisibility() == View.VISIBLE ? ", error: " + activity.errorText.getText() : ""));
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size, laid out by setup.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        String png = System.getProperty("png", "target/player.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png);
    }
}
