// Stand-in for Media3's Tracks.
package androidx.media3.common;

import java.util.List;

public final class Tracks {
    public static final Tracks EMPTY = new Tracks(List.of());
    final List<Group> groups;

    public Tracks(List<Group> groups) { this.groups = groups; }

    public List<Group> getGroups() { return groups; }

    public static final class Group {
        public final int length;
        final TrackGroup group;
        final boolean[] selected;

        /**
         * Here adaptive and support are ignored. Media3 keeps them and requires each array's
         * length to equal the group length.
         */
        public Group(TrackGroup g, boolean adaptive, int[] support, boolean[] sel) {
            group = g; length = g.length; selected = sel.clone();
        }

        public TrackGroup getMediaTrackGroup() { return group; }
        public int getType() { return group.type; }
        public Format getTrackFormat(int i) { return group.getFormat(i); }
        public boolean isTrackSelected(int i) { return selected[i]; }
    }
}
