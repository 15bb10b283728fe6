/*
 * Styles a dialog's window background when the dialog is shown, using a drawable built by the
 * activity's panelBackground. The dialog is captured at construction rather than taken from the
 * callback argument, and the index only selects the last argument passed to panelBackground.
 */
package app.player.support;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Window;

import com.elarapro.player.Media3PlayerActivity;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final int index;
    public final AlertDialog dialog;
    public final Media3PlayerActivity activity;

    /**
     * The index is not range-checked; any value outside 0 to 3 falls into the default branch,
     * which behaves like cases 0 and 3.
     */
    public DialogShowListener(AlertDialog dialog, Media3PlayerActivity activity, int index) {
        this.index = index;
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        int index = this.index;
        Media3PlayerActivity activity = this.activity;
        Dialog dialog = this.dialog;
        // Every branch passes the same first three arguments; indexes 1 and 2 pass 14 as the last
        // one, while 0, 3 and any other value pass 18.
        switch (index) {
            case 0:
                Window window = dialog.getWindow();
                // When getWindow returns null the dialog keeps its default background and nothing
                // else happens.
                if (window != null) {
                    window.setBackgroundDrawable(activity.panelBackground(
                            -15657711,
                            -10919593,
                            1,
                            18
                    ));
                }

                break;
            case 1:
                // Same window lookup and null guard as the first branch; only the last
                // panelBackground argument differs.
                window = dialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawable(activity.panelBackground(
                            -15657711,
                            -10919593,
                            1,
                            14
                    ));
                }

                break;
            case 2:
                window = dialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawable(activity.panelBackground(
                            -15657711,
                            -10919593,
                            1,
                            14
                    ));
                }

                break;
            case 3:
                window = dialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawable(activity.panelBackground(
                            -15657711,
                            -10919593,
                            1,
                            18
                    ));
                }

                break;
            default:
                window = dialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawable(activity.panelBackground(
                            -15657711,
                            -10919593,
                            1,
                            18
                    ));
                }

                break;
        }

    }
}
