/*
 * Provides null-safe blank and empty checks; StringChecks is another name for this object.
 */
package unnamed

typealias StringChecks = StringUtils

object StringUtils {
    fun isBlank(s: CharSequence?) = s.isNullOrBlank()
    fun isEmpty(s: CharSequence?) = s.isNullOrEmpty()
}
