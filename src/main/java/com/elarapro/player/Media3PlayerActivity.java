/*
 * Plays a list of stream URLs on a remote-driven screen: one ExoPlayer for the current channel,
 * plus an optional second one for split screen. playChannel resets the error and subtitle state,
 * and startPlayback then rebuilds the main player with the stored buffer profile, a pending resume
 * position and an external subtitle. Player.Listener callbacks drive the delayed buffering badge,
 * the automatic retries and the error panel. All timed work, such as auto-hide, progress refresh
 * and seek feedback, is posted to one main-thread Handler. Key presses either go to the focused
 * control row or, while controls are hidden, change channel, seek or pick a split pane.
 */
package com.elarapro.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import app.player.support.ActionClickListener;
import app.player.support.BufferDurations;
import app.player.support.BufferProfile;
import app.player.support.ButtonFocusListener;
import app.player.support.DialogDismissListener;
import app.player.support.DialogShowListener;
import app.player.support.DownloadHelper;
import app.player.support.FocusScaleListener;
import app.player.support.IndexedChoiceListener;
import app.player.support.PlayerActionRunnable;
import app.player.support.PlayerFocusListener;
import app.player.support.PlayerViewTask;
import app.player.support.SeekBarFocusListener;
import app.player.support.SubtitleTrackSelectListener;
import app.player.support.TrackOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import collections.ListConversions;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

/**
 * The TV player screen, started by the host with the extras titles, urls, ids (String[]), myList
 * (boolean[]), index and live. The screen is built in code; closing hands myList back.
 */
public class Media3PlayerActivity extends Activity implements Player.Listener {
    /** Delays of the automatic retries after a playback error. */
    public static final long[] RETRY_DELAYS = {2_000L, 5_000L, 10_000L};
    /** Seek steps of a held LEFT/RIGHT key, longer the longer it is held. */
    public static final long[] SEEK_STEPS = {10_000L, 30_000L, 60_000L};
    /**
     * Chosen by startPlayback for the STABLE profile. Any profile other than STABLE or LOW_LATENCY
     * uses DownloadHelper.DEFAULT_BUFFER_DURATIONS.
     */
    private static final BufferDurations STABLE_BUFFER = new BufferDurations(60_000, 240_000, 15_000, 30_000, 30_000, true);
    private static final BufferDurations LOW_LATENCY_BUFFER = new BufferDurations(8_000, 30_000, 1_500, 3_000, 5_000, false);

    /**
     * Bound to the main looper, so every posted task runs on the UI thread. onDestroy removes all
     * of them.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * onBackPressed also runs this directly, so it must be safe to call outside the timer.
     */
    public final Runnable hideControlsRunnable = () -> {
        new PlayerViewTask(this, 0).run();
        new PlayerViewTask(this, 13).run();
        new PlayerViewTask(this, 14).run();
    };
    /**
     * retryCount is left as it is, so a further error picks the next, longer delay.
     */
    private final Runnable retryRunnable = () -> {
        retryPending = false;
        startPlayback();
    };
    /**
     * Kept as single instances so that removeCallbacks cancels exactly the pending copy before it
     * is posted again.
     */
    private final Runnable progressTask = new PlayerViewTask(this, 10);
    private final Runnable bufferingTask = new PlayerViewTask(this, 12);
    private final Runnable seekFeedbackFade = new PlayerViewTask(this, 11);
    private final Runnable seekEndTask = new PlayerViewTask(this, 3);
    private final Runnable seekBarEndTask = new PlayerViewTask(this, 4);

    public List<String> channels;
    public List<String> channelTitles;
    public List<String> channelIds;
    /**
     * Holds one flag per URL, padded with false, and is returned by finish.
     */
    public ArrayList<Boolean> myListFlags;
    public boolean isLive;
    public int currentIndex;
    /**
     * -1 whenever split screen is off.
     */
    public int secondIndex = -1;
    /**
     * 0 is the main pane and 1 is the second pane; it only matters while split screen is on.
     */
    public int focusedPane;
    /**
     * 0 selects the center transport row and any other value the button row, as
     * handleEdgeNavigation reads it.
     */
    public int focusedRow;
    public int resizeMode;
    public int retryCount;
    public boolean retryPending;
    public boolean hasError;
    public boolean audioFromSecond;
    /**
     * True while a dialog shows, no player exists or playback is paused. Back then closes the
     * screen instead of hiding the controls.
     */
    public boolean controlsPinned;
    public boolean suppressOverlays;
    /**
     * While set, updateControls leaves the seek bar alone so a user seek is not overwritten by the
     * player's old position.
     */
    public boolean seekActive;
    public boolean bufferingBadgeSuppressed;
    public boolean closingForResult;
    /**
     * Re-applied on every rebuild of the main player until playChannel clears it.
     */
    public Uri externalSubtitle;
    public String externalSubtitleName = "";
    public String bufferingText = "Buffering…";
    /** The buffer settings the current player was built with. */
    public BufferDurations bufferDurations;
    /**
     * Read and reset to 0 by the next startPlayback, so a resume position applies only once.
     */
    private long resumePositionMs;
    private Typeface typeface;

