/*
 * Holds six buffering settings, five durations in milliseconds plus one keyframe flag, as an
 * immutable value object whose equality, hash and text form all cover every field. DownloadHelper
 * builds its shared default instance from it.
 */
package app.player.support;

public final class BufferDurations {
    /**
     * Fields are final and set only by the constructor, so an instance never changes after
     * creation and can be shared as a constant.
     */
    public final int minBufferMs;
    public final int maxBufferMs;
    public final int bufferForPlaybackMs;
    public final int bufferForPlaybackAfterRebufferMs;
    public final int backBufferMs;
    public final boolean retainBackBufferFromKeyframe;

    public BufferDurations(
            int minBufferMs,
            int maxBufferMs,
            int bufferForPlaybackMs,
            int bufferForPlaybackAfterRebufferMs,
            int backBufferMs,
            boolean retainBackBufferFromKeyframe
    ) {
        this.minBufferMs = minBufferMs;
        this.maxBufferMs = maxBufferMs;
        this.bufferForPlaybackMs = bufferForPlaybackMs;
        this.bufferForPlaybackAfterRebufferMs = bufferForPlaybackAfterRebufferMs;
        this.backBufferMs = backBufferMs;
        this.retainBackBufferFromKeyframe = retainBackBufferFromKeyframe;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof BufferDurations)) return false;
        BufferDurations v = (BufferDurations) other;
        // Compares all six fields by value; any other type, including null, fails the instanceof
        // test and yields false.
        return minBufferMs == v.minBufferMs
                && maxBufferMs == v.maxBufferMs
                && bufferForPlaybackMs == v.bufferForPlaybackMs
                && bufferForPlaybackAfterRebufferMs == v.bufferForPlaybackAfterRebufferMs
                && backBufferMs == v.backBufferMs
                && retainBackBufferFromKeyframe == v.retainBackBufferFromKeyframe;
    }

    @Override
    public int hashCode() {
        // Folds the fields in declaration order with the multiplier 31, so equal instances hash
        // equally; the int arithmetic wraps silently on overflow.
        int result = Integer.hashCode(minBufferMs);
        result = 31 * result + Integer.hashCode(maxBufferMs);
        result = 31 * result + Integer.hashCode(bufferForPlaybackMs);
        result = 31 * result + Integer.hashCode(bufferForPlaybackAfterRebufferMs);
        result = 31 * result + Integer.hashCode(backBufferMs);
        result = 31 * result + Boolean.hashCode(retainBackBufferFromKeyframe);
        return result;
    }

    @Override
    public String toString() {
        // The text is labelled Media3BufferDurations and lists fields in declaration order, e.g.
        // the default instance prints minBufferMs=45000 first.
        return "Media3BufferDurations(" +
                "minBufferMs=" + minBufferMs +
                ", maxBufferMs=" + maxBufferMs +
                ", bufferForPlaybackMs=" + bufferForPlaybackMs +
                ", bufferForPlaybackAfterRebufferMs=" + bufferForPlaybackAfterRebufferMs +
                ", backBufferMs=" + backBufferMs +
                ", retainBackBufferFromKeyframe=" + retainBackBufferFromKeyframe +
                ')';
    }
}
