/*
 * Restores state when one of the player's dialogs closes: it clears the activity's dialog-showing
 * flag and posts a PlayerViewTask that moves focus back to a control-row button. The index given
 * at construction picks the button and, for the subtitle case, an extra callback.
 */
package app.player.support;

import android.content.DialogInterface;
import android.view.View;

import com.elarapro.player.Media3PlayerActivity;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final int index;

    public final Media3PlayerActivity activity;

    public DialogDismissListener(Media3PlayerActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        int index = this.index;
        Media3PlayerActivity activity = this.activity;
        // Index 0 maps to the playlist button, 1 to subtitles, 2 to more, and any other value to
        // split; each posted task index (5, 7, 9, 8) refocuses that same button.
        switch (index) {
            case 0:
                activity.setDialogShowing(false);
                View view = activity.playlistButton;
                view.post(new PlayerViewTask(activity, 5));

                break;
            case 1:
                Media3PlayerActivity.onSubtitleDialogDismissed(activity);
                activity.setDialogShowing(false);
                view = activity.subtitleButton;
                view.post(new PlayerViewTask(activity, 7));

                break;
            case 2:
                activity.setDialogShowing(false);
                view = activity.moreButton;
                view.post(new PlayerViewTask(activity, 9));

                break;
            default:
                activity.setDialogShowing(false);
                view = activity.splitButton;
                view.post(new PlayerViewTask(activity, 8));

                break;
        }

    }
}
