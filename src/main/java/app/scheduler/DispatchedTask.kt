package app.scheduler

/** A task that an event loop queues and runs. */
interface DispatchedTask<in T> : Runnable
