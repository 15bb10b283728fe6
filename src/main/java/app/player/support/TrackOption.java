/*
 * Pairs a track index within its group with a display label, so a picked row can be matched back
 * to a track in that group.
 */
package app.player.support;

import androidx.media3.common.Tracks;

/** One track of a group, as a dialog row shows it. */
public final class TrackOption {
    public final Tracks.Group group;
    public final int trackIndex;
    public final String label;

    public TrackOption(Tracks.Group group, int trackIndex, String label) {
        this.group = group;
        this.trackIndex = trackIndex;
        this.label = label;
    }
}
