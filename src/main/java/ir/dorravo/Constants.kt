/*
 * Holds fixed SDK values: the engine name, the default work tag and the deeplink token query key.
 */
package ir.dorravo

object Constants {

    object MetrixInfo {
        const val ENGINE_NAME = "flutter"
    }

    const val DEFAULT_WORK_TAG = "metrix"

    const val METRIX_TOKEN_KEY = "metrix_token"

}
