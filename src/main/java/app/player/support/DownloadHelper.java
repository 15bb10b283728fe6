/*
 * Holds static helpers for the player's downloads and buffering defaults. enqueueDownload
 * validates a request map and hands it to DownloadTransferService through a start intent, while
 * cancelAllDownloads and getDownloadStatuses act on the service's running instance and its
 * transfers map under service.lock. findAdjacentIndex is a standalone index-stepping helper.
 */
package app.player.support;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.elarapro.player.DownloadTransferService;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import collections.CollectionSizes;
import collections.EmptyListHolder;
import collections.ListConversions;
import collections.MapFactory;
import tuples.KeyValue;

public abstract class DownloadHelper {
    /**
     * Default buffer durations in milliseconds: 45 s minimum, 120 s maximum, 10 s before starting
     * playback, 22 s after a rebuffer, and 15 s of back buffer retained from a keyframe.
     */
    public static final BufferDurations DEFAULT_BUFFER_DURATIONS = new BufferDurations(
            45_000,
            120_000,
            10_000,
            22_000,
            15_000,
            true
    );

    /**
     * Returns false when key, url or path is missing or not a String, when the url does not parse,
     * when the key does not fully match keyPattern, or when the scheme is neither http nor https;
     * true means only that the service start was requested, not that the download succeeded.
     */
    public static boolean enqueueDownload(Context context, Map map) {
        Object value = map.get("key");
        String key = value instanceof String ? (String) value : null;
        if (key != null) {
            value = map.get("url");
            String url = value instanceof String ? (String) value : null;
            if (url != null) {
                value = map.get("path");
                String path = value instanceof String ? (String) value : null;
                if (path != null) {
                    String scheme;
                    try {
                        scheme = new URL(url).getProtocol();
                    } catch (Exception exception) {
                        return false;
                    }
                    if (!DownloadTransferService.UrlPattern.keyPattern.matcher(key).matches()
                            || (!"http".equals(scheme) && !"https".equals(scheme))) {
                        return false;
                    }

                    Intent intent = new Intent(context, DownloadTransferService.class);
                    intent.setAction("com.elarapro.player.download.ENQUEUE");
                    intent.putExtra("key", key);
                    intent.putExtra("url", url);
                    intent.putExtra("path", path);
                    value = map.get("title");
                    String title = value instanceof String ? (String) value : null;
                    // A missing or non-String title becomes the default label; titles are cut to
                    // at most 80 characters, e.g. a 100-character title keeps its first 80 and a
                    // 30-character title is kept whole.
                    if (title == null) title = "Media download";
                    int endIndex = 80;
                    int length = title.length();
                    if (endIndex > length) {
                        endIndex = length;
                    }
                    String substring = title.substring(0, endIndex);
                    intent.putExtra("title", substring);
                    // From Android O on, a background service start must go through
                    // startForegroundService; older versions use startService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(intent);
                    } else {
                        context.startService(intent);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    // Steps one index in the sign of direction, skipping excludedIndex; null when the result is out of range.
    public static Integer findAdjacentIndex(int currentIndex, int excludedIndex, int direction, int totalCount) {
        if (direction == 0 || totalCount <= 0) return null;
        int nextIndex = currentIndex;
        // Example: current 2, excluded 3, direction +1, total 5 steps to 3, skips it and returns
        // 4; current 3, excluded 4 reaches 5, which is out of range, so null. Only the sign of
        // direction matters.
        if (direction > 0) {
            do {
                nextIndex++;
            } while (nextIndex >= 0 && nextIndex < totalCount && nextIndex == excludedIndex);
        } else {
            do {
                nextIndex--;
            } while (nextIndex >= 0 && nextIndex < totalCount && nextIndex == excludedIndex);
        }
        return nextIndex >= 0 && nextIndex < totalCount ? Integer.valueOf(nextIndex) : null;
    }

    public static void cancelAllDownloads() {
        DownloadTransferService service = DownloadTransferService.instance;
        if (service == null) return;
        List keys;
        // Keys are copied under the lock and cancelled after it is released, so the loop iterates
        // a snapshot that changes made by cancelTransfer cannot affect.
        synchronized (service.lock) {
            Set keySet = service.transfers.keySet();
            keys = ListConversions.toList(keySet);
        }
        for (Object keyObj : keys) {
            String key = (String) keyObj;
            service.cancelTransfer(key, false);
        }
    }

    public static List getDownloadStatuses() {
        DownloadTransferService service = DownloadTransferService.instance;
        if (service == null) return EmptyListHolder.EMPTY;
        ArrayList statuses;
        // Each entry becomes a map with key, status, received, total and error, all read under the
        // lock so the list reflects one consistent view of transfers; with no running service the
        // shared empty list is returned instead.
        synchronized (service.lock) {
            Iterable values = service.transfers.values();
            statuses = new ArrayList(CollectionSizes.sizeOrDefault(values));
            Iterator statusIterator = values.iterator();
            while (statusIterator.hasNext()) {
                KeyValue[] pairs = new KeyValue[5];
                DownloadEntry entry = (DownloadEntry) statusIterator.next();
                String key = entry.key;
                pairs[0] = new KeyValue("key", key);
                String status = entry.status;
                pairs[1] = new KeyValue("status", status);
                Long received = entry.received;
                pairs[2] = new KeyValue("received", received);
                Long total = entry.total;
                pairs[3] = new KeyValue("total", total);
                String error = entry.error;
                pairs[4] = new KeyValue("error", error);
                statuses.add(MapFactory.fromPairs(pairs));
            }
        }
        return statuses;
    }
}
