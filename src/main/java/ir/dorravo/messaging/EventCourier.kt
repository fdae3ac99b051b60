/*
 * Turns app calls into session, custom, revenue and system events, keeps each in a stored list,
 * and posts the whole list as one stamped parcel. Each public method builds its event at once with
 * the current session id and number, then hands it to store. On the cpu executor, store adds the
 * event to the list and asks the referrer lifecycle to run sendEvents once every store has
 * answered. sendEvents posts a snapshot of the list; on success it removes only that snapshot,
 * updates the user id and tries again.
 */
package ir.dorravo.messaging

import ir.dorravo.UserConfiguration
import ir.dorravo.UserInfoHolder
import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.cpuExecutor
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.utils.common.IdGenerator
import ir.dorravo.internal.utils.common.Time
import ir.dorravo.internal.utils.common.callBy
import ir.dorravo.internal.utils.common.now
import ir.dorravo.messaging.stamp.parcelStamps
import ir.dorravo.network.NetworkCourier
import ir.dorravo.referrer.internal.ReferrerLifecycle
import ir.dorravo.session.SessionActivity
import ir.dorravo.session.SessionIdProvider

/**
 * Stores each event and sends the stored ones together in one parcel. Events are built on the
 * caller's thread with the session in force; storing and sending run on the cpu executor.
 */
internal class EventCourier(
    private val sessionIdProvider: SessionIdProvider,
    private val userConfiguration: UserConfiguration,
    private val networkCourier: NetworkCourier,
    private val userInfoHolder: UserInfoHolder,
    private val referrerLifecycle: ReferrerLifecycle,
    metrixStorage: MetrixStorage
) {
    /**
     * Kept in the storage's list named "events"; a successful post removes what it sent, and a
     * failed one leaves it in place.
     */
    private val events = metrixStorage.createStoredList("events", Event::class.java)
    /**
     * True from the start of a post until its success or failure callback; while it is true,
     * sendEvents returns at once.
     */
    private var sending = false

    private fun newEventId() = IdGenerator.generateId(EVENT_ID_LENGTH)

    fun newSession(firstSession: Boolean) = store(
        SessionStartEvent(newEventId(), sessionIdProvider.sessionId, sessionIdProvider.sessionNumber, now(), firstSession)
    )

    /**
     * toList gives the event its own list, so later changes to the caller's flow don't reach it;
     * the end time is the caller's, not now().
     */
    fun sessionStopped(flow: List<SessionActivity>, endTime: Time) = store(
        SessionStopEvent(newEventId(), sessionIdProvider.sessionId, sessionIdProvider.sessionNumber, endTime, flow.toList())
    )

    /**
     * The event's own attributes win over global ones with the same key.
     */
    fun newCustomEvent(slug: String, attributes: Map<String, String>?) = store(
        CustomEvent(
            newEventId(), sessionIdProvider.sessionId, sessionIdProvider.sessionNumber, now(), slug,
            userConfiguration.userGlobalAttributes + attributes.orEmpty()
        )
    )

    /**
     * Amount, currency and orderId are stored as given; orderId may be null.
     */
    fun newRevenue(slug: String, amount: Double, currency: RevenueCurrency, orderId: String?) = store(
        RevenueEvent(newEventId(), sessionIdProvider.sessionId, sessionIdProvider.sessionNumber, now(), slug, amount, currency, orderId)
    )

    /**
     * Only updates the configuration: custom events already built keep the globals they merged,
     * and only later ones pick these up.
     */
    fun setGlobalUserAttributes(attributes: Map<String, String>) {
        userConfiguration.addUserGlobalAttributes(attributes)
    }

    /**
     * A null token is still stored, as a null value under "token".
     */
    fun pushTokenReceived(token: String?) = newSystemEvent("pushToken", "token" to token)

    fun callForReAttribution(metrixToken: String) = newSystemEvent("reAttribution", "metrixToken" to metrixToken)

    /**
     * The pairs become the event's data map; with a repeated key, mapOf keeps the last pair. Both
     * callers pass one pair, so the map has one entry.
     */
    private fun newSystemEvent(name: String, vararg data: Pair<String, String?>) = store(
        SystemEvent(newEventId(), sessionIdProvider.sessionId, sessionIdProvider.sessionNumber, now(), name, mapOf(*data))
    )

    /**
     * Returns as soon as the task is queued; the event is in the list only once the executor runs
     * it.
     */
    private fun store(event: Event) = cpuExecutor {
        events.add(event)
        Mlog.debug("Event", "Event stored", "Type" to event.javaClass.simpleName, "Id" to event.id)
        // Until every referrer store has answered, sendEvents is queued rather than run, so the
        // first parcel waits for referrer data. Several stored events queue several calls, and the
        // sending guard lets only one post run at a time.
        referrerLifecycle.waitForReferrers { sendEvents() }
    }

    /**
     * One post at a time: events stored meanwhile go with the next one. A failed post keeps its
     * events for the next post.
     */
    private fun sendEvents() {
        // Returns on an empty list or while a post is out; in the second case, the recursive call
        // in the success callback picks up what was stored meanwhile.
        if (sending || events.isEmpty()) return
        sending = true
        // Snapshot: events added during the post are not in it, so removeAll(sent) later leaves
        // them in place.
        val sent = events.toList()
        // Example: with three events stored, all three go in one parcel with every stamp; if two
        // more arrive before success, the recursive call sends those two next.
        networkCourier.postParcel(StampedParcel(sent, parcelStamps)).callBy(
            success = { response ->
                sending = false
                events.removeAll(sent)
                Mlog.debug("Event", "Parcel delivered", "Events" to sent.size)
                userInfoHolder.updateUserId(response.userId)
                sendEvents()
            },
            failure = {
                sending = false
                Mlog.error("Event", "Sending parcel failed, its events are kept", it, "Events" to sent.size)
            }
        )
    }

    private companion object {
        /**
         * Length passed to the generator for every event id.
         */
        const val EVENT_ID_LENGTH = 16
    }
}
