/*
 * Groups device and network helpers: hashing a device identifier, finding the country, gating
 * regions against two StarkLinkVpn country lists, formatting speeds, checking connectivity,
 * closing tracked activities and measuring ping latency. isRegionAllowed chains getDeviceId, which
 * calls md5, with getCountryCode. Helpers that read StarAppInstance.instance need it set first.
 * Most helpers catch exceptions and return a fallback value.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import com.star.link.sl.starlinkv.base.StarAppInstance
import java.io.BufferedReader
import java.io.InputStreamReader
import java.security.MessageDigest
import java.util.Locale
import okhttp3.internal.and

object NetworkUtils {
    /**
     * Hex-encodes the MD5 digest of the string's UTF-8 bytes. Masking with 255 maps each byte to
     * 0..255, and a single digit gets a leading 0, so byte -1 gives ff and byte 10 gives 0a. The
     * result is always 32 characters.
     */
    fun md5(flag: Boolean, string: String): String {
        val digest = MessageDigest.getInstance("MD5")
        val result = digest.digest(string.toByteArray())
        val sb = StringBuilder()
        for (b: Byte in result) {
            val hex = Integer.toHexString(b.and(255))
            if (hex.length < 2) sb.append(0)
            sb.append(hex)
        }
        return sb.toString()
    }

    /**
     * Hashes the secure Android id joined with the build serial and build time. If hashing throws,
     * the unhashed concatenation is returned.
     */
    @SuppressLint("HardwareIds")
    fun getDeviceId(flag: Boolean, context: Context): String {
        var deviceId: String = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) +
                Build.SERIAL + Build.TIME
        try {
            deviceId = md5(true, deviceId)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return deviceId
    }

    fun getCountryCode(flag: Boolean): String {
        var countryCode: String
        // Prefers the country of the registered mobile network; throws if StarAppInstance.instance
        // is null.
        val tm = StarAppInstance.instance!!.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        countryCode = tm.networkCountryIso
        // When no network country is reported, falls back to the country of the app's configured
        // locale.
        if (countryCode.isNullOrBlank()) {
            countryCode = StarAppInstance.instance!!.resources.configuration.locale.country
        }
        return countryCode
    }

    fun isRegionAllowed(flag: Boolean, context: Context): Boolean {
        val deviceId = getDeviceId(false, context)
        // Lowercased so it can match the lowercased secondary list.
        val countryCode = getCountryCode(false).lowercase(Locale.getDefault())

        // Example: with a secondary list of "cn,ir" and a detected country "IR", countryCode
        // becomes "ir" and the region is refused.
        val target1: String? = StarkLinkVpn.primaryCountry()
        val target2 = StarkLinkVpn.secondaryCountry()?.lowercase(Locale.getDefault())
        val locale = Locale.getDefault().country

        // A non-blank primary list containing this device id allows it at once.
        if (!target1.isNullOrBlank()) {
            if (target1.contains(deviceId)) return true
        }
        // Without a secondary list every device is allowed.
        if (target2.isNullOrBlank()) {
            return true
        }

        // Matching is by substring; either the detected country or the default locale country
        // blocks the region.
        if (target2.contains(countryCode)) return false
        if (target2.contains(locale.lowercase(Locale.getDefault()))) return false
        return true
    }

    /**
     * Splits a bytes-per-second rate into a number and a unit using 1024-based thresholds,
     * dropping the decimal above 100. For example, 1572864 gives 1.5 MB/s and 204800 gives 200
     * KB/s. Exactly 1024 gives 1024 B/s, because the KB branch needs more than 1024.
     */
    fun formatSpeed(flag: Boolean, bytes: Long): Array<String> {
        return try {
            when {
                bytes == 0L -> arrayOf("0", " B/s")
                bytes >= 1024L * 1024L * 1024L -> {
                    // String.format uses the default locale, so the decimal separator can be a
                    // comma.
                    arrayOf(
                        String.format("%.1f", bytes.toFloat() / (1024L * 1024L * 1024L)),
                        "GB/s"
                    )
                }
                bytes >= 1024L * 1024L -> {
                    val mbVal = bytes.toFloat() / (1024L * 1024L)
                    if (mbVal > 100) {
                        arrayOf(String.format("%.0f", mbVal), "MB/s")
                    } else {
                        arrayOf(String.format("%.1f", mbVal), "MB/s")
                    }
                }
                bytes > 1024L -> {
                    val kbVal = bytes.toFloat() / 1024L
                    if (kbVal > 100) {
                        arrayOf(String.format("%.0f", kbVal), "KB/s")
                    } else {
                        arrayOf(String.format("%.1f", kbVal), "KB/s")
                    }
                }
                else -> arrayOf(String.format("%d", bytes), "B/s")
            }
        } catch (e: Exception) {
            arrayOf("0", " B/s")
        }
    }

    /**
     * True when any listed network of type wifi or mobile is connected. Other types are not
     * counted, and any failure, including a missing app instance, yields false.
     */
    fun isNetworkConnected(flag: Boolean): Boolean {
        var hasMobileConnected = false
        var hasWifiConnected = false

        try {
            val connectivityManager = StarAppInstance.instance!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            for (net in connectivityManager.allNetworkInfo) {
                if (net.typeName.equals("wifi", ignoreCase = true) && net.isConnected) hasWifiConnected = true
                if (net.typeName.equals("mobile", ignoreCase = true) && net.isConnected) hasMobileConnected = true
            }
        } catch (ex: Exception) {
            hasMobileConnected = false
            hasWifiConnected = false
        }

        return hasWifiConnected || hasMobileConnected
    }

    /**
     * Finishes each activity still reachable through AppState.activities() and skips references
     * that are already cleared. It then empties that map; errors are ignored.
     */
    fun finishAllActivities() {
        try {
            val iterator = AppState.activities()
            for (entry in iterator.entries) {
                val activityRef = entry.value
                val activity = activityRef.get()
                activity?.finish()
            }
            AppState.activities().clear()
        } catch (ex: Exception) {
            // ignored
        }
    }

    /**
     * Runs four pings and returns the integer part of the average round-trip time in milliseconds.
     * Returns 10000 when no summary line appears or the command fails.
     */
    fun pingLatency(flag: Boolean, addr: String): Long {
        var latency: Long = 10000
        var process: Process? = null
        return try {
            // The address is passed as a single argument so it cannot add options to the command
            process = Runtime.getRuntime().exec(arrayOf("ping", "-c", "4", "-i", "0.2", "-W", "1", addr))
            val reader = BufferedReader(InputStreamReader(process.inputStream))
            var line = reader.readLine()
            while (line != null) {
                if (line.contains("avg")) {
                    // The first slash at or after index 20 ends the min value. So in "rtt
                    // min/avg/max/mdev = 12.345/23.456/34.567/1.234 ms" the text between it and
                    // the next dot is 23.
                    val firstSlash = line.indexOf("/", 20)
                    val dot = line.indexOf(".", firstSlash)
                    val measured = line.substring(firstSlash + 1, dot)
                    // A line that does not parse throws, and the catch returns the latency found
                    // so far.
                    latency = measured.toLong()
                }
                line = reader.readLine()
            }
            latency
        } catch (e: Exception) {
            latency
        } finally {
            // Ends the command and closes its streams, the reader's too, on every path.
            process?.destroy()
        }
    }
}
