/*
 * Reports whether the policy was accepted, as stored by PolicyStore.
 */
package unnamed

object PolicyManager {
    fun isAccepted() = PolicyStore.isAccepted
}
