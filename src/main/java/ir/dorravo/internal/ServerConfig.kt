package ir.dorravo.internal

import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.utils.common.Time
import ir.dorravo.internal.utils.common.seconds

/**
 * Held in SECONDS, so seconds(30).toMillis() gives 30000.
 */
internal data class SDKConfig(val sessionEndThreshold: Time = seconds(30))

/**
 * The SDK config in force. The API names no config endpoint, so it is the default one.
 */
internal class ServerConfig {
    val config = SDKConfig()

    fun checkConfigStatus() {
        Mlog.trace("Config", "SDK config in force", "Config" to config)
    }
}
