/*
 * Records for one transport context the next time the Uploader may call its backend, which is the
 * Uploader clock's current time plus delayMs, stored in its event store.
 */
package app.callback;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import transport.ContextInfo;

public final class DelayedTask implements SynchronizationGuard.CriticalSection {

    public final Uploader uploader;

    public final long delayMs;

    public final ContextInfo context;

    public DelayedTask(Uploader uploader, ContextInfo context, long delayMs) {
        this.uploader = uploader;
        this.context = context;
        this.delayMs = delayMs;
    }

    @Override
    public Object execute() {
        Uploader uploader = this.uploader;
        // For example, clock time 1000 and delayMs 500 store 1500, in whatever unit the clock
        // reports.
        uploader.eventStore.setNextCallTime(this.delayMs + uploader.clock.getTime(), this.context);
        return null;
    }
}
