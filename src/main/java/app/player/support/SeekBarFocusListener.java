/*
 * Reacts to the seek bar gaining or losing focus: on focus it shows a hint and cancels the pending
 * controls hide posted on the seek bar's handler, on loss it schedules the hide again, and in both
 * cases it swaps the thumb drawable to match the new focus state.
 */
package app.player.support;

import android.view.View;
import android.widget.SeekBar;

import com.elarapro.player.Media3PlayerActivity;

public final class SeekBarFocusListener implements View.OnFocusChangeListener {
    public final Media3PlayerActivity activity;
    public final SeekBar seekBar;

    public SeekBarFocusListener(Media3PlayerActivity activity, SeekBar seekBar) {
        this.activity = activity;
        this.seekBar = seekBar;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        Media3PlayerActivity activity = this.activity;
        SeekBar seekBar = this.seekBar;
        if (hasFocus) {
            activity.showFocusHint("Playback position");
            seekBar.getHandler().removeCallbacks(activity.hideControlsRunnable);
        } else {
            activity.scheduleHideControls();
        }

        seekBar.setThumb(activity.seekThumbDrawable(hasFocus));

    }
}
