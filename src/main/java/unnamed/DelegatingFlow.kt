package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.internal.FusibleFlow

/**
 * Value and collection come from delegate, while fusing with a new context or buffer builds a
 * separate flow from this one.
 */
@OptIn(InternalCoroutinesApi::class)
internal class DelegatingFlow<T>(private val delegate: StateFlow<T>, private val job: Job) :
    StateFlow<T> by delegate, FusibleFlow<T> {

    override val value: T
        get() = delegate.value

    /**
     * Fusing returns a new flow and leaves delegate unchanged.
     */
    override fun fuse(context: CoroutineContext, capacity: Int, onBufferOverflow: BufferOverflow): Flow<T> =
        fuseFlow(this, context, capacity, onBufferOverflow)

    override suspend fun collect(collector: FlowCollector<T>): Nothing {
        return delegate.collect(collector)
    }
}
