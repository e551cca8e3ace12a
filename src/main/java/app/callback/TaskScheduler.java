/*
 * One-method callback taking a context and an attempt number to schedule.
 */
package app.callback;

import transport.ContextInfo;

/** Schedules an upload attempt for a context. */
public interface TaskScheduler {
    void schedule(ContextInfo context, int attempt);
}
