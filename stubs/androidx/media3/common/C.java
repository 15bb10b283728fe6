// Stand-in for Media3's C.
package androidx.media3.common;

public final class C {
    public static final int TRACK_TYPE_AUDIO = 1, TRACK_TYPE_VIDEO = 2, TRACK_TYPE_TEXT = 3, SELECTION_FLAG_DEFAULT = 1;
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
}
