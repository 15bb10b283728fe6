/*
 * Handles a row tap in the subtitle dialog built by PlayerActionRunnable, whose rows are Off, then
 * one per text track, then an optional add-file row. When hasFileOption is set, the last row
 * launches the system document picker. Row 0 turns text tracks off and clears the external
 * subtitle and any cues on screen. Any other row forces the matching text track. Every path
 * dismisses the dialog; the picker path does so before starting the intent.
 */
package app.player.support;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import androidx.media3.ui.SubtitleView;

import com.elarapro.player.Media3PlayerActivity;

import java.util.ArrayList;

import collections.EmptyListHolder;
import kotlin.jvm.internal.Intrinsics;

public final class SubtitleChoiceListener implements DialogInterface.OnClickListener {
    public final Media3PlayerActivity activity;
    public final boolean hasFileOption;
    public final String[] labels;
    public final ArrayList tracks;

    public SubtitleChoiceListener(boolean hasFileOption, String[] labels, Media3PlayerActivity activity, ArrayList tracks) {
        this.hasFileOption = hasFileOption;
        this.labels = labels;
        this.activity = activity;
        this.tracks = tracks;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        boolean hasFileOption = this.hasFileOption;
        Media3PlayerActivity activity = this.activity;
        if (hasFileOption) {
            String[] labels = this.labels;
            // the last row opens the document picker for a subtitle file
            if (which == labels.length - 1) {
                dialogInterface.dismiss();
                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                intent.addCategory("android.intent.category.OPENABLE");
                intent.setType("*/*");
                intent.putExtra("android.intent.extra.MIME_TYPES", new String[]{"application/x-subrip", "text/srt", "text/vtt", "text/plain", "text/x-ssa", "text/x-ass", "application/ttml+xml"});
                // Flags 1 and 64 are Intent.FLAG_GRANT_READ_URI_PERMISSION and
                // FLAG_GRANT_PERSISTABLE_URI_PERMISSION, letting the chosen file be read and kept.
                intent.addFlags(1);
                intent.addFlags(64);
                try {
                    // The activity's result callback receives request code 6205, which tells this
                    // request apart from others.
                    activity.startActivityForResult(intent, 6205);
                    return;
                } catch (Exception e) {
                    // When no app can take the intent, the user is told, the controls come back,
                    // and focus returns to the subtitle button.
                    Toast.makeText(activity, "No file browser is available on this TV.", Toast.LENGTH_LONG).show();
                    activity.showControls(false);
                    View view = activity.subtitleButton;
                    if (view != null) {
                        view.requestFocus();
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("subtitleButton");
                        throw null;
                    }
                }
            }
        }
        if (which == 0) {
            // Off also drops any external subtitle and its name, not only the embedded track
            // choice.
            activity.externalSubtitle = null;
            activity.externalSubtitleName = "";
            ExoPlayer player = activity.player;
            if (player == null) {
                Intrinsics.throwUninitializedPropertyAccessException("player");
                throw null;
            }
            TrackSelectionParameters parameters = player.getTrackSelectionParameters();
            TrackSelectionParameters.Builder builder = parameters.buildUpon();
            // Clearing overrides and disabling the type together leaves no forced text track
            // behind.
            builder.clearOverridesOfType(3);
            builder.setTrackTypeDisabled(3, true);
            player.setTrackSelectionParameters(builder.build());
            PlayerView playerView = activity.playerView;
            if (playerView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("playerView");
                throw null;
            }
            SubtitleView subtitleView = playerView.getSubtitleView();
            if (subtitleView != null) {
                // Removes cues already drawn, so no subtitle stays on screen after text is turned
                // off.
                subtitleView.setCues(EmptyListHolder.EMPTY);
            }
            dialogInterface.dismiss();
            return;
        }
        // Row n maps to tracks[n - 1] because row 0 is Off; for example, row 2 picks the second
        // track.
        TrackOption trackOption = (TrackOption) this.tracks.get(which - 1);
        ExoPlayer player = activity.player;
        if (player == null) {
            Intrinsics.throwUninitializedPropertyAccessException("player");
            throw null;
        }
        TrackSelectionParameters parameters = player.getTrackSelectionParameters();
        TrackSelectionParameters.Builder builder = parameters.buildUpon();
        builder.clearOverridesOfType(3);
        builder.setTrackTypeDisabled(3, false);
        builder.addOverride(new TrackSelectionOverride(trackOption.group.getMediaTrackGroup(), trackOption.trackIndex));
        player.setTrackSelectionParameters(builder.build());
        dialogInterface.dismiss();
    }
}
