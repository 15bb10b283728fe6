// Stand-in for Media3's SubtitleView: draws nothing.
package androidx.media3.ui;

import android.content.Context;
import android.widget.FrameLayout;
import androidx.media3.common.text.Cue;
import java.util.List;

/**
 * setCues only keeps the list, whereas Media3's view redraws with it.
 */
public final class SubtitleView extends FrameLayout {
    List<Cue> cues;

    public SubtitleView(Context c) { super(c); }

    public void setCues(List<Cue> cues) { this.cues = cues; }
}
