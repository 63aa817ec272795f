package unnamed

/**
 * Lets a NodeHeap keep each element's slot inside the element; heap is nullable.
 */
internal interface IndexedNode {
    var index: Int
    var heap: NodeHeap<*>?
}
