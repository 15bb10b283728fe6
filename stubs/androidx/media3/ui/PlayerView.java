// Stand-in for Media3's PlayerView: a black box.
package androidx.media3.ui;

import android.content.Context;
import android.widget.FrameLayout;
import androidx.media3.common.Player;

/**
 * Only stores the player it is given, unlike Media3's view, which renders its video.
 */
public class PlayerView extends FrameLayout {
    final SubtitleView subtitleView;
    Player player;
    int resizeMode;

    public PlayerView(Context c) {
        super(c);
        setBackgroundColor(0xFF000000);
        addView(subtitleView = new SubtitleView(c));
    }

    public void setPlayer(Player p) { player = p; }
    public void setResizeMode(int m) { resizeMode = m; }
    public int getResizeMode() { return resizeMode; }
    public SubtitleView getSubtitleView() { return subtitleView; }
}
