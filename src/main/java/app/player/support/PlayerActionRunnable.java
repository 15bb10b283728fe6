/*
 * Holds one deferred player action, chosen by actionId, and runs it when invoked as a Kotlin
 * Function0. For ids 0 to 20 the target is cast to the player activity; for any other id it is a
 * Share instance. Most actions call activity methods and return Unit. Ids 14, 19, 20 and the
 * default return a value: a stored font name, the result of edge navigation, and a share-provider
 * authority. The subtitle, second-channel and More actions build AlertDialogs whose click, show
 * and dismiss listeners carry the flow on.
 */
package app.player.support;

import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.elarapro.player.Media3PlayerActivity;

import dev.fluttercommunity.plus.share.Share;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import collections.CollectionSizes;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;

/** Deferred player actions; actionId selects the action, target is the object it works on. */
public final class PlayerActionRunnable implements Function0 {
    public final int actionId;
    public final Object target;

    public PlayerActionRunnable(int actionId, Object target) {
        this.actionId = actionId;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        // The row to check in a dialog; -1 means no match yet, and cases 1 and 8 reset it to 0.
        int i = -1;
        Unit unit = Unit.INSTANCE;
        switch (this.actionId) {
            case 0: {
                Media3PlayerActivity activity = (Media3PlayerActivity) this.target;
                activity.openChannelGuide();
                return unit;
            }
            case 1: {
                Media3PlayerActivity activity = (Media3PlayerActivity) this.target;
                ExoPlayer player = activity.player;
                if (player == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("player");
                    throw null;
                }
                Tracks currentTracks = player.getCurrentTracks();
                // track type 3 is text
                ArrayList options = Media3PlayerActivity.collectTracks(currentTracks, 3);
                boolean isLive = activity.isLive;
                boolean canAddFile = !isLive;
                // A live stream with no text tracks has nothing to list, because the add-file row
                // is offered only when not live, so no dialog opens.
                if (options.isEmpty() && isLive) {
                    return unit;
                }
                // Cancels the pending auto-hide so the controls stay on screen while the dialog is
                // open.
                activity.handler.removeCallbacks(activity.hideControlsRunnable);
                // Rows are "Off", then one label per text track in options order, then the
                // add-file row when not live. SubtitleChoiceListener maps row n to options[n - 1]
                // and treats the last row as the picker.
                List labels = CollectionsKt.createListBuilder(10);
                labels.add("Off");
                ArrayList trackLabels = new ArrayList(CollectionSizes.sizeOrDefault(options));
                for (Object option : options) {
                    trackLabels.add(((TrackOption) option).label);
                }
                labels.addAll(trackLabels);
                if (!isLive) {
                    labels.add("＋  Add subtitle file…");
                }
                String[] items = (String[]) CollectionsKt.build(labels).toArray(new String[0]);
                ExoPlayer player2 = activity.player;
                if (player2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("player");
                    throw null;
                }
                // True when text tracks are disabled altogether, which forces the Off row to be
                // checked.
                boolean textDisabled = player2.getTrackSelectionParameters().disabledTrackTypes.contains(3);
                // Finds the first track the player has selected; i stays -1 when none is selected.
                Iterator it = options.iterator();
                int index = 0;
                while (it.hasNext()) {
                    TrackOption selected = (TrackOption) it.next();
                    if (selected.group.isTrackSelected(selected.trackIndex)) {
                        i = index;
                        break;
                    }
                    index++;
                }
                // the first row is "Off"
                if (textDisabled || i < 0) {
                    // Example: with options A and B and B selected, the loop gives 1 and the
                    // increment gives 2, which is B's row after "Off".
                    i = 0;
                } else {
                    i++;
                }
                AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("Subtitles").setSingleChoiceItems((CharSequence[]) items, i, new SubtitleChoiceListener(canAddFile, items, activity, options)).setNegativeButton("Cancel", (DialogInterface.OnClickListener) null).create();
                dialog.setOnShowListener(new DialogShowListener(dialog, activity, 2));
                dialog.setOnDismissListener(new DialogDismissListener(activity, 1));
                dialog.show();
                return unit;
            }
            case 2: {
                Media3PlayerActivity activity = (Media3PlayerActivity) this.target;
                activity.showTrackDialog("Audio", 1);
                return unit;
            }
            case 3: {
                Media3PlayerActivity activity = (Media3PlayerActivity) this.target;
                activity.showTrackDialog("Quality", 2);
                return unit;
            }
            case 4: {
                Media3PlayerActivity activity = (Media3PlayerActivity) this.target;
                // In split screen the same button leaves split mode. Otherwise a second-channel
                // picker opens only for live playback with more than one channel.
                if (activity.isSplitScreen()) {
                    activity.exitSplitScreen(true);
                } else if (activity.isLive && activity.channels.size() > 1) {
                    activity.handler.removeCallbacks(activity.hideControlsRunnable);
                    // others collects every channel index except the current one, in order; with 4
                    // channels and current 1 it is [0, 2, 3].
                    int current = activity.currentIndex;
                    IntRange indices = CollectionsKt.getIndices(activity.channels);
                    ArrayList others = new ArrayList();
                    Iterator it = indices.iterator();
                    while (true) {
                        IntIterator range = (IntIterator) it;
                        if (!range.hasNext()) {
                            break;
                        }
                        Object next = range.next();
                        if (((Number) next).intValue() != current) {
                            others.add(next);
                        }
                    }
                    // Titles are built in the order of others, so IndexedChoiceListener can map a
                    // tapped row back through the same list.
                    ArrayList names = new ArrayList(CollectionSizes.sizeOrDefault(others));
                    for (Object channel : others) {
                        names.add(activity.channelTitle(((Number) channel).intValue()));
                    }
                    String[] items = (String[]) names.toArray(new String[0]);
                    AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("Add a second channel").setItems((CharSequence[]) items, new IndexedChoiceListener(2, others, activity)).setNegativeButton("Cancel", (DialogInterface.OnClickListener) null).create();
                    dialog.setOnShowListener(new DialogShowListener(dialog, activity, 4));
                    dialog.setOnDismissListener(new DialogDismissListener(activity, 3));
                    dialog.show();
                    return unit;
                }
                return unit;
            }
            case 5: {
                Media3PlayerActivity activity = (Media3PlayerActivity) this.target;
                if (activity.isSplitScreen()) {
                    // Flips which pane's audio plays, applies the routing, and reports the side
                    // now heard.
                    activity.audioFromSecond = !activity.audioFromSecond;
                    activity.applyAudioRouting();
                    Toast.makeText(activity, activity.audioFromSecond ? "Audio: second screen" : "Audio: main screen", Toast.LENGTH_SHORT).show();
                }
                return unit;
            }
            case 6: {
                Media3PlayerActivity activity = (Media3PlayerActivity) this.target;
                activity.openSettings();
                return unit;
            }
            case 7: {
                Media3PlayerActivity activity = (Media3PlayerActivity) this.target;
                if (activity.isSplitScreen()) {
                    // With focusedPane 1 the split is simply closed; any other pane promotes the
                    // second channel to the main screen.
                    if (activity.focusedPane == 1) {
                        activity.exitSplitScreen(true);
                    } else {
                        // promote the second channel to the main screen
                        int secondIndex = activity.secondIndex;
                        // secondIndex is captured before exitSplitScreen(false) runs, so the
                        // promoted channel comes from the split-screen state.
                        activity.exitSplitScreen(false);
                        activity.currentIndex = secondIndex;
                        // The new index is saved, the channel info and My List button are
                        // refreshed, and playback restarts with the controls shown.
                        activity.saveLastChannel(secondIndex);
                        activity.updateChannelInfo();
                        activity.updateMyListButton();
                        activity.startPlayback();
                        activity.showControls(true);
                    }
                }
                return unit;
            }
            case 8: {
                Media3PlayerActivity activity = (Media3PlayerActivity) this.target;
                activity.handler.removeCallbacks(activity.hideControlsRunnable);
                // resize modes offered: fit and fill
                int[] resizeModes = {0, 4};
                int currentMode = activity.resizeMode;
                int index = 0;
                // Finds which offered mode matches the current one; any other mode leaves i at -1,
                // which falls back to row 0 (Fit). For example, resizeMode 4 gives i = 1.
                while (index < 2) {
                    if (currentMode == resizeModes[index]) {
                        i = index;
                        break;
                    }
                    index++;
                }
                if (i < 0) {
                    i = 0;
                }
                // getOrNull keeps an out-of-range currentIndex from throwing; a missing id becomes
                // empty, which hides the My List row.
                String channelId = (String) CollectionsKt.getOrNull((List) activity.channelIds, activity.currentIndex);
                if (channelId == null) {
                    channelId = "";
                }
                // Comparing with TRUE treats a missing or null flag as not in the list.
                boolean inMyList = Intrinsics.areEqual(CollectionsKt.getOrNull(activity.myListFlags, activity.currentIndex), Boolean.TRUE);
                List labels = CollectionsKt.createListBuilder(10);
                labels.add(i == 0 ? "✓  Fit to screen" : "Fit to screen");
                labels.add(i == 1 ? "✓  Fill screen" : "Fill screen");
                // Only rows 0 and 1 are resize rows, and MoreMenuClickListener treats any row from
                // 2 on as the list toggle.
                if (!StringsKt.isBlank(channelId)) {
                    labels.add(inMyList ? "♥  Remove from My List" : "♡  Add to My List");
                }
                String[] items = (String[]) CollectionsKt.build(labels).toArray(new String[0]);
                AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("More").setItems((CharSequence[]) items, new MoreMenuClickListener(resizeModes, activity, inMyList)).setNegativeButton("Cancel", (DialogInterface.OnClickListener) null).create();
                dialog.setOnShowListener(new DialogShowListener(dialog, activity, 3));
                dialog.setOnDismissListener(new DialogDismissListener(activity, 2));
                dialog.show();
                return unit;
            }
            case 9: {
                Media3PlayerActivity activity = (Media3PlayerActivity) this.target;
                activity.finish();
                return unit;
            }
            case 10: {
                Media3PlayerActivity activity = (Media3PlayerActivity) this.target;
                if (activity.isSplitScreen()) {
                    // In split screen this steps the second pane back by one; otherwise it plays
                    // the previous channel, passing -1 as the second argument.
                    activity.switchSecondChannel(-1);
                } else {
                    activity.playChannel(activity.currentIndex - 1, -1);
                }
                return unit;
            }
            case 11: {
                Media3PlayerActivity activity = (Media3PlayerActivity) this.target;
                // Seeks back 10000 ms and shows matching feedback; case 13 is the forward version.
                activity.seekBy(-10000L);
                activity.showSeekFeedback(-10000L);
                return unit;
            }
            case 12: {
                Media3PlayerActivity activity = (Media3PlayerActivity) this.target;
                activity.togglePlayPause();
                return unit;
            }
            case 13: {
                Media3PlayerActivity activity = (Media3PlayerActivity) this.target;
                activity.seekBy(10000L);
                activity.showSeekFeedback(10000L);
                return unit;
            }
            case 14: {
                Media3PlayerActivity activity = (Media3PlayerActivity) this.target;
                // Reads the font key from the Flutter shared-preferences file and returns "lumen"
                // when the key is absent or null.
                String string = activity.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).getString("flutter.lumen_font", "lumen");
                return string == null ? "lumen" : string;
            }
            case 15: {
                Media3PlayerActivity activity = (Media3PlayerActivity) this.target;
                if (activity.isSplitScreen()) {
                    activity.switchSecondChannel(1);
                } else {
                    activity.playChannel(activity.currentIndex + 1, 1);
                }
                return unit;
            }
            case 16: {
                Media3PlayerActivity activity = (Media3PlayerActivity) this.target;
                // Same neighbour as case 10, but passes 0 as the second argument and ignores split
                // screen; case 18 does the same going forward.
                activity.playChannel(activity.currentIndex - 1, 0);
                return unit;
            }
            case 17: {
                // retry after a playback error
                Media3PlayerActivity activity = (Media3PlayerActivity) this.target;
                // Clears the retry counter and both error flags before restarting, so the new
                // attempt starts from a fresh count.
                activity.retryCount = 0;
                activity.hasError = false;
                activity.retryPending = false;
                View view = activity.errorPanel;
                if (view == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("errorPanel");
                    throw null;
                }
                // The error panel takes no space while playback restarts.
                view.setVisibility(View.GONE);
                activity.startPlayback();
                activity.showControls(true);
                return unit;
            }
            case 18: {
                Media3PlayerActivity activity = (Media3PlayerActivity) this.target;
                activity.playChannel(activity.currentIndex + 1, 0);
                return unit;
            }
            case 19: {
                Media3PlayerActivity activity = (Media3PlayerActivity) this.target;
                // Returns handleEdgeNavigation's result to the caller; case 20 passes true instead
                // of false.
                return activity.handleEdgeNavigation(false);
            }
            case 20: {
                Media3PlayerActivity activity = (Media3PlayerActivity) this.target;
                return activity.handleEdgeNavigation(true);
            }
            default: {
                // Any id outside 0 to 20 treats target as a Share; its activity is preferred as
                // the context, with the stored context as fallback.
                Share share = (Share) this.target;
                Context context = share.activity;
                if (context == null) {
                    context = share.context;
                }
                // The authority is the app's package name followed by ".flutter.share_provider".
                return context.getPackageName() + ".flutter.share_provider";
            }
        }
    }
}
