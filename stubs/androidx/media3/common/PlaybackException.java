// Stand-in for Media3's PlaybackException.
package androidx.media3.common;

public class PlaybackException extends Exception {
    public static final int ERROR_CODE_IO_UNSPECIFIED = 2000, ERROR_CODE_IO_NETWORK_CONNECTION_FAILED = 2001,
            ERROR_CODE_IO_BAD_HTTP_STATUS = 2004, ERROR_CODE_IO_FILE_NOT_FOUND = 2005;
    public final int errorCode;

    public PlaybackException(String message, Throwable cause, int code) { super(message, cause); errorCode = code; }
}
