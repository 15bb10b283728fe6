// Stand-in for Media3's Cue: no member is called.
package androidx.media3.common.text;

public final class Cue {
}
