// Stand-in for Media3's DefaultLoadControl: the stand-in player buffers nothing, so it keeps no values.
package androidx.media3.exoplayer;

public class DefaultLoadControl implements LoadControl {
    public static final class Builder {
        /**
         * Arguments are not checked here. Media3 rejects inconsistent values, such as a maximum
         * below the minimum.
         */
        public Builder setBufferDurationsMs(int min, int max, int play, int rebuffer) { return this; }
        public Builder setBackBuffer(int backMs, boolean keep) { return this; }
        public DefaultLoadControl build() { return new DefaultLoadControl(); }
    }
}
