/*
 * A growable FIFO ring buffer: addLast writes at tail, removeFirstOrNull reads at head, and grow
 * unrolls a full buffer into an array twice the size.
 */
package unnamed

open class ArrayQueue<T : Any> {
    var elements = arrayOfNulls<Any>(16) // 初始容量为16
    var head = 0
    var tail = 0

    val isEmpty: Boolean get() = head == tail // true 如果队列为空

    fun removeFirstOrNull(): T? {
        if (head == tail) return null // 队列为空，返回 null
        val element = elements[head]
        elements[head] = null // 清除引用，避免内存泄漏
        // Masking with size - 1 wraps the index to 0, which works only while capacity is a power
        // of two; starting at 16 and doubling keeps it so.
        head = (head + 1) and (elements.size - 1) // 环形缓冲区的头指针前进
        @Suppress("UNCHECKED_CAST")
        return element as T
    }

    fun addLast(element: T) {
        elements[tail] = element
        tail = (tail + 1) and (elements.size - 1) // 环形缓冲区的尾指针前进
        // Growing as soon as the buffer fills keeps head == tail meaning empty only; for example,
        // 16 adds from head 0 wrap tail back to 0.
        if (tail == head) {
            grow() // 队列已满，扩容
        }
    }

    // 将 tail 赋值为旧数组长度，以保证队列仍然正确。
    fun grow() {
        val oldCapacity = elements.size
        val newCapacity = oldCapacity shl 1 // 扩展为两倍容量
        val newElements = arrayOfNulls<Any>(newCapacity)
        // Copy from head to the array end first, then the wrapped part before head, so the oldest
        // element lands at index 0.
        System.arraycopy(elements, head, newElements, 0, oldCapacity - head)
        System.arraycopy(elements, 0, newElements, oldCapacity - head, head)
        elements = newElements
        head = 0
        tail = oldCapacity
    }
}
