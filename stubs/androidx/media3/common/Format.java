// Stand-in for Media3's Format.
package androidx.media3.common;

public final class Format {
    public static final int NO_VALUE = -1;
    public final String id, label, language, sampleMimeType;
    public final int width, height, bitrate, selectionFlags;

    Format(Builder b) {
        // The language is stored exactly as given, whereas Media3's Format normalizes the language
        // code.
        id = b.id; label = b.label; language = b.lang; sampleMimeType = b.mime;
        width = b.w; height = b.h; selectionFlags = b.flags; bitrate = b.peak;
    }

    public static final class Builder {
        String id, label, lang, mime;
        int flags, w = NO_VALUE, h = NO_VALUE, peak = NO_VALUE;

        public Builder setId(String v) { id = v; return this; }
        public Builder setLabel(String v) { label = v; return this; }
        public Builder setLanguage(String v) { lang = v; return this; }
        public Builder setSampleMimeType(String v) { mime = v; return this; }
        public Builder setSelectionFlags(int v) { flags = v; return this; }
        public Builder setWidth(int v) { w = v; return this; }
        public Builder setHeight(int v) { h = v; return this; }
        public Builder setPeakBitrate(int v) { peak = v; return this; }
        public Format build() { return new Format(this); }
    }
}
