/*
 * Records which control row gained focus: index 0 sets row 0 and any other index sets row 1. Focus
 * loss, and focus gained while the controls are hidden, leave the focused row unchanged.
 */
package app.player.support;

import android.view.View;

import com.elarapro.player.Media3PlayerActivity;

public final class PlayerFocusListener implements View.OnFocusChangeListener {
    public final int index;
    public final Media3PlayerActivity activity;

    public PlayerFocusListener(Media3PlayerActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        int index = this.index;
        Media3PlayerActivity activity = this.activity;
        switch (index) {
            case 0:
                if (hasFocus && activity.isControlsShown()) {
                    activity.setFocusedRow(0);
                }

                break;
            default:
                if (hasFocus && activity.isControlsShown()) {
                    activity.setFocusedRow(1);
                }

                break;
        }

    }
}
