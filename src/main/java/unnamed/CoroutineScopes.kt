package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * Runs [block] with a new [ScopedCoroutine], built from the caller's context and continuation,
 * as its receiver and returns the block's result or the suspension marker.
 */
suspend fun <R> coroutineScope(block: suspend ScopeHandle.() -> R): R =
    suspendCoroutineUninterceptedOrReturn { uCont ->
        val coroutine = ScopedCoroutine<R>(uCont.context, uCont)
        CoroutineStarts.startOrReturn(coroutine, coroutine, block)
    }

/**
 * Creates a [ContextScope] wrapping the given [context], adding a new job when the context has none.
 */
fun createScope(context: CoroutineContext): ScopeHandle {
    // An existing job is kept, so cancelling the scope cancels that job; otherwise a new job gives
    // the scope its own.
    return ContextScope(
        if (context[ScopeJob.Key] != null) context
        else context + JobFactory.newJob()
    )
}
