// Stand-in for Media3's ExoPlayer: its player opens the URI and decodes nothing.
package androidx.media3.exoplayer;

import android.content.Context;
import android.net.Uri;
import android.os.*;
import androidx.media3.common.*;
import java.io.*;
import java.net.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;

public interface ExoPlayer extends Player {
    final class Builder {
        final Context context;

        public Builder(Context c) { context = c; }
        /**
         * The load control is dropped here. Media3's player uses it to decide how much to buffer.
         */
        public Builder setLoadControl(LoadControl l) { return this; }
        public ExoPlayer build() { return new ExoPlayerImpl(context); }
    }
}

final class ExoPlayerImpl implements ExoPlayer {
    final Context context;
    final Handler handler = new Handler(Looper.getMainLooper());
    final List<Listener> listeners = new CopyOnWriteArrayList<>();
    final Runnable end = () -> setState(STATE_ENDED);
    MediaItem item;
    boolean playWhenReady, playing;
    int state = STATE_IDLE, gen;
    float volume = 1;
    long position, since, duration = C.TIME_UNSET;
    List<TrackGroup> groups = List.of();
    Tracks tracks = Tracks.EMPTY;
    TrackSelectionParameters params = TrackSelectionParameters.DEFAULT_WITHOUT_CONTEXT;

    ExoPlayerImpl(Context c) { context = c; }

    public void addListener(Listener l) { listeners.add(l); }
    public void setMediaItem(MediaItem m) { setMediaItem(m, 0); }

    /**
     * Resets to idle, so prepare() is needed again. Media3 keeps a prepared player preparing the
     * new item and reports buffering.
     */
    public void setMediaItem(MediaItem m, long startMs) {
        item = m;
        duration = C.TIME_UNSET;
        at(startMs);
        select(List.of());
        stop();
    }

    public MediaItem getCurrentMediaItem() { return item; }

    public void prepare() {
        if (state != STATE_IDLE || item == null) return;
        int g = ++gen;
        var c = item.localConfiguration;
        setState(STATE_BUFFERING);
        new Thread(() -> { var r = load(c); handler.post(() -> { if (g == gen) r.run(); }); }).start();
    }

    public void play() { setPlayWhenReady(true); }
    public void pause() { setPlayWhenReady(false); }
    public void stop() { gen++; setState(STATE_IDLE); }

    public void release() { listeners.clear(); stop(); handler.removeCallbacksAndMessages(null); }

    public void setPlayWhenReady(boolean b) { playWhenReady = b; update(); }
    public boolean getPlayWhenReady() { return playWhenReady; }
    public boolean isPlaying() { return playWhenReady && state == STATE_READY; }
    public int getPlaybackState() { return state; }
    /**
     * Only moves the clock: a ready player stays ready and an ended one becomes ready. Media3
     * reports buffering after a seek on a prepared player.
     */
    public void seekTo(long ms) { at(ms); setState(state == STATE_ENDED ? STATE_READY : state); }

    public long getCurrentPosition() {
        long p = position + (playing ? SystemClock.elapsedRealtime() - since : 0);
        return duration < 0 ? p : Math.min(p, duration);
    }

    public long getDuration() { return duration; }
    /**
     * Any value is stored as given, whereas Media3 clamps the volume to the range 0 to 1.
     */
    public void setVolume(float v) { volume = v; }
    public float getVolume() { return volume; }
    public Tracks getCurrentTracks() { return tracks; }
    public TrackSelectionParameters getTrackSelectionParameters() { return params; }
    public void setTrackSelectionParameters(TrackSelectionParameters p) { params = p; select(groups); }

    void at(long ms) { position = Math.max(0, ms); since = SystemClock.elapsedRealtime(); }

    void setState(int s) {
        if (state != s) {
            state = s;
            for (Listener l : listeners) l.onPlaybackStateChanged(s);
        }
        update();
    }

    void update() {
        at(getCurrentPosition());
        boolean was = playing;
        playing = isPlaying();
        handler.removeCallbacks(end);
        if (playing && duration >= 0) handler.postDelayed(end, duration - position);
        if (was != playing) for (Listener l : listeners) l.onIsPlayingChanged(playing);
    }

