// Stand-in for Media3's DefaultLoadControl.
package androidx.media3.exoplayer;

public class DefaultLoadControl implements LoadControl {
    final int[] ms;
    final boolean retain;

    DefaultLoadControl(int[] ms, boolean retain) { this.ms = ms; this.retain = retain; }

    public long getBackBufferDurationUs() { return ms[4] * 1000L; }
    public boolean retainBackBufferFromKeyframe() { return retain; }

    public static final class Builder {
        final int[] ms = {50000, 50000, 2500, 5000, 0};
        boolean retain;

        public Builder setBufferDurationsMs(int min, int max, int play, int rebuffer) {
            ms[0] = min; ms[1] = max; ms[2] = play; ms[3] = rebuffer; return this;
        }

        public Builder setBackBuffer(int backMs, boolean keep) { ms[4] = backMs; retain = keep; return this; }
        public DefaultLoadControl build() { return new DefaultLoadControl(ms.clone(), retain); }
    }
}
