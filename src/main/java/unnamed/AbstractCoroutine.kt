@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineName

@InternalCoroutinesApi
public abstract class AbstractCoroutine<in T>(
    parentContext: CoroutineContext,
    initParentJob: Boolean,
    active: Boolean
) : JobSupport(active), Continuation<T>, CoroutineScope {
    /**
     * Initializes parent job before the context of this coroutine is built.
     */
    init {
        if (initParentJob) initParentJobInternal(parentContext[Job])
    }

    /**
     * The context of this coroutine that includes this coroutine as a [Job].
     */
    public final override val context: CoroutineContext = parentContext + this

    /**
     * Same as [context].
     */
    public override val coroutineContext: CoroutineContext
        get() = context

    override val isActive: Boolean
        get() = super.isActive

    /**
     * Invoked when the coroutine completes exceptionally.
     */
    public open fun onCancelled(cause: Throwable, handled: Boolean) {}

    /**
     * Invoked when the coroutine completes with a value.
     */
    public open fun onCompleted(value: T) {}

    final override fun onCompletionInternal(state: Any?) {
        // A CompletedExceptionally state goes to onCancelled with its handled flag; any other
        // final state is taken as the T result.
        if (state is CompletedExceptionally) onCancelled(state.cause, state.handled)
        else onCompleted(state as T)
    }

    override fun nameString(): String {
        // Coroutine name is present, so quote it
        val name = context.coroutineName ?: return super.nameString()
        // For a coroutine named io this gives "io": followed by the default name string.
        return "\"$name\":${super.nameString()}"
    }

    final override fun handleCoroutineException(exception: Throwable) {
        handleCoroutineException(context, exception)
    }

    override fun cancellationExceptionMessage(): String = "$classSimpleName was cancelled"

    public open fun afterResume(state: Any?): Unit = afterCompletion(state)

    final override fun resumeWith(result: Result<T>) {
        val state = makeCompletingOnce(result.toState())
        // The body is done but children still run, so afterResume is not called on this path.
        if (state === COMPLETING_WAITING_CHILDREN) return
        afterResume(state)
    }

    /**
     * Starts [block] with the given [receiver] using this coroutine as its completion.
     */
    public fun <R> start(start: CoroutineStart, receiver: R, block: suspend R.() -> T) {
        // The CoroutineStart value is invoked as a function, so it decides whether block runs at
        // once, is dispatched or is deferred.
        start(block, receiver, this)
    }
}
