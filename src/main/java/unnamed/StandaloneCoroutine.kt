package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlinx.coroutines.CoroutineScope

internal class StandaloneCoroutine(context: CoroutineContext, block: suspend CoroutineScope.() -> Unit) : ScopedCoroutine(context, false) {
    /**
     * The body is created but not run; it starts only in onStart, with this coroutine as both
     * receiver and completion.
     */
    private val continuation: Continuation<Unit> = block.createCoroutineUnintercepted(this, this)

    override fun onStart() {
        continuation.startCoroutineCancellable(this)
    }
}
