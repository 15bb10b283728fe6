/*
 * Downloads URLs to files in the background, one pool thread per transfer, while showing one
 * shared foreground notification. onStartCommand checks an enqueue intent, registers a Job and its
 * DownloadEntry under lock, and hands the job to fetch. fetch streams into a ".part" file and
 * renames it only after a complete read. Every status change happens under lock and is made only
 * while the entry is queued or running, so a cancel always wins over a later worker step.
 * checkIdle drops the foreground state once no entry is active.
 */
package com.elarapro.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import app.player.support.DownloadEntry;

/** Foreground service fetching enqueued URLs to files; finished entries stay until it ends. */
public final class DownloadTransferService extends Service {
    /**
     * Set in onCreate and cleared in onDestroy, so it is null while no service instance exists.
     */
    public static volatile DownloadTransferService instance;
    /**
     * One monitor guards transfers, jobs, entry status and received counts, and job.connection
     * together.
     */
    public final Object lock = new Object();
    /**
     * Keyed by transfer key in insertion order. Finished, failed and cancelled entries stay here
     * until cancelTransfer removes them or the process ends.
     */
    public final Map<String, DownloadEntry> transfers = new LinkedHashMap<>();
    /**
     * Holds the latest Job for each key; a new enqueue of the same key replaces it.
     */
    private final Map<String, Job> jobs = new HashMap<>();
    /**
     * A cached pool, so every fetch and every deferred disconnect gets a thread without waiting in
     * a queue.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static final class UrlPattern {
        public static final Pattern keyPattern = Pattern.compile("[A-Za-z0-9._-]+");
    }

    /**
     * connection stays null until fetch has marked the entry running, so cancelTransfer only
     * disconnects a request that has begun.
     */
    private static class Job {
        DownloadEntry entry;
        File part;
        HttpURLConnection connection;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String key = intent.getStringExtra("key");
        String path = intent.getStringExtra("path");
        String url = intent.getStringExtra("url");
        String title = intent.getStringExtra("title");
        // Not sticky: intent is never null.
        if (!"com.elarapro.player.download.ENQUEUE".equals(intent.getAction())
                || key == null || url == null || path == null || title == null) {
            return START_NOT_STICKY;
        }
        Job job = new Job();
        // Under the lock, so an idle worker cannot undo this foreground.
        synchronized (lock) {
            // A key that is already queued or running is ignored. A finished, failed or cancelled
            // key gets a fresh entry.
            if (active(transfers.get(key))) return START_NOT_STICKY;
            Notification.Builder builder = new Notification.Builder(this);
            // Channels exist only from API 26 on; creating the same channel id again leaves the
            // existing one unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getSystemService(NotificationManager.class).createNotificationChannel(
                        new NotificationChannel("downloads", "Downloads", NotificationManager.IMPORTANCE_LOW));
                builder.setChannelId("downloads");
            }
            // All transfers share notification id 1, so it shows the title of the most recent
            // enqueue.
            startForeground(1, builder.setSmallIcon(android.R.drawable.stat_sys_download)
                    .setContentTitle(title).build());
            job.entry = new DownloadEntry(key);
            // For example, path "/d/a.mp4" writes to "/d/a.mp4.part", which is renamed to
            // "/d/a.mp4" only on success.
            job.part = new File(path + ".part");
            transfers.put(key, job.entry);
            jobs.put(key, job);
        }
        // The network work runs on a pool thread because onStartCommand runs on the main thread.
        executor.execute(() -> fetch(job, url, new File(path)));
        return START_NOT_STICKY;
    }

    private void fetch(Job job, String url, File file) {
        DownloadEntry entry = job.entry;
        try {
            // openConnection does not connect yet, so nothing goes over the network before the
            // active check below. Timeouts are in milliseconds.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15_000);
            connection.setReadTimeout(30_000);
            synchronized (lock) {
                // If the entry was cancelled while still queued, the method leaves here, and the
                // finally block still runs checkIdle.
                if (!active(entry)) return;
                entry.status = "running";
                job.connection = connection;
            }
            // Connecting and reading the status code block, so they run outside the lock and
            // cannot stall cancelTransfer.
            int code = connection.getResponseCode();
            if (code >= 400) throw new IOException("HTTP " + code);
            // A length of -1 means the size is unknown, which is stored as a null total.
            long length = connection.getContentLengthLong();
            FileOutputStream out;
            // Under the lock: no part file after a cancel.
            synchronized (lock) {
                if (!active(entry)) return;
                entry.total = length < 0 ? null : length;
                out = new FileOutputStream(job.part);
            }
            // Both streams close on every exit, including the early returns on cancel.
            try (out; InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[65_536];
                for (int n; (n = in.read(buffer)) >= 0; ) {
                    out.write(buffer, 0, n);
                    synchronized (lock) {
                        // A cancel during the read stops the loop at the next chunk. The status is
                        // left as cancelled, and the part file has already been deleted by the
                        // cancel.
                        if (!active(entry)) return;
                        entry.received += n;
                    }
                }
            }
            synchronized (lock) {
                if (!active(entry)) return;
                // && binds tighter than ||. A known length of 1000 with 900 bytes received fails,
                // and so does a failed rename; with an unknown length only the rename counts.
                if (length >= 0 && length != entry.received || !job.part.renameTo(file)) {
                    throw new IOException("Incomplete");
                }
                entry.status = "completed";
            }
        } catch (Exception e) {
            synchronized (lock) {
                // An exception caused by a cancel's disconnect finds the entry inactive, so a
                // cancelled transfer is never reported as failed.
                if (active(entry)) {
                    entry.status = "failed";
                    // Exceptions without a message, such as some IOExceptions, fall back to their
                    // toString.
                    entry.error = e.getMessage() != null ? e.getMessage() : e.toString();
                    job.part.delete();
                }
            }
        } finally {
            // Runs on every exit, so each finished worker gives the service a chance to leave the
            // foreground.
            if (job.connection != null) job.connection.disconnect();
            checkIdle();
        }
    }

    /**
     * removeEntry also drops the key from transfers, even when nothing was running. Without it, a
     * cancelled entry stays visible with status "cancelled".
     */
    public void cancelTransfer(String key, boolean removeEntry) {
        HttpURLConnection connection = null;
        synchronized (lock) {
            Job job = jobs.get(key);
            if (job != null && active(job.entry)) {
                job.entry.status = "cancelled";
                job.part.delete();
                connection = job.connection;
            }
            if (removeEntry) transfers.remove(key);
        }
        // Android's disconnect ends a blocked read, the JDK's waits for it: not on this thread.
        if (connection != null) executor.execute(connection::disconnect);
        checkIdle();
    }

    private void checkIdle() {
        synchronized (lock) {
            // Any queued or running entry keeps the notification up.
            for (DownloadEntry entry : transfers.values()) {
                if (active(entry)) return;
            }
            // STOP_FOREGROUND_REMOVE takes the notification away; before API 24, passing true does
            // the same.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) stopForeground(STOP_FOREGROUND_REMOVE);
            else stopForeground(true);
        }
    }

    private static boolean active(DownloadEntry entry) {
        return entry != null && ("queued".equals(entry.status) || "running".equals(entry.status));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        synchronized (lock) {
            // cancelTransfer takes the same reentrant lock. With removeEntry false it never
            // changes transfers, so this keySet loop is not modified while iterating.
            for (String key : transfers.keySet()) cancelTransfer(key, false);
        }
        // The disconnect tasks that cancelTransfer just posted still run after shutdown; only new
        // submissions are refused.
        executor.shutdown();
        instance = null;
        super.onDestroy();
    }
}
