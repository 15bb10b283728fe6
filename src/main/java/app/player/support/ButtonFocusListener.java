/*
 * Reacts to focus changes on a player image button. Gaining focus shows a hint taken from the
 * view's content description, or from the fallback text when that is null, cancels the pending
 * hide of the controls and shows them. Losing focus schedules the hide again. In both cases the
 * view is scaled and raised to mark focus.
 */
package app.player.support;

import android.view.View;
import android.widget.ImageButton;

import com.elarapro.player.Media3PlayerActivity;

public final class ButtonFocusListener implements View.OnFocusChangeListener {
    public final Media3PlayerActivity activity;
    public final ImageButton button;
    public final String fallbackDescription;

    public ButtonFocusListener(Media3PlayerActivity activity, String fallbackDescription, ImageButton button) {
        this.activity = activity;
        this.fallbackDescription = fallbackDescription;
        this.button = button;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        Media3PlayerActivity activity = this.activity;
        if (hasFocus) {
            CharSequence contentDescription = view.getContentDescription();
            activity.showFocusHint(contentDescription != null ? contentDescription.toString() : this.fallbackDescription);
            // The button's handler is used here, so the button must be attached to a window when
            // focus arrives.
            this.button.getHandler().removeCallbacks(activity.hideControlsRunnable);
            activity.showControls(false);
        } else {
            activity.scheduleHideControls();
        }
        // enlarge and lift the focused button
        view.animate().scaleX(hasFocus ? 1.04f : 1.0f).scaleY(hasFocus ? 1.04f : 1.0f).setDuration(120L).start();
        // A focused view gets activity.dp(10) elevation and an unfocused one drops to 0, matching
        // the 1.04 and 1.0 scales above.
        view.setElevation(hasFocus ? activity.dp(10) : 0.0f);
    }
}
