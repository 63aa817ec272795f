/*
 * Counts all cached nodes; the count is zero when no list is stored.
 */
package unnamed

object ServerCounter {
    fun count() = NodeListCache.load().size
}
