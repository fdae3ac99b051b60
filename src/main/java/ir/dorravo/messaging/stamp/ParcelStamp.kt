/*
 * Defines the pieces of a parcel's metaData: each stamp has a type whose stampName is its JSON
 * key, and it writes its own value. Map and list stamps add a collector for their data.
 * parcelStamps is the fixed list that every parcel carries.
 */
package ir.dorravo.messaging.stamp

import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * stampName is the key the parcel adapter writes before the stamp's value; for example,
 * USER_INFO_STAMP is written under "user".
 */
internal enum class ParcelStampType(val stampName: String) {
    ACQUISITION_INFO_STAMP("acquisition"),
    APP_INFO_STAMP("app"),
    CONFIG_STAMP("config"),
    CONNECTION_INFO_STAMP("connection"),
    DEVICE_INFO_STAMP("device"),
    LOCATION_INFO_STAMP("location"),
    REFERRER_INFO_STAMP("referrer"),
    REFERRERS_LIST_STAMP("referrers"),
    SIM_INFO_STAMP("sim"),
    SYSTEM_ATTRIBUTES_STAMP("systemAttributes"),
    USER_INFO_STAMP("user")
}

/**
 * A part of a parcel's metaData, written under its type's stamp name.
 */
internal abstract class ParcelStamp {
    abstract val type: ParcelStampType
    abstract fun toJson(moshi: Moshi, writer: JsonWriter)
}

/**
 * A stamp whose data is one map of named values.
 */
internal abstract class MapStamp : ParcelStamp() {
    abstract fun collectStampData(): Map<String, Any?>
}

/**
 * A stamp whose data is a list of maps, one per entry.
 */
internal abstract class ListStamp : ParcelStamp() {
    abstract fun collectStampData(): List<Map<String, Any?>>
}

/**
 * The eleven stamps that each parcel carries.
 */
internal val parcelStamps: List<ParcelStamp> = listOf(
    AcquisitionStamp,
    AppInfoStamp,
    ConfigStamp,
    ConnectionInfoStamp,
    DeviceInfoStamp,
    LocationInfoStamp,
    ReferrerInfoStamp,
    ReferrersListStamp,
    SimInfoStamp,
    SystemAttributesStamp,
    UserInfoStamp
)
