/*
 * Applies a track chosen from a dialog for the given track type. The tapped row indexes the tracks
 * list directly, with no Off row. The player's selection parameters are rebuilt so that type is
 * enabled and that one track is forced, then the dialog closes.
 */
package app.player.support;

import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.exoplayer.ExoPlayer;

import android.content.DialogInterface;

import com.elarapro.player.Media3PlayerActivity;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class SubtitleTrackSelectListener implements DialogInterface.OnClickListener {
    public final Media3PlayerActivity activity;
    public final int trackType;
    public final List tracks;

    public SubtitleTrackSelectListener(Media3PlayerActivity activity, int trackType, List tracks) {
        this.activity = activity;
        this.trackType = trackType;
        this.tracks = tracks;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Media3PlayerActivity activity = this.activity;
        ExoPlayer player = activity.player;
        if (player == null) {
            Intrinsics.throwUninitializedPropertyAccessException("player");
            throw null;
        }
        TrackSelectionParameters parameters = player.getTrackSelectionParameters();
        TrackSelectionParameters.Builder builder = parameters.buildUpon();
        // Existing overrides for trackType are cleared
        // and the type is enabled before the chosen group and track are forced.
        builder.clearOverridesOfType(trackType);
        // The row index maps straight into tracks; row 0 forces the first entry.
        TrackOption trackOption = (TrackOption) this.tracks.get(which);
        builder.setTrackTypeDisabled(trackType, false);
        builder.addOverride(new TrackSelectionOverride(trackOption.group.getMediaTrackGroup(), trackOption.trackIndex));
        // The player field is read and checked again before the new parameters are applied, and
        // throws the same uninitialized-property error if unset.
        ExoPlayer player2 = activity.player;
        if (player2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("player");
            throw null;
        }
        // Setting the parameters makes the player switch to the forced track.
        player2.setTrackSelectionParameters(builder.build());
        dialogInterface.dismiss();
    }
}
