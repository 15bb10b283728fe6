// Stand-in for Media3's PlaybackException.
package androidx.media3.common;

public class PlaybackException extends Exception {
    public final int errorCode;

    public PlaybackException(String message, Throwable cause, int code) { super(message, cause); errorCode = code; }
}
