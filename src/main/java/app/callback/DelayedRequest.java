package app.callback;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import events.EventStore;

import transport.ContextInfo;

public final class DelayedRequest implements SynchronizationGuard.CriticalSection {

    public final Uploader uploader;

    public final Iterable events;

    public final ContextInfo context;

    public final long delay;

    public DelayedRequest(Uploader uploader, Iterable events, ContextInfo context, long delay) {
        this.uploader = uploader;
        this.events = events;
        this.context = context;
        this.delay = delay;
    }

    @Override
    public final Object execute() {
        Uploader uploader = this.uploader;
        EventStore eventStore = uploader.eventStore;
        // Events are recorded as failed before the next run is scheduled at clock time plus delay.
        // For example, 1000 plus 500 gives 1500.
        eventStore.recordFailure(this.events);
        eventStore.setNextCallTime(uploader.clock.getTime() + this.delay, this.context);
        return null;
    }
}
