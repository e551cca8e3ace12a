package logging;

/** Why events were dropped. */
public final class DropLog {
    public enum Reason {
        MESSAGE_TOO_OLD,
        MAX_RETRIES_REACHED,
        INVALID_PAYLOD
    }
}
