package app.callback;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import transport.ContextInfo;

public final class DelayedTask implements SynchronizationGuard.CriticalSection {

    public final ItemSink owner;

    public final long targetMs;

    public final ContextInfo payload;

    public DelayedTask(ItemSink itemSink, ContextInfo contextInfo, long delayMs) {
        this.owner = itemSink;
        this.payload = contextInfo;
        this.targetMs = delayMs;
    }

    @Override
    public Object execute() {
        ItemSink itemSink = this.owner;
        // The next call is due at current clock time plus the delay. For example, 1000 plus 500
        // gives 1500.
        itemSink.eventStore.setNextCallTime(this.targetMs + itemSink.clock.getTime(), this.payload);
        return null;
    }
}
