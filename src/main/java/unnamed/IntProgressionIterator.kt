/*
 * Walks from first toward last by step and yields last exactly once. The loop only ends if last is
 * reachable from first by whole steps.
 */
package unnamed

internal class IntProgressionIterator(first: Int, last: Int, step: Int) : IntIterator() {
    private val last = last
    private val step = step
    private var hasNextItem = if (step > 0) first <= last else first >= last
    private var nextValue = if (hasNextItem) first else last

    override fun hasNext(): Boolean = hasNextItem

    override fun nextInt(): Int {
        val value = nextValue
        // Reaching last clears hasNextItem, so the following call throws. An empty progression
        // starts at last with hasNextItem already false.
        if (value == last) {
            if (!hasNextItem) throw NoSuchElementException()
            hasNextItem = false
        }
        else {
            nextValue += step
        }
        return value
    }
}
