package app.player.support;

import K.e0_2;

import android.content.DialogInterface;

import com.elarapro.player.Media3PlayerActivity;

import java.util.List;

/**
 * Applies the track at the clicked row. Row which indexes tracks directly, with no "Off" row.
 */
public final class SubtitleTrackSelectListener implements DialogInterface.OnClickListener {
    public final Media3PlayerActivity activity;
    public final int trackIndex;
    public final List tracks;

    public SubtitleTrackSelectListener(Media3PlayerActivity activity, int trackIndex, List tracks) {
        this.activity = activity;
        this.trackIndex = trackIndex;
        this.tracks = tracks;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Media3PlayerActivity activity = this.activity;
        R.G player = activity.player;
        if (player == null) {
            C2.i_2.g("player");
            throw null;
        }
        e0.k_2 parameters = (e0.k_2) player.L();
        e0.j_2 builder = new e0.j_2(parameters);
        int trackType = this.trackIndex;
        // trackIndex is used as the track type here. Existing overrides for that type are cleared
        // and the type is enabled before the chosen group and track are forced.
        builder.c(trackType);
        TrackOption trackOption = (TrackOption) this.tracks.get(which);
        builder.j(trackType, false);
        builder.a(new e0_2(trackOption.group.b, trackOption.trackIndex));
        R.G player2 = activity.player;
        if (player2 == null) {
            C2.i_2.g("player");
            throw null;
        }
        player2.a0(builder.b());
        dialogInterface.dismiss();
    }
}
