/*
 * Registers extra adapter factories on the shared MetrixMoshi: an inline one that serves only
 * Parcel types, then the event and parcel-event factories.
 */
package ir.dorravo

import ir.dorravo.internal.MetrixMoshi
import ir.dorravo.messaging.EventAdapterFactory
import ir.dorravo.messaging.Parcel
import ir.dorravo.messaging.ParcelEventAdapterFactory

/**
 * Function for adding extra needs to Metrix's Moshi adapter.
 */
fun extendMoshi(moshi: MetrixMoshi) {
    moshi.enhance {
        it.add { type, _, adapterMoshi ->
            when (type) {
                // Any other type yields null, so Moshi falls through to the later factories.
                Parcel::class.java -> Parcel.Adapter(adapterMoshi)
                else -> null
            }
        }
        it.add(EventAdapterFactory.build())
        it.add(ParcelEventAdapterFactory.build())
    }
}
