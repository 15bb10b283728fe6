/*
 * Reacts to focus changes on a text view in the player. Gaining focus shows a hint from the view's
 * content description, or from the fallback text, and always cancels the pending hide of the
 * controls. Showing the controls, or scheduling them to hide when focus leaves, happens only when
 * showControlsOnFocus is true. In every case the view scales to 1.04 and is raised while focused.
 */
package app.player.support;

import android.view.View;
import android.widget.TextView;

import com.elarapro.player.Media3PlayerActivity;

public final class FocusScaleListener implements View.OnFocusChangeListener {
    public final Media3PlayerActivity activity;
    public final String fallbackDescription;
    public final boolean showControlsOnFocus;
    public final TextView textView;

    public FocusScaleListener(Media3PlayerActivity activity, String fallbackDescription, TextView textView, boolean showControlsOnFocus) {
        this.activity = activity;
        this.fallbackDescription = fallbackDescription;
        this.textView = textView;
        this.showControlsOnFocus = showControlsOnFocus;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        Media3PlayerActivity activity = this.activity;
        // With the flag false, focus cancels the auto-hide but neither shows the controls nor
        // schedules their hide again.
        boolean showControlsOnFocus = this.showControlsOnFocus;
        if (hasFocus) {
            CharSequence contentDescription = view.getContentDescription();
            activity.showFocusHint(contentDescription != null ? contentDescription.toString() : this.fallbackDescription);
            // Uses the text view's handler, so the view must be attached when it gains focus.
            this.textView.getHandler().removeCallbacks(activity.hideControlsRunnable);
            if (showControlsOnFocus) {
                activity.showControls(false);
            }
        } else if (showControlsOnFocus) {
            activity.scheduleHideControls();
        }
        // enlarge and lift the focused view
        view.animate().scaleX(hasFocus ? 1.04f : 1.0f).scaleY(hasFocus ? 1.04f : 1.0f).setDuration(120L).start();
        view.setElevation(hasFocus ? activity.dp(10) : 0.0f);
    }
}
