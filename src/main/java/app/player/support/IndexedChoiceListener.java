/*
 * Turns a row click in a list dialog into an activity action chosen by index, using the row
 * position to pick the value. Channel and split-screen values must be Numbers, and profile values
 * must be BufferProfiles.
 */
package app.player.support;

import android.content.DialogInterface;

import com.elarapro.player.Media3PlayerActivity;

import java.util.List;

/**
 * Row n of a list dialog picks values[n]. Index 0 plays that channel, 1 applies that buffer
 * profile, and any other index starts split screen with that channel as the second one.
 */
public final class IndexedChoiceListener implements DialogInterface.OnClickListener {
    public final int index;
    public final List values;
    public final Media3PlayerActivity activity;

    public IndexedChoiceListener(int index, List values, Media3PlayerActivity activity) {
        this.index = index;
        this.values = values;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // which is the clicked row position, so values must hold one entry per dialog row, in row
        // order.
        Object value = this.values.get(which);
        // The dialog is dismissed before the action runs, so the action starts with the dialog
        // already closing.
        dialogInterface.dismiss();
        switch (this.index) {
            case 0:
                // Direction 0 makes playChannel ignore an index outside the channel list instead
                // of wrapping it.
                this.activity.playChannel(((Number) value).intValue(), 0);
                break;
            case 1:
                this.activity.applyBufferProfile((BufferProfile) value);
                break;
            default:
                this.activity.startSplitScreen(((Number) value).intValue());
                break;
        }
    }
}
