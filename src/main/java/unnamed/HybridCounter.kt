/*
 * Counts cached nodes whose isVip equals 1; the count is zero when no list is stored.
 */
package unnamed

object HybridCounter {
    fun count() = NodeListCache.load().count { it.isVip == 1 }
}
