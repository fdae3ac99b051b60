/*
 * isNativeSDK compares ENGINE_NAME with "android"; with "flutter" it returns false.
 */
@file:JvmName("ConstantsKt")

package ir.dorravo

@InternalMetrixApi
fun isNativeSDK() = Constants.MetrixInfo.ENGINE_NAME == "android"

@InternalMetrixApi
fun notNativeSDK() = !isNativeSDK()
