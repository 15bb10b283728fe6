// Stand-in for Media3's Player.
package androidx.media3.common;

public interface Player {
    int STATE_IDLE = 1, STATE_BUFFERING = 2, STATE_READY = 3, STATE_ENDED = 4;

    interface Listener {
        default void onPlaybackStateChanged(int state) {}
        default void onIsPlayingChanged(boolean playing) {}
        default void onPlayerError(PlaybackException e) {}
        default void onTracksChanged(Tracks t) {}
    }

    void addListener(Listener l);
    void setMediaItem(MediaItem m);
    void setMediaItem(MediaItem m, long startMs);
    MediaItem getCurrentMediaItem();
    void prepare();
    void play();
    void pause();
    void release();
    boolean getPlayWhenReady();
    boolean isPlaying();
    int getPlaybackState();
    void seekTo(long ms);
    long getCurrentPosition();
    long getDuration();
    void setVolume(float v);
    float getVolume();
    Tracks getCurrentTracks();
    TrackSelectionParameters getTrackSelectionParameters();
    void setTrackSelectionParameters(TrackSelectionParameters p);
}
