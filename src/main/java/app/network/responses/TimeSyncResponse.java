package app.network.responses;

/**
 * Answer to the time synchronization (firm/application/?action=time_synchronization): the
 * server's clock, unix seconds.
 */
public class TimeSyncResponse extends ApiResult {

    /**
     * Seconds, not milliseconds; 0 when the key is missing.
     */
    private long timestamp;

    public long getTimestamp() {
        return timestamp;
    }
}
