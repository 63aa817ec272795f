package unnamed

import java.util.concurrent.locks.LockSupport

abstract class ThreadEventLoop : EventLoopBase() {
    abstract val thread: Thread

    fun unparkThread() {
        val thread = thread
        // Skipped on the loop's own thread, which is running rather than parked.
        if (Thread.currentThread() != thread) {
            ParkingSupport.beforeUnpark()
            LockSupport.unpark(thread)
        }
    }

    // Hands the task over to another scheduler instead of this loop.
    open fun reschedule(timeMillis: Long, task: kotlinx.coroutines.ll1I77lI7I.l111lI7) {
        kotlinx.coroutines.l111lI7.III7.ll1Il7I(timeMillis, task)
    }
}
