package app.timing;

/**
 * Holds a single timestamp value, -1 until one is set.
 */
public class TimestampHolder {

    /**
     * -1 means unset, so a stored value of -1 reads as unset.
     */
    public long timestamp = -1L;
}
