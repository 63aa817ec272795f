/*
 * Declares a collector whose subclasses consume an iterator or single emitted values; collect
 * passes a sequence's iterator to collectIterator.
 */
package unnamed

import kotlin.sequences.Sequence as ElementSequence

public abstract class AbstractCollector<T> {
    public abstract suspend fun collectIterator(iterator: Iterator<T>): Unit

    public abstract suspend fun emit(value: T): Unit

    public suspend fun collect(collection: ElementSequence<T>): Unit {
        collectIterator(collection.iterator())
    }
}
