/*
 * An empty open class that has no members and can only be created or subclassed.
 */
package unnamed

open class Placeholder {
}
