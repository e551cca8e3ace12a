package sync;

/** Guard that runs a critical section; only the section type is used. */
public interface SyncGuard {
    /** Work run while the guard is held. */
    interface ResponseCallback {
        Object execute();
    }
}
