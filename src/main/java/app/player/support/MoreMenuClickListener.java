/*
 * Handles a row tap in the More dialog. Rows 0 and 1 set the activity's resize mode from the given
 * array, and any later row flips the current channel's My List flag and reports the change with a
 * toast.
 */
package app.player.support;

import android.content.DialogInterface;
import android.widget.Toast;

import com.elarapro.player.Media3PlayerActivity;

public final class MoreMenuClickListener implements DialogInterface.OnClickListener {
    public final Media3PlayerActivity activity;
    public final boolean inList;
    public final int[] scaleModes;

    public MoreMenuClickListener(int[] scaleModes, Media3PlayerActivity activity, boolean inList) {
        this.scaleModes = scaleModes;
        this.activity = activity;
        this.inList = inList;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Media3PlayerActivity activity = this.activity;
        // the first two rows pick a resize mode, the third toggles My List
        if (which < 2) {
            // With the {0, 4} array built for the More menu, row 1 sets resizeMode to 4 before
            // applyResizeMode reads it.
            activity.resizeMode = this.scaleModes[which];
            activity.applyResizeMode();
        } else {
            boolean inList = this.inList;
            // Writes the inverse of inList as it was captured when the menu was built; the flag is
            // not read again here.
            activity.myListFlags.set(activity.currentIndex, !inList);
            activity.updateMyListButton();
            Toast.makeText(activity, inList ? "Removed from My List" : "Added to My List", Toast.LENGTH_SHORT).show();
        }
        // Every row ends by dismissing the dialog.
        dialogInterface.dismiss();
    }
}
