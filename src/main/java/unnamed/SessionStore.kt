/*
 * Exposes the current server IP as query, along with the node country code.
 */
package unnamed

object SessionStore {
    val query get() = ServerInfo.ip
    val countryCode get() = ServerInfo.countryCode
}