    void select(List<TrackGroup> gs) {
        groups = gs;
        Set<Integer> off = params.disabledTrackTypes, skip = new HashSet<>(off);
        for (var o : params.overrides.values()) if (gs.contains(o.mediaTrackGroup)) skip.add(o.getType());
        var out = new ArrayList<Tracks.Group>();
        for (TrackGroup g : gs) {
            var sel = new boolean[g.length];
            var o = params.overrides.get(g);
            // Without an override, only track 0 of the first group of each type is selected, and
            // text only when flagged default. Media3's default selector weighs language, role,
            // support and adaptation instead.
            if (o == null) sel[0] = (g.type != C.TRACK_TYPE_TEXT || (g.getFormat(0).selectionFlags & C.SELECTION_FLAG_DEFAULT) != 0) && skip.add(g.type);
            else if (!off.contains(g.type)) for (int i : o.trackIndices) sel[i] = true;
            out.add(new Tracks.Group(g, false, null, sel));
        }
        tracks = new Tracks(out);
        for (Listener l : listeners) l.onTracksChanged(tracks);
    }

    Runnable load(MediaItem.LocalConfiguration c) {
        try (var in = open(c.uri)) {
            var gs = new ArrayList<TrackGroup>();
            // Only the first 64 KiB of the playlist is read, and segments are never fetched or
            // decoded.
            long d = parse(new String(in.readNBytes(65536), "UTF-8"), gs);
            for (var s : c.subtitleConfigurations) add(gs, s.uri + "", s.label, null, s.mimeType == null ? "text/vtt" : s.mimeType, s.selectionFlags);
            return () -> { duration = d; select(gs); setState(STATE_READY); };
        } catch (Exception e) {
            var x = e instanceof PlaybackException p ? p : new PlaybackException(e + "", e,
                    e instanceof FileNotFoundException ? 2005 : e.getClass().getName().startsWith("java.net.") ? 2001 : 2000);
            return () -> { for (Listener l : listeners) l.onPlayerError(x); setState(STATE_IDLE); };
        }
    }

    InputStream open(Uri u) throws Exception {
        String s = u.getScheme();
        if (s == null || s.equals("file")) return new FileInputStream(u.getPath());
        if (!s.startsWith("http")) return context.getContentResolver().openInputStream(u);
        var h = (HttpURLConnection) new URL(u + "").openConnection();
        h.setConnectTimeout(8000); h.setReadTimeout(8000);
        if (h.getResponseCode() >= 400) throw new PlaybackException("HTTP " + h.getResponseCode(), null, 2004);
        return h.getInputStream();
    }

    static long parse(String t, List<TrackGroup> gs) {
        var p = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");
        var vs = new ArrayList<Format>();
        Map<String, String> inf = null;
        double secs = 0;
        for (String l : t.startsWith("#EXTM3U") ? t.split("\n") : new String[0]) {
            l = l.trim();
            var a = new HashMap<String, String>();
            for (var m = p.matcher(l); m.find(); ) a.put(m.group(1), m.group(2).replace("\"", ""));
            String type = a.get("TYPE") + "", name = a.get("NAME");
            if (l.startsWith("#EXT-X-STREAM-INF")) inf = a;
            else if (l.startsWith("#EXT-X-MEDIA") && type.matches("AUDIO|SUBTITLES"))
                add(gs, a.get("GROUP-ID") + ":" + name, name, a.get("LANGUAGE"), type.equals("AUDIO") ? "audio/mp4a-latm" : "text/vtt", 0);
            else if (l.startsWith("#EXTINF:")) secs += Double.parseDouble(l.substring(8).split(",")[0]);
            else if (inf != null && l.matches("[^#].*")) {
                var r = inf.getOrDefault("RESOLUTION", "-1x-1").split("x");
                vs.add(new Format.Builder().setId(l).setLabel(inf.get("NAME")).setPeakBitrate(Integer.parseInt(inf.get("BANDWIDTH")))
                        .setWidth(Integer.parseInt(r[0])).setHeight(Integer.parseInt(r[1])).setSampleMimeType("video/avc").build());
                inf = null;
            }
        }
        if (!vs.isEmpty()) gs.add(0, new TrackGroup("main", vs.toArray(new Format[0])));
        return secs > 0 && t.contains("#EXT-X-ENDLIST") ? Math.round(secs * 1000) : C.TIME_UNSET;
    }

    static void add(List<TrackGroup> gs, String id, String label, String lang, String mime, int flags) {
        gs.add(new TrackGroup(id, new Format.Builder().setId(id).setLabel(label).setLanguage(lang).setSampleMimeType(mime).setSelectionFlags(flags).build()));
    }
}
