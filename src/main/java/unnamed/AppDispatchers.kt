/*
 * Names the standard coroutine dispatchers; IO and ioDispatcher return the same Dispatchers.IO.
 */
package unnamed

import kotlinx.coroutines.Dispatchers

object AppDispatchers {
    val Main get() = Dispatchers.Main
    val IO get() = Dispatchers.IO

    fun ioDispatcher() = Dispatchers.IO
    fun defaultDispatcher() = Dispatchers.Default
}
