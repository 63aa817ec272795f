package unnamed

// ServerInfo under the names the home screen pieces use.
object DirtyCache {
    val ip get() = ServerInfo.ip
    val country get() = ServerInfo.ip
    val serverAddress get() = ServerInfo.ip
    val countryCode get() = ServerInfo.countryCode
    val speed get() = ServerInfo.ping

    fun setSpeed(ping: Int) { ServerInfo.ping = ping }
}
