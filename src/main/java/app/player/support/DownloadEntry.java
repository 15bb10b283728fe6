/*
 * Holds the progress of one transfer; the service changes status and received under its lock, and
 * the volatile fields let other threads read them without it.
 */
package app.player.support;

/**
 * One transfer of DownloadTransferService. status is "queued", "running", "completed", "failed"
 * or "cancelled"; total is null while the size is unknown, error is set only when failed.
 */
public final class DownloadEntry {
    public final String key;
    public volatile String status = "queued";
    public volatile Long received = 0L;
    public volatile Long total;
    public volatile String error;

    public DownloadEntry(String key) {
        this.key = key;
    }
}
