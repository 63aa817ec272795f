package unnamed

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel

/**
 * Special capacity constants are matched before plain sizes; each one picks an implementation that
 * fits the overflow policy.
 */
internal fun <E> createChannel(
    capacity: Int = Channel.RENDEZVOUS,
    onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND,
    onUndeliveredElement: ((E) -> Unit)? = null
): CoroutineChannel<E> {
    return when (capacity) {
        Channel.RENDEZVOUS -> when (onBufferOverflow) {
            BufferOverflow.SUSPEND -> DirectChannel(onUndeliveredElement)
            else -> BoundedChannel( // support buffer overflow with buffered channel
                1,
                onBufferOverflow,
                onUndeliveredElement
            )
        }
        Channel.UNLIMITED -> UnboundedChannel(onUndeliveredElement) // ignores onBufferOverflow
        Channel.CONFLATED -> {
            require(onBufferOverflow == BufferOverflow.SUSPEND) {
                "CONFLATED capacity cannot be used with non-default onBufferOverflow"
            }
            LatestValueChannel(onUndeliveredElement) // support CONFLATED
        }
        Channel.BUFFERED -> BoundedChannel(
            if (onBufferOverflow == BufferOverflow.SUSPEND) CoroutineChannel.CHANNEL_DEFAULT_CAPACITY else 1,
            onBufferOverflow,
            onUndeliveredElement
        )
        else ->
            when {
                // One slot with DROP_OLDEST keeps only the newest value, the same as conflated.
                capacity == 1 && onBufferOverflow == BufferOverflow.DROP_OLDEST ->
                    LatestValueChannel(onUndeliveredElement)
                else -> BoundedChannel( // uses buffered channel
                    capacity,
                    onBufferOverflow,
                    onUndeliveredElement
                )
            }
    }
}
