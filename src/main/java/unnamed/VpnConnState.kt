/*
 * Holds the process-wide connection state in plain static fields that the other state objects read
 * and write. Values start as disconnected with a zeroed timer text, and they reset when the
 * process restarts.
 */
package unnamed

import com.star.link.sl.starlinkv.starenum.StarConnStatusEnum

object VpnConnState {
    @JvmField var connStatus = StarConnStatusEnum.DISCONNECTED
    @JvmField var timeText = "00:00:00"
    @JvmField var elapsedMillis = 0L
    @JvmField var ip = ""
    @JvmField var ipRegion = ""
    @JvmField var ipCity = ""
    @JvmField var ipIsp = ""
    @JvmField var ipCountryCode = ""
    // The stop flag: the service timer's ticks end once it is true.
    @JvmField var stopped = false

    fun setConnStatus(status: StarConnStatusEnum) { connStatus = status }
    fun setElapsedMillis(millis: Long) { elapsedMillis = millis }
    fun setDisplayTime(text: String) { timeText = text }
    fun getLimitMillis() = elapsedMillis
    /**
     * Stores its argument as stopped, so passing true here makes isTimerStopped return true.
     */
    fun setTimerRunning(stop: Boolean) { stopped = stop }
    fun isTimerStopped() = stopped
}
