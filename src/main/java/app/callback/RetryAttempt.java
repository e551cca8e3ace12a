/*
 * Schedules the next upload attempt for a context as a synchronization-guard critical section,
 * passing attempt plus one to the uploader's retry scheduler; for example attempt 2 schedules
 * attempt 3.
 */
package app.callback;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import transport.ContextInfo;

public final class RetryAttempt implements SynchronizationGuard.CriticalSection {

    public final Uploader uploader;

    public final ContextInfo context;

    public final int attempt;

    public RetryAttempt(Uploader uploader, ContextInfo context, int attempt) {
        this.uploader = uploader;
        this.context = context;
        this.attempt = attempt;
    }

    @Override
    public final Object execute() {
        int nextAttempt = this.attempt + 1;
        this.uploader.retryScheduler.schedule(this.context, nextAttempt);
        return null;
    }
}
