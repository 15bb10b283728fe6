/*
 * Runs a stored no-argument action when a view is clicked, then calls showControls(false) on the
 * player activity; every actionId value takes the same path.
 */
package app.player.support;

import android.view.View;

import com.elarapro.player.Media3PlayerActivity;

import kotlin.jvm.functions.Function0;

public final class ActionClickListener implements View.OnClickListener {
    public final int actionId;
    public final Function0 action;
    public final Media3PlayerActivity activity;

    public ActionClickListener(Function0 action, Media3PlayerActivity activity, int actionId) {
        this.actionId = actionId;
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Both branches invoke the action first and then show the controls, so actionId does not
        // change the result.
        switch (this.actionId) {
            case 0: {
                this.action.invoke();
                this.activity.showControls(false);
                return;
            }
            default: {
                this.action.invoke();
                this.activity.showControls(false);
                return;
            }
        }
    }
}
