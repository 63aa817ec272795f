/*
 * Contract exposing an active state and a kotlinx coroutines Job as parent.
 */
package unnamed

import kotlinx.coroutines.Job as JobParent

interface CoroutineJob {
    val isActive: Boolean
    val parent: JobParent
}
