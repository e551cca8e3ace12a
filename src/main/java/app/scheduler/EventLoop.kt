/*
 * Tracks how many users hold this event loop and shuts it down when none remain. It also keeps a
 * lazily created queue of tasks that are run one at a time from the front.
 */
package app.scheduler

import kotlinx.coroutines.CoroutineDispatcher

internal abstract class EventLoop : CoroutineDispatcher() {
    /**
     * Unconfined uses count in the upper 32 bits and others in the lower ones, so one unconfined
     * use plus two others gives 2^32 + 2.
     */
    private var useCount = 0L
    private var shared = false
    private var queue: ArrayDeque<DispatchedTask<*>>? = null

    open fun shutdown() {}

    fun incrementUseCount(unconfined: Boolean) {
        useCount += if (unconfined) 1L shl 32 else 1L
        if (!unconfined) shared = true
    }

    fun decrementUseCount(unconfined: Boolean) {
        // Releases the same share that incrementUseCount added for this kind of use.
        useCount -= if (unconfined) 1L shl 32 else 1L
        if (useCount > 0) return
        // Shutdown happens only once the count is down to zero and a non-unconfined use was ever
        // registered.
        if (shared) shutdown()
    }

    /**
     * Removes and runs the head task, giving true; a missing or empty queue gives false.
     */
    fun processNextTask(): Boolean = queue?.removeFirstOrNull()?.run()?.let {
        return true
    } ?: false

    fun enqueue(task: DispatchedTask<*>) {
        // The queue is created on the first enqueue.
        val queue: ArrayDeque<DispatchedTask<*>> = queue ?: ArrayDeque<DispatchedTask<*>>().also {
            queue = it
        }
        queue.addLast(task)
    }
}
