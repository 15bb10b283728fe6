// Stand-in for Media3's MediaItem.
package androidx.media3.common;

import android.net.Uri;
import java.util.List;

public final class MediaItem {
    public final LocalConfiguration localConfiguration;

    MediaItem(LocalConfiguration c) { localConfiguration = c; }

    public static MediaItem fromUri(String uri) { return fromUri(Uri.parse(uri)); }
    public static MediaItem fromUri(Uri uri) { return new Builder().setUri(uri).build(); }

    public static final class Builder {
        Uri uri;
        List<SubtitleConfiguration> subs = List.of();

        public Builder setUri(String u) { return setUri(u == null ? null : Uri.parse(u)); }
        public Builder setUri(Uri u) { uri = u; return this; }
        /**
         * The list is kept as passed, null included, whereas Media3 copies it into an immutable
         * list.
         */
        public Builder setSubtitleConfigurations(List<SubtitleConfiguration> s) { subs = s; return this; }
        public MediaItem build() { return new MediaItem(uri == null ? null : new LocalConfiguration(this)); }
    }

    public static final class LocalConfiguration {
        public final Uri uri;
        public final List<SubtitleConfiguration> subtitleConfigurations;

        LocalConfiguration(Builder b) { uri = b.uri; subtitleConfigurations = b.subs; }
    }

    public static final class SubtitleConfiguration {
        public final Uri uri;
        public final String mimeType, label;
        public final int selectionFlags;

        SubtitleConfiguration(Builder b) { uri = b.uri; mimeType = b.mime; label = b.label; selectionFlags = b.flags; }

        public static final class Builder {
            final Uri uri;
            String mime, label;
            int flags;

            public Builder(Uri u) { uri = u; }
            public Builder setMimeType(String m) { mime = m; return this; }
            public Builder setLabel(String l) { label = l; return this; }
            public Builder setSelectionFlags(int f) { flags = f; return this; }
            public SubtitleConfiguration build() { return new SubtitleConfiguration(this); }
        }
    }
}
