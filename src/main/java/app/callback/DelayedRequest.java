package app.callback;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import events.EventStore;

import transport.ContextInfo;

public final class DelayedRequest implements SynchronizationGuard.CriticalSection {

    public final ItemSink sink;

    public final Iterable events;

    public final ContextInfo context;

    public final long delay;

    public DelayedRequest(ItemSink sink, Iterable events, ContextInfo context, long delay) {
        this.sink = sink;
        this.events = events;
        this.context = context;
        this.delay = delay;
    }

    @Override
    public final Object execute() {
        ItemSink sink = this.sink;
        EventStore eventBus = sink.eventStore;
        // Events are marked processed before the next run is scheduled at clock time plus delay.
        // For example, 1000 plus 500 gives 1500.
        eventBus.markProcessed(this.events);
        eventBus.setNextCallTime(sink.clock.getTime() + this.delay, this.context);
        return null;
    }
}
