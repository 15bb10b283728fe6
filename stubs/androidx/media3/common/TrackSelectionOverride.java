// Stand-in for Media3's TrackSelectionOverride.
package androidx.media3.common;

import java.util.List;

public final class TrackSelectionOverride {
    public final TrackGroup mediaTrackGroup;
    public final List<Integer> trackIndices;

    /**
     * No range check is made here. Media3 throws IndexOutOfBoundsException for an index outside
     * the group.
     */
    public TrackSelectionOverride(TrackGroup mediaTrackGroup, int trackIndex) {
        this.mediaTrackGroup = mediaTrackGroup;
        trackIndices = List.of(trackIndex);
    }

    public int getType() { return mediaTrackGroup.type; }
}
