package unnamed

import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

/**
 * A null cause becomes a CancellationException naming the continuation.
 */
class CancelledContinuationState(
    cont: PendingContinuation<*>?,
    cause: Throwable?,
    handled: Boolean
) : ExceptionalCompletion(
    cause ?: CancellationException("Continuation $cont was cancelled normally"),
    handled
) {

    /**
     * 0 means not resumed and 1 means resumed; it is changed only through resumedUpdater.
     */
    @Volatile
    private var _resumed = 0

    // Returns true only for the first caller that marks this state as resumed
    fun markResumed(): Boolean =
        resumedUpdater.compareAndSet(this, 0, 1)

    companion object {
        // The name string must match _resumed, which must stay a volatile Int.
        @JvmField
        val resumedUpdater: AtomicIntegerFieldUpdater<CancelledContinuationState> = AtomicIntegerFieldUpdater
            .newUpdater(CancelledContinuationState::class.java, "_resumed")
    }
}
