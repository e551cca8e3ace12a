/*
 * Per-ContextInfo upload contract: check for and load a batch, record its success or failure, set
 * the next call time, and clean up.
 */
package events;

import transport.ContextInfo;

/** Store of events waiting for upload, per context. */
public interface EventStore {
    void setNextCallTime(long time, ContextInfo context);

    void recordFailure(Iterable events);

    void recordSuccess(Iterable events);

    int cleanUp();

    boolean hasPending(ContextInfo context);

    Iterable loadBatch(ContextInfo context);

    Iterable<ContextInfo> getContexts();
}
