/*
 * Derives a request code from a name through AppUtils, which keeps it within 0 to 65535.
 */
package unnamed

object RequestCodes {
    fun requestCode(name: String) = AppUtils.requestCodeOf(name)
}
