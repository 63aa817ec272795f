/*
 * Holds one CoroutineJob given at construction, exposed as a read-only property.
 */
package unnamed

class JobHolder(val job: CoroutineJob)
