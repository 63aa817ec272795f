/*
 * Callback contract with an enabled check, a busy flag and a response handler. A shared
 * country-name map is built once, on first access.
 */
package unnamed

import com.star.link.sl.starlinkv.starenum.StarServerDecodeEnum

interface ServerCallback {
    fun isEnabled(): Boolean
    fun setBusy(busy: Boolean)
    fun onServerResponse(code: Int?, msg: String?, decodeType: StarServerDecodeEnum)

    companion object {
        // ISO country code to English country name.
        val nameMap: Map<String, String> by lazy {
            // Each key is an ISO code from the JDK list.
            java.util.Locale.getISOCountries().associateWith { java.util.Locale("", it).getDisplayCountry(java.util.Locale.ENGLISH) }
        }
    }
}
