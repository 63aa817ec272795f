/*
 * Reads the selected node id from NodeCache; Instance returns this same object.
 */
package unnamed

object NodeSelection {
    val Instance get() = this

    fun currentNodeId() = NodeCache.getNodeId()
}
