// Stand-in for Media3's TrackGroup.
package androidx.media3.common;

public final class TrackGroup {
    public final String id;
    public final int length, type;
    final Format[] formats;

    public TrackGroup(String id, Format... formats) {
        this.id = id; this.formats = formats; length = formats.length;
        String m = formats[0].sampleMimeType + "";
        // Any MIME type that is neither video nor audio counts as text here, whereas Media3 can
        // report an unknown track type.
        type = m.startsWith("video/") ? C.TRACK_TYPE_VIDEO : m.startsWith("audio/") ? C.TRACK_TYPE_AUDIO : C.TRACK_TYPE_TEXT;
    }

    public Format getFormat(int i) { return formats[i]; }
}
