package unnamed

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.CallbackFlowBuilder
import kotlinx.coroutines.flow.Flow

/**
 * Creates a [Flow] whose elements are sent by [block] through a [ProducerScope].
 */
public fun <T> callbackFlow(
    @BuilderInference block: suspend ProducerScope<T>.() -> Unit
): Flow<T> = CallbackFlowBuilder(block)
