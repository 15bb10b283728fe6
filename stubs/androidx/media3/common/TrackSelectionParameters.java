// Stand-in for Media3's TrackSelectionParameters.
package androidx.media3.common;

import java.util.*;

public class TrackSelectionParameters {
    public static final TrackSelectionParameters DEFAULT_WITHOUT_CONTEXT = new Builder().build();
    public final Set<Integer> disabledTrackTypes;
    /**
     * Keys match by identity in this stub, because its TrackGroup has no equals. Media3's
     * TrackGroup compares id and formats.
     */
    public final Map<TrackGroup, TrackSelectionOverride> overrides;

    TrackSelectionParameters(Builder b) { disabledTrackTypes = Set.copyOf(b.off); overrides = Map.copyOf(b.map); }

    public Builder buildUpon() { var b = new Builder(); b.off.addAll(disabledTrackTypes); b.map.putAll(overrides); return b; }

    public static class Builder {
        final Set<Integer> off = new HashSet<>();
        final Map<TrackGroup, TrackSelectionOverride> map = new HashMap<>();

        public Builder clearOverridesOfType(int type) { map.values().removeIf(o -> o.getType() == type); return this; }
        public Builder addOverride(TrackSelectionOverride o) { map.put(o.mediaTrackGroup, o); return this; }
        public TrackSelectionParameters build() { return new TrackSelectionParameters(this); }

        public Builder setTrackTypeDisabled(int type, boolean disabled) {
            if (disabled) off.add(type); else off.remove(type);
            return this;
        }
    }
}
