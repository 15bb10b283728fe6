// Stand-in for Media3's Cue.
package androidx.media3.common.text;

public final class Cue {
    public final CharSequence text;

    Cue(CharSequence t) { text = t; }

    public static final class Builder {
        CharSequence text;

        public Builder setText(CharSequence t) { text = t; return this; }
        public Cue build() { return new Cue(text); }
    }
}
