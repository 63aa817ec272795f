package unnamed

import java.util.concurrent.CancellationException

/**
 * Creates an instance of [CancellationException] with the message [s] and the cause [e].
 */
public fun createCancellationException(s: String?, e: Throwable?): CancellationException {
    val cancellationException = CancellationException(s)
    // CancellationException has no cause constructor, so the cause is set after creation;
    // initCause works only once.
    cancellationException.initCause(e)
    return cancellationException
}
