/*
 * Holds one store's referrer answer, stored and serialized with Moshi; store carries the enum name
 * so lookups can match it by string.
 */
package ir.dorravo.referrer

import com.squareup.moshi.JsonClass
import ir.dorravo.internal.utils.common.Time

/**
 * ReferrerLifecycle waits for an answer from every value here, so adding a value adds a store that
 * must answer before events are sent.
 */
internal enum class DeviceStoreSourceType {
    GOOGLE_PLAY,
    CAFEBAZAAR,
    HUAWEI
}

/**
 * One store's answer; [store] is its [DeviceStoreSourceType] name.
 */
@JsonClass(generateAdapter = true)
internal class ReferrerData(
    val availability: Boolean,
    val store: String,
    val installBeginTime: Time?,
    val referralTime: Time?,
    val referrer: String?
)
