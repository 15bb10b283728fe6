/*
 * Runnable that performs one deferred player-UI action chosen by the index given at construction:
 * hiding overlay parts, moving focus to a control, ending a seek, closing the activity with a
 * result, or showing or fading status badges. Tasks are posted or chained by other code, so each
 * branch reads the activity's state when it runs, not when it was created.
 */
package app.player.support;

import android.view.View;
import android.widget.TextView;

import com.elarapro.player.Media3PlayerActivity;

import androidx.media3.common.Player;

public final class PlayerViewTask implements Runnable {
    public final int index;
    public final Media3PlayerActivity activity;

    public PlayerViewTask(Media3PlayerActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int index = this.index;
        Media3PlayerActivity activity = this.activity;
        switch (index) {
            case 0:
                // Cases 0, 13 and the default hide the center transport, title bar and controls
                // bar respectively, but only while controlsPinned is false.
                if (!activity.controlsPinned) {
                    View view = activity.centerTransport;
                    // The hidden view also gives up its layout space.
                    view.setVisibility(View.GONE);
                }

                break;
            case 1:
                View view2 = activity.playPauseButton;
                view2.requestFocus();

                break;
            case 2:
                View view3 = activity.seekFeedback;
                view3.setVisibility(View.GONE);

                break;
            case 3:
                // Cases 3 and 4 act the same: the seek is marked finished and the auto-hide timer
                // restarts unless overlays are suppressed.
                activity.seekActive = false;
                if (!activity.suppressOverlays) {
                    activity.restartAutoHide();
                }

                break;
            case 4:
                activity.seekActive = false;
                if (!activity.suppressOverlays) {
                    activity.restartAutoHide();
                }

                break;
            case 5:
                View view4 = activity.playlistButton;
                view4.requestFocus();

                break;
            case 6:
                // closingForResult is set before setResult and finish, so it is already true for
                // any code that runs during finishing.
                activity.closingForResult = true;
                activity.setResult(21);
                activity.finish();

                break;
            case 7:
                view2 = activity.subtitleButton;
                view2.requestFocus();

                break;
            case 8:
                view2 = activity.splitButton;
                view2.requestFocus();

                break;
            case 9:
                view2 = activity.moreButton;
                view2.requestFocus();

                break;
            case 10:
                activity.updateControls(false);

                break;
            case 11:
                View view5 = activity.seekFeedback;
                if (view5 != null) {
                    // Fades the seek feedback to transparent over 140 ms and then chains task 2,
                    // which sets it GONE.
                    view5.animate().alpha(0.0f).setDuration(140L).withEndAction(new PlayerViewTask(activity, 2)).start();
                }

                break;
            case 12:
                // The badge shows only if it exists, is not suppressed, overlays are allowed and
                // the player is still buffering when this runs; otherwise nothing changes.
                if (activity.bufferingBadge != null && !activity.bufferingBadgeSuppressed && !activity.suppressOverlays) {
                    Player player = activity.player;
                    if (player != null && player.getPlaybackState() == Player.STATE_BUFFERING) {
                        TextView view6 = activity.bufferingBadge;
                        view6.setText(activity.bufferingText);
                        view6.setAlpha(1.0f);
                        // Alpha is reset to 1 first, because an earlier fade
                        // may have left it at 0.
                        view6.setVisibility(View.VISIBLE);
                    }
                }

                break;
            case 13:
                if (!activity.controlsPinned) {
                    View view7 = activity.titleBar;
                    view7.setVisibility(View.GONE);
                }

                break;
            default:
                if (!activity.controlsPinned) {
                    View view8 = activity.controlsBar;
                    view8.setVisibility(View.GONE);
                }

                break;
        }

    }
}