    public ExoPlayer player;
    public ExoPlayer secondPlayer;
    public PlayerView playerView;
    public PlayerView secondPlayerView;
    public LinearLayout titleBar;
    public LinearLayout centerTransport;
    public LinearLayout controlsBar;
    public LinearLayout buttonRow;
    public LinearLayout errorPanel;
    public TextView titleView;
    public TextView myListMark;
    public TextView focusHint;
    public TextView positionText;
    public TextView seekFeedback;
    public TextView bufferingBadge;
    public TextView errorText;
    public SeekBar seekBar;
    public ImageButton playPauseButton;
    public TextView playlistButton;
    public TextView subtitleButton;
    public TextView splitButton;
    public TextView splitAudioButton;
    public TextView closePaneButton;
    public TextView moreButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String[] urls = intent.getStringArrayExtra("urls");
        // Without URLs there is nothing to play, so the screen closes before any view is built.
        if (urls == null || urls.length == 0) {
            finish();
            return;
        }
        channels = Arrays.asList(urls);
        String[] titles = intent.getStringArrayExtra("titles");
        channelTitles = titles == null ? Collections.emptyList() : Arrays.asList(titles);
        String[] ids = intent.getStringArrayExtra("ids");
        channelIds = ids == null ? Collections.emptyList() : Arrays.asList(ids);
        boolean[] flags = intent.getBooleanArrayExtra("myList");
        myListFlags = new ArrayList<>();
        // Missing or short flag arrays are padded with false, so myListFlags.get(currentIndex)
        // always has an entry.
        for (int i = 0; i < urls.length; i++) {
            myListFlags.add(flags != null && i < flags.length && flags[i]);
        }
        isLive = intent.getBooleanExtra("live", false);
        // Set before buildScreen because text() applies this typeface to every label.
        typeface = Typeface.create((String) new PlayerActionRunnable(14, this).invoke(), Typeface.NORMAL);
        // The views must exist before playChannel, which writes to errorPanel, titleView and
        // myListMark.
        setContentView(buildScreen());
        // The start index is clamped: 7 with 5 URLs becomes 4, and -2 becomes 0.
        playChannel(Math.max(0, Math.min(intent.getIntExtra("index", 0), urls.length - 1)), 0);
        showControls(true);
    }

    private View buildScreen() {
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0xFF000000);
        LinearLayout panes = new LinearLayout(this);
        playerView = new PlayerView(this);
        secondPlayerView = new PlayerView(this);
        secondPlayerView.setVisibility(View.GONE);
        // Equal weights split the width in half. While the second view is GONE, the first fills it
        // all.
        panes.addView(playerView, new LinearLayout.LayoutParams(0, -1, 1f));
        panes.addView(secondPlayerView, new LinearLayout.LayoutParams(0, -1, 1f));
        root.addView(panes, -1, -1);

        titleBar = row(Gravity.CENTER_VERTICAL);
        titleView = text(22, 0xFFFFFFFF);
        myListMark = text(16, 0xFFFF5A7A);
        myListMark.setText("  ♥ My List");
        titleBar.addView(titleView);
        titleBar.addView(myListMark);
        root.addView(titleBar, at(Gravity.TOP | Gravity.START));

        centerTransport = row(Gravity.CENTER);
        transport(android.R.drawable.ic_media_rew, "Back 10 seconds", 11);
        playPauseButton = transport(android.R.drawable.ic_media_pause, "Play or pause", 12);
        transport(android.R.drawable.ic_media_ff, "Forward 10 seconds", 13);
        wrapKeys(centerTransport);
        root.addView(centerTransport, at(Gravity.CENTER));

        controlsBar = new LinearLayout(this);
        controlsBar.setOrientation(LinearLayout.VERTICAL);
        controlsBar.setBackground(panelBackground(0xCC101318, 0xFF5C6B7A, 1, 14));
        LinearLayout seekRow = row(Gravity.CENTER_VERTICAL);
        positionText = text(14, 0xFFE0E0E0);
        // Live streams get no seek bar, so seekBar stays null and every later use checks for that.
        if (!isLive) {
            seekBar = new SeekBar(this);
            seekBar.setThumb(seekThumbDrawable(false));
            seekBar.setOnFocusChangeListener(new SeekBarFocusListener(this, seekBar));
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                    // Only user moves seek; the setProgress calls from updateControls arrive with
                    // fromUser false.
                    if (fromUser && player != null) {
                        seekActive = true;
                        // Progress is in whole seconds, so progress 90 seeks to 90000 ms.
                        player.seekTo(progress * 1000L);
                        handler.removeCallbacks(seekBarEndTask);
                        // Each move pushes the end of the seek one second later, so seekActive
                        // stays set through a run of key presses.
                        handler.postDelayed(seekBarEndTask, 1_000);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                }
            });
            seekRow.addView(seekBar, new LinearLayout.LayoutParams(0, -2, 1f));
        }
        seekRow.addView(positionText);
        controlsBar.addView(seekRow);
        buttonRow = row(Gravity.CENTER);
        button("Ch −", "Previous channel", 16);
        button("Ch +", "Next channel", 18);
        playlistButton = button("Channels", "Channel list", 0);
        subtitleButton = button("Subtitles", "Subtitles", 1);
        button("Audio", "Audio track", 2);
        button("Quality", "Video quality", 3);
        splitButton = button("Split", "Split screen", 4);
        splitAudioButton = button("Split audio", "Audio from the other screen", 5);
        closePaneButton = button("Close pane", "Close the focused screen", 7);
        // These two buttons appear only while split screen is on; startSplitScreen and
        // exitSplitScreen toggle them.
        splitAudioButton.setVisibility(View.GONE);
        closePaneButton.setVisibility(View.GONE);
        button("Settings", "Buffer settings", 6);
        moreButton = button("More", "More options", 8);
        button("Close", "Close the player", 9);
        wrapKeys(buttonRow);
        controlsBar.addView(buttonRow);
        focusHint = text(14, 0xFFB0BEC5);
        controlsBar.addView(focusHint);
        root.addView(controlsBar, at(Gravity.BOTTOM));

        seekFeedback = text(28, 0xFFFFFFFF);
        seekFeedback.setVisibility(View.GONE);
        root.addView(seekFeedback, at(Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        bufferingBadge = text(16, 0xFFFFFFFF);
        bufferingBadge.setVisibility(View.GONE);
        root.addView(bufferingBadge, at(Gravity.TOP | Gravity.END));

        errorPanel = new LinearLayout(this);
        errorPanel.setOrientation(LinearLayout.VERTICAL);
        errorPanel.setGravity(Gravity.CENTER);
        errorPanel.setBackground(panelBackground(0xEE2A1015, 0xFFE57373, 1, 18));
        errorText = text(18, 0xFFFFFFFF);
        errorPanel.addView(errorText);
        TextView retry = text(18, 0xFFFFFFFF);
        retry.setText("Retry");
        decorate(retry, "Try again", 17);
        errorPanel.addView(retry);
        // The Retry view is child 1 of this panel, which onPlayerError relies on to focus it.
        errorPanel.setVisibility(View.GONE);
        root.addView(errorPanel, at(Gravity.CENTER));
        return root;
    }

    private FrameLayout.LayoutParams at(int gravity) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2, gravity);
        // A 24 dp margin on every side keeps overlays clear of the screen edges.
        params.setMargins((int) dp(24), (int) dp(24), (int) dp(24), (int) dp(24));
        return params;
    }

    private LinearLayout row(int gravity) {
        LinearLayout row = new LinearLayout(this);
        row.setGravity(gravity);
        int padding = (int) dp(8);
        row.setPadding(padding, padding, padding, padding);
        return row;
    }

    private TextView text(int sizeSp, int color) {
        TextView view = new TextView(this);
        view.setTextSize(sizeSp);
        view.setTextColor(color);
        view.setTypeface(typeface);
        return view;
    }

    private ImageButton transport(int icon, String description, int action) {
        ImageButton button = new ImageButton(this);
        button.setImageResource(icon);
        button.setContentDescription(description);
        button.setBackground(panelBackground(0x66000000, 0xFFFFFFFF, 1, 32));
        // The action number reaches PlayerActionRunnable unchanged, so the same numbers used by
        // button() pick the same actions.
        button.setOnClickListener(new ActionClickListener(new PlayerActionRunnable(action, this), this, 0));
        focusListeners(button, new ButtonFocusListener(this, description, button), 0);
        centerTransport.addView(button);
        return button;
    }

    private TextView button(String label, String description, int action) {
        TextView button = text(16, 0xFFFFFFFF);
        button.setText(label);
        decorate(button, description, action);
        // Row 1 marks the button row as focused, where transport() passes row 0.
        focusListeners(button, new FocusScaleListener(this, description, button, true), 1);
        buttonRow.addView(button);
        return button;
    }

    private void decorate(TextView button, String description, int action) {
        int padding = (int) dp(10);
        button.setPadding(padding, padding / 2, padding, padding / 2);
        button.setContentDescription(description);
        button.setBackground(panelBackground(0xFF263238, 0xFF90A4AE, 1, 10));
        button.setFocusable(true);
        button.setOnClickListener(new ActionClickListener(new PlayerActionRunnable(action, this), this, 0));
    }

    /** The view's own focus listener first, then the row listener that marks its row focused. */
    private void focusListeners(View view, View.OnFocusChangeListener own, int row) {
        PlayerFocusListener rowListener = new PlayerFocusListener(this, row);
        view.setOnFocusChangeListener((v, hasFocus) -> {
            own.onFocusChange(v, hasFocus);
            rowListener.onFocusChange(v, hasFocus);
        });
    }

    /** LEFT on a row's first view runs action 19, RIGHT on its last runs action 20. */
    private void wrapKeys(ViewGroup row) {
        // Only the edge children get key listeners, so inner views keep the default focus
        // movement.
        row.getChildAt(0).setOnKeyListener(edgeKey(KeyEvent.KEYCODE_DPAD_LEFT, 19));
        row.getChildAt(row.getChildCount() - 1).setOnKeyListener(edgeKey(KeyEvent.KEYCODE_DPAD_RIGHT, 20));
    }

    private View.OnKeyListener edgeKey(int keyCode, int action) {
        // Other keys and key-up return false, so normal focus handling continues; the action's
        // Boolean decides whether the edge press is consumed.
        return (view, code, event) -> code == keyCode && event.getAction() == KeyEvent.ACTION_DOWN
                && (Boolean) new PlayerActionRunnable(action, this).invoke();
    }

    /** Focus wraps to the other end of the focused row: the first view when toFirst is set. */
    public boolean handleEdgeNavigation(boolean toFirst) {
        // focusedRow 0 is the center transport row; any other value selects the button row.
        ViewGroup row = focusedRow == 0 ? centerTransport : buttonRow;
        int count = row.getChildCount();
        for (int i = 0; i < count; i++) {
            // Scans inward from the chosen end and skips GONE views. With toFirst false outside
            // split screen, the button row's last view, Close, gets focus.
            View view = row.getChildAt(toFirst ? i : count - 1 - i);
            if (view.getVisibility() == View.VISIBLE) {
                view.requestFocus();
                return true;
            }
        }
        return false;
    }

    public float dp(int value) {
        // Converts dp to pixels by screen density; at density 2.0, dp(24) is 48 px.
        return value * getResources().getDisplayMetrics().density;
    }

    public Drawable panelBackground(int fillColor, int strokeColor, int strokeDp, int radiusDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        drawable.setStroke((int) dp(strokeDp), strokeColor);
        drawable.setCornerRadius(dp(radiusDp));
        return drawable;
    }

    public Drawable seekThumbDrawable(boolean focused) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        // A focused thumb grows from a 12 dp white dot to a 20 dp amber dot.
        drawable.setColor(focused ? 0xFFFFC107 : 0xFFFFFFFF);
        int size = (int) dp(focused ? 20 : 12);
        drawable.setSize(size, size);
        return drawable;
    }

    public void showFocusHint(String hint) {
        focusHint.setText(hint);
    }

    public void setFocusedRow(int row) {
        focusedRow = row;
    }

    public boolean isControlsShown() {
        return controlsBar.getVisibility() == View.VISIBLE;
    }

    /** Shows the controls and restarts their auto-hide; focusPlayPause also focuses play/pause. */
    public void showControls(boolean focusPlayPause) {
        titleBar.setVisibility(View.VISIBLE);
        centerTransport.setVisibility(View.VISIBLE);
        controlsBar.setVisibility(View.VISIBLE);
        if (focusPlayPause) {
            // runs once the button is attached, as focus listeners need its handler
            playPauseButton.post(new PlayerViewTask(this, 1));
        }
        updateControls(false);
        scheduleHideControls();
    }

    public void scheduleHideControls() {
        // Removing first keeps only one pending hide, 5 s after the latest call.
        handler.removeCallbacks(hideControlsRunnable);
        handler.postDelayed(hideControlsRunnable, 5_000);
    }

    public void restartAutoHide() {
        if (isControlsShown()) {
            scheduleHideControls();
        }
    }

    public void setDialogShowing(boolean showing) {
        suppressOverlays = showing;
        updatePinned();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // a dialog takes the window focus while it shows
        setDialogShowing(!hasFocus);
    }

    private void updatePinned() {
        // With the controls pinned, Back closes the screen rather than just hiding the overlay.
        controlsPinned = suppressOverlays || player == null || !player.getPlayWhenReady();
    }

    /** Refreshes position and seek bar; while playing it runs again in a second (task 10). */
    public void updateControls(boolean withPlayPause) {
        // Cancels the pending refresh first, so repeated calls never stack more than one loop.
        handler.removeCallbacks(progressTask);
        if (player == null) {
            return;
        }
        if (withPlayPause) {
            playPauseButton.setImageResource(player.getPlayWhenReady() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        }
        long position = player.getCurrentPosition();
        long duration = player.getDuration();
        // For example, 65 s played of a 3600 s stream shows "01:05 / 1:00:00". A live stream shows
        // "LIVE", followed by the duration only if one is known.
        String text = isLive ? "LIVE" : DateUtils.formatElapsedTime(position / 1000);
        positionText.setText(duration == C.TIME_UNSET ? text : text + " / " + DateUtils.formatElapsedTime(duration / 1000));
        // The bar only moves once a duration is known and no user seek is in progress.
        if (seekBar != null && duration != C.TIME_UNSET && !seekActive) {
            seekBar.setMax((int) (duration / 1000));
            seekBar.setProgress((int) (position / 1000));
        }
        // The loop stops on its own when playback pauses; onIsPlayingChanged starts it again.
        if (player.isPlaying()) {
            handler.postDelayed(progressTask, 1_000);
        }
    }

    public void togglePlayPause() {
        // Toggles playWhenReady rather than isPlaying, so a press while buffering still pauses.
        if (player.getPlayWhenReady()) {
            player.pause();
        } else {
            player.play();
        }
        updatePinned();
        updateControls(true);
    }

    public void seekBy(long deltaMs) {
        // The target is clamped to 0 and to a known duration, so 5 s minus a 10 s step seeks to 0.
        long target = Math.max(0, player.getCurrentPosition() + deltaMs);
        long duration = player.getDuration();
        player.seekTo(duration == C.TIME_UNSET ? target : Math.min(target, duration));
        updateControls(false);
    }

    /** Shows the seek step and position; it fades out (task 11, then 2) and the seek ends (task 3). */
    public void showSeekFeedback(long deltaMs) {
        seekActive = true;
        // Cancelling the fade and end tasks makes each new press extend the feedback instead of
        // ending it early.
        handler.removeCallbacks(seekFeedbackFade);
        handler.removeCallbacks(seekEndTask);
        seekFeedback.animate().cancel();
        // For example, a -30000 step at 95 s shows "« 30 s   01:35".
        seekFeedback.setText((deltaMs < 0 ? "« " : "» ") + Math.abs(deltaMs) / 1000 + " s   " + DateUtils.formatElapsedTime(player.getCurrentPosition() / 1000));
        seekFeedback.setAlpha(1f);
        seekFeedback.setVisibility(View.VISIBLE);
        handler.postDelayed(seekFeedbackFade, 800);
        handler.postDelayed(seekEndTask, 1_000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Channel and play/pause keys work whether or not the controls are shown.
        switch (keyCode) {
            case KeyEvent.KEYCODE_CHANNEL_UP:
                new PlayerActionRunnable(15, this).invoke();
                return true;
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
                new PlayerActionRunnable(10, this).invoke();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                togglePlayPause();
                showControls(false);
                return true;
        }
        // With the controls shown, other keys move focus inside them and only restart the
        // auto-hide timer.
        if (isControlsShown()) {
            restartAutoHide();
            return super.onKeyDown(keyCode, event);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                new PlayerActionRunnable(15, this).invoke();
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                new PlayerActionRunnable(10, this).invoke();
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                showControls(true);
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                boolean right = keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;
                if (isSplitScreen()) {
                    focusedPane = right ? 1 : 0;
                    markFocusedPane();
                } else if (player != null) {
                    // The step grows with key repeats: counts 0 to 9 seek 10 s, 10 to 19 seek 30
                    // s, and 20 or more seek 60 s.
                    long step = SEEK_STEPS[Math.min(event.getRepeatCount() / 10, SEEK_STEPS.length - 1)];
                    seekBy(right ? step : -step);
                    showSeekFeedback(right ? step : -step);
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // An unpinned overlay hides first, so a second Back press closes the screen.
        if (isControlsShown() && !controlsPinned) {
            handler.removeCallbacks(hideControlsRunnable);
            hideControlsRunnable.run();
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        // myListFlags is null if onCreate finished early because there were no URLs, so an empty
        // array is returned then.
        boolean[] flags = new boolean[myListFlags == null ? 0 : myListFlags.size()];
        for (int i = 0; i < flags.length; i++) {
            flags[i] = myListFlags.get(i);
        }
        // Result code 21 replaces RESULT_OK whenever closingForResult is set; both carry the
        // flags.
        setResult(closingForResult ? 21 : RESULT_OK, new Intent().putExtra("myList", flags));
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Clears every pending task before the players are released, so none runs against a
        // released player.
        handler.removeCallbacksAndMessages(null);
        if (secondPlayer != null) {
            secondPlayer.release();
        }
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }

    private SharedPreferences preferences() {
        // Both the last channel id and the buffer profile live in this store under keys starting
        // with "flutter.".
        return getSharedPreferences("FlutterSharedPreferences", MODE_PRIVATE);
    }

    public String channelTitle(int index) {
        String title = CollectionsKt.getOrNull(channelTitles, index);
        // A missing or blank title falls back to a 1-based name, so index 2 becomes "Channel 3".
        return title == null || StringsKt.isBlank(title) ? "Channel " + (index + 1) : title;
    }

    /** Direction ±1 wraps around the list; direction 0 ignores an index out of range. */
    public void playChannel(int index, int direction) {
        int count = channels.size();
        if (direction != 0) {
            // A double modulo keeps the result non-negative: index -1 with 5 channels wraps to 4,
            // and index 5 wraps to 0.
            index = (index % count + count) % count;
        } else if (index < 0 || index >= count) {
            return;
        }
        // A new channel starts with a fresh retry budget, no error panel and no external subtitle.
        handler.removeCallbacks(retryRunnable);
        retryPending = false;
        retryCount = 0;
        hasError = false;
        errorPanel.setVisibility(View.GONE);
        externalSubtitle = null;
        externalSubtitleName = "";
        currentIndex = index;
        saveLastChannel(index);
        updateChannelInfo();
        updateMyListButton();
        startPlayback();
    }

    public void saveLastChannel(int index) {
        String id = CollectionsKt.getOrNull(channelIds, index);
        // A channel without an id leaves the stored last channel unchanged.
        if (id != null) {
            preferences().edit().putString("flutter.last_channel_id", id).apply();
        }
    }

    public void updateChannelInfo() {
        // In split screen it shows, for example, "3  News   |   Channel 5", with the second title
        // not numbered.
        String title = (currentIndex + 1) + "  " + channelTitle(currentIndex);
        titleView.setText(isSplitScreen() ? title + "   |   " + channelTitle(secondIndex) : title);
    }

    public void updateMyListButton() {
        String id = CollectionsKt.getOrNull(channelIds, currentIndex);
        // The mark needs a non-blank id as well as a set flag.
        boolean marked = id != null && !StringsKt.isBlank(id) && myListFlags.get(currentIndex);
        myListMark.setVisibility(marked ? View.VISIBLE : View.GONE);
    }

    public BufferProfile bufferProfile() {
        // The profile is stored as a long ordinal. A missing or out-of-range value falls back to
        // BALANCED.
        long ordinal = preferences().getLong("flutter.buffer_profile", 0);
        BufferProfile[] profiles = BufferProfile.values();
        return ordinal >= 0 && ordinal < profiles.length ? profiles[(int) ordinal] : BufferProfile.BALANCED;
    }

    public void applyBufferProfile(BufferProfile profile) {
        preferences().edit().putLong("flutter.buffer_profile", profile.ordinal()).apply();
        // The current position is kept, so the rebuilt player resumes where playback was.
        resumePositionMs = player.getCurrentPosition();
        startPlayback();
    }

    private ExoPlayer buildPlayer(BufferDurations durations) {
        // All four buffer times and the back-buffer settings come from the same BufferDurations,
        // so both panes follow one profile.
        return new ExoPlayer.Builder(this).setLoadControl(new DefaultLoadControl.Builder()
                .setBufferDurationsMs(durations.minBufferMs, durations.maxBufferMs, durations.bufferForPlaybackMs, durations.bufferForPlaybackAfterRebufferMs)
                .setBackBuffer(durations.backBufferMs, durations.retainBackBufferFromKeyframe)
                .build()).build();
    }

    /** Plays the current channel, with the external subtitle, on a new player. */
    public void startPlayback() {
        // The player is always rebuilt rather than reused, because load-control settings are fixed
        // when it is built.
        if (player != null) {
            player.release();
        }
        BufferProfile profile = bufferProfile();
        bufferDurations = profile == BufferProfile.STABLE ? STABLE_BUFFER
                : profile == BufferProfile.LOW_LATENCY ? LOW_LATENCY_BUFFER : DownloadHelper.DEFAULT_BUFFER_DURATIONS;
        player = buildPlayer(bufferDurations);
        player.addListener(this);
        MediaItem.Builder item = new MediaItem.Builder().setUri(channels.get(currentIndex));
        if (externalSubtitle != null) {
            String name = externalSubtitleName.toLowerCase();
            // The MIME type is chosen by file extension and defaults to SubRip, so "movie.srt" and
            // names without a known extension use application/x-subrip.
            String mimeType = name.endsWith(".vtt") ? "text/vtt" : name.endsWith(".ass") || name.endsWith(".ssa") ? "text/x-ssa"
                    : name.endsWith(".ttml") || name.endsWith(".xml") ? "application/ttml+xml" : "application/x-subrip";
            item.setSubtitleConfigurations(Collections.singletonList(new MediaItem.SubtitleConfiguration.Builder(externalSubtitle)
                    .setMimeType(mimeType).setLabel(externalSubtitleName).setSelectionFlags(C.SELECTION_FLAG_DEFAULT).build()));
        }
        // Uses the pending resume position, which is 0 unless applyBufferProfile or a picked
        // subtitle set it.
        player.setMediaItem(item.build(), resumePositionMs);
        resumePositionMs = 0;
        playerView.setPlayer(player);
        bufferingBadgeSuppressed = false;
        // Re-applies the volumes so split-screen audio routing survives the new main player.
        applyAudioRouting();
        player.prepare();
        player.play();
        updatePinned();
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        // Any state change cancels a pending badge, so the badge only appears after 700 ms of
        // continuous buffering.
        handler.removeCallbacks(bufferingTask);
        bufferingBadge.setVisibility(View.GONE);
        if (state == Player.STATE_BUFFERING) {
            handler.postDelayed(bufferingTask, 700);
        } else if (state == Player.STATE_READY) {
            // Reaching READY restores the full retry budget.
            retryCount = 0;
        } else if (state == Player.STATE_ENDED && !isLive) {
            handler.post(new PlayerViewTask(this, 6));
        }
        updateControls(true);
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        updatePinned();
        updateControls(true);
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        // Three retries are allowed, after 2 s, 5 s and 10 s. The fourth error in a row, with no
        // READY in between, shows the panel.
        if (retryCount < RETRY_DELAYS.length) {
            retryPending = true;
            handler.postDelayed(retryRunnable, RETRY_DELAYS[retryCount++]);
            return;
        }
        hasError = true;
        bufferingBadgeSuppressed = true;
        handler.removeCallbacks(bufferingTask);
        bufferingBadge.setVisibility(View.GONE);
        errorText.setText("This channel can't be played.\n" + error.getMessage());
        errorPanel.setVisibility(View.VISIBLE);
        // Child 1 is the Retry view, so a single press of OK retries.
        errorPanel.getChildAt(1).requestFocus();
    }

    public void applyResizeMode() {
        playerView.setResizeMode(resizeMode);
    }

    /** One TrackOption for each track of that type, labelled for a dialog row. */
    public static ArrayList collectTracks(Tracks tracks, int type) {
        ArrayList options = new ArrayList();
        for (Tracks.Group group : tracks.getGroups()) {
            // Groups of other types add nothing, and the track index restarts at 0 in each group.
            for (int i = 0; group.getType() == type && i < group.length; i++) {
                Format format = group.getTrackFormat(i);
                // The label uses the format's own label first, then height with bitrate (720 and
                // 3000000 give "720p  3000 kbps"), then language, then "Track n" numbered over all
                // options collected so far.
                String label = format.label != null ? format.label
                        : format.height > 0 ? format.height + "p" + (format.bitrate > 0 ? "  " + format.bitrate / 1000 + " kbps" : "")
                        : format.language != null ? format.language : "Track " + (options.size() + 1);
                options.add(new TrackOption(group, i, label));
            }
        }
        return options;
    }

    public void showTrackDialog(String title, int type) {
        ArrayList options = collectTracks(player.getCurrentTracks(), type);
        String[] items = new String[options.size()];
        int checked = -1;
        for (int i = 0; i < items.length; i++) {
            TrackOption option = (TrackOption) options.get(i);
            items[i] = option.label;
            // Only the first selected track is checked, so with several selected the dialog marks
            // the earliest row.
            if (checked < 0 && option.group.isTrackSelected(option.trackIndex)) {
                checked = i;
            }
        }
        showChoiceDialog(title, items, checked, new SubtitleTrackSelectListener(this, type, options), 1, -1);
    }

    private void showChoiceDialog(String title, String[] items, int checked, DialogInterface.OnClickListener listener, int showIndex, int dismissIndex) {
        // the controls stay up while the dialog shows
        handler.removeCallbacks(hideControlsRunnable);
        // A row click goes to the listener; Cancel just closes the dialog.
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title).setSingleChoiceItems(items, checked, listener)
                .setNegativeButton("Cancel", null).create();
        dialog.setOnShowListener(new DialogShowListener(dialog, this, showIndex));
        // A negative dismissIndex means no dismiss listener is attached.
        if (dismissIndex >= 0) {
            dialog.setOnDismissListener(new DialogDismissListener(this, dismissIndex));
        }
        dialog.show();
    }

    public void openChannelGuide() {
        String[] names = new String[channels.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = channelTitle(i);
        }
        // The values are the indices 0 to n-1, so row n plays channel n, and the current channel
        // starts checked.
        showChoiceDialog("Channels", names, currentIndex, new IndexedChoiceListener(0, ListConversions.toList(CollectionsKt.getIndices(channels)), this), 0, 0);
    }

    public void openSettings() {
        BufferProfile[] profiles = BufferProfile.values();
        String[] names = new String[profiles.length];
        for (int i = 0; i < names.length; i++) {
            // For example, LOW_LATENCY becomes "Buffer: Low latency".
            String name = profiles[i].name().replace('_', ' ').toLowerCase();
            names[i] = "Buffer: " + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        }
        showChoiceDialog("Settings", names, bufferProfile().ordinal(), new IndexedChoiceListener(1, Arrays.asList(profiles), this), 1, -1);
    }

    /** Marks the Subtitles button when a text track is selected. */
    public static void onSubtitleDialogDismissed(Media3PlayerActivity activity) {
        boolean on = false;
        for (Object option : collectTracks(activity.player.getCurrentTracks(), C.TRACK_TYPE_TEXT)) {
            // Any one selected text track is enough to mark the button.
            on |= ((TrackOption) option).group.isTrackSelected(((TrackOption) option).trackIndex);
        }
        activity.subtitleButton.setText(on ? "Subtitles ✓" : "Subtitles");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result of request 6205 that carries a Uri is used.
        if (requestCode == 6205 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            externalSubtitle = data.getData();
            String name = externalSubtitle.getLastPathSegment();
            externalSubtitleName = name == null ? "Subtitle file" : name;
            // Playback restarts at the current position with the new subtitle attached.
            resumePositionMs = player.getCurrentPosition();
            startPlayback();
        }
    }

    public boolean isSplitScreen() {
        return secondPlayer != null;
    }

    public void startSplitScreen(int index) {
        secondIndex = index;
        // The second player takes the main player's current buffer settings, so startPlayback must
        // have run first. No listener is added, so its errors bring no retries or error panel.
        secondPlayer = buildPlayer(bufferDurations);
        secondPlayerView.setPlayer(secondPlayer);
        secondPlayerView.setVisibility(View.VISIBLE);
        playSecond();
        // Focus and audio start on the main pane.
        focusedPane = 0;
        audioFromSecond = false;
        applyAudioRouting();
        markFocusedPane();
        splitAudioButton.setVisibility(View.VISIBLE);
        closePaneButton.setVisibility(View.VISIBLE);
        updateChannelInfo();
        showControls(false);
    }

    private void playSecond() {
        // Unlike the main player, this plays from the start with no subtitle.
        secondPlayer.setMediaItem(MediaItem.fromUri(channels.get(secondIndex)));
        secondPlayer.prepare();
        secondPlayer.play();
    }

    /** Steps the second channel, skipping the main one; at either end it stays. */
    public void switchSecondChannel(int direction) {
        Integer next = DownloadHelper.findAdjacentIndex(secondIndex, currentIndex, direction, channels.size());
        // A null result leaves the second channel as it is.
        if (next != null) {
            secondIndex = next;
            playSecond();
            updateChannelInfo();
        }
    }

    public void exitSplitScreen(boolean refresh) {
        if (secondPlayer != null) {
            secondPlayer.release();
            secondPlayer = null;
        }
        secondIndex = -1;
        focusedPane = 0;
        audioFromSecond = false;
        // The view is detached from the released player and hidden, so the main view fills the
        // width again.
        secondPlayerView.setPlayer(null);
        secondPlayerView.setVisibility(View.GONE);
        splitAudioButton.setVisibility(View.GONE);
        closePaneButton.setVisibility(View.GONE);
        markFocusedPane();
        applyAudioRouting();
        // With refresh false, the title and controls are left for the caller to update.
        if (refresh) {
            updateChannelInfo();
            showControls(true);
        }
    }

    /** Volume 1 on the pane the audio comes from, 0 on the other. */
    public void applyAudioRouting() {
        if (player != null) {
            // The main player is muted only in split screen with audio from the second pane;
            // otherwise one pane always plays at volume 1.
            player.setVolume(isSplitScreen() && audioFromSecond ? 0f : 1f);
        }
        if (secondPlayer != null) {
            secondPlayer.setVolume(audioFromSecond ? 1f : 0f);
        }
    }

    private void markFocusedPane() {
        // A 3 dp amber border with a transparent fill marks the focused pane. Outside split
        // screen, neither view gets one.
        Drawable frame = panelBackground(0, 0xFFFFC107, 3, 0);
        playerView.setForeground(isSplitScreen() && focusedPane == 0 ? frame : null);
        secondPlayerView.setForeground(isSplitScreen() && focusedPane == 1 ? frame : null);
    }
}
