package app.net.upload;

// Retry policy for failed HTTP requests.
public abstract class HttpRetryUtils {

    /**
     * Calls with retryCount 0 or 1 may retry; 2 or more never do.
     */
    private static final int DEFAULT_MAX_RETRY_COUNT = 2;

    // Only the listed transient failure codes are retried, while fewer than
    // DEFAULT_MAX_RETRY_COUNT attempts have been made.
    public static boolean shouldRetry(int code, int retryCount) {
        if (retryCount >= DEFAULT_MAX_RETRY_COUNT) {
            return false;
        }
        // Negative codes are not HTTP statuses; the others are timeout, server or gateway errors.
        return code == -1
                || code == -2
                || code == 408
                || code == 500
                || code == 502
                || code == 503
                || code == 504
                || code == 522
                || code == 524;
    }
}
