/*
 * Tracks a user session as a stored list of visited activities, driven by activity resume and
 * pause events from the lifecycle listener. A resume on an empty list starts a new session;
 * otherwise it appends a new activity or restarts timing of the same one. Each pause adds elapsed
 * time to the last entry. Resume and pause also push true or false into a relay: false schedules a
 * delayed unique end-detection work request and true cancels it. endSession reports the flow with
 * the last pause time and then resets the state, and nothing runs until initializeSessionFlow is
 * called.
 */
package ir.dorravo.session

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import ir.dorravo.Constants
import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.ServerConfig
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.utils.common.Time
import ir.dorravo.internal.utils.common.now
import ir.dorravo.internal.utils.common.rx.BehaviorRelay
import ir.dorravo.internal.utils.common.rx.justDo
import ir.dorravo.messaging.EventCourier
import java.util.concurrent.TimeUnit

/**
 * This class is involved in managing user session related tasks of Metrix Session flow
 */
internal class SessionProvider(
    private val eventCourier: EventCourier,
    private val serverConfig: ServerConfig,
    private val appLifecycleListener: MetrixAppLifecycleListener,
    private val sessionIdProvider: SessionIdProvider,
    private val context: Context,
    private val lastSessionHolder: LastSessionHolder,
    metrixStorage: MetrixStorage,
) {

    /**
     * An empty list means no session is in progress, so the next resume starts a new session.
     */
    private val sessionFlow = metrixStorage.createStoredList("user_session_flow", SessionActivity::class.java)
    /**
     * Stored, so it stays false across restarts once the first session has been reported.
     */
    private var firstSession by metrixStorage.storedBoolean("is_first_session", true)
    /**
     * Carries true on resume and false on pause, and registerEndSessionListener reacts to each
     * value.
     */
    private val sessionStateDebounce = BehaviorRelay<Boolean>()
    /**
     * Holds the time of the latest pause or resume, with a default of zero milliseconds; it is
     * used as the session end time in the stop event.
     */
    private var activityPauseTime by metrixStorage.storedObject<Time>(
        "activity_pause_time",
        Time(0, TimeUnit.MILLISECONDS),
        Time::class.java
    )

    private fun activityPaused() {
        // If no resume follows, this value becomes the end time that endSession reports.
        activityPauseTime = now()
        sessionStateDebounce.accept(false)
    }

    private fun activityResumed() {
        activityPauseTime = now()
        sessionStateDebounce.accept(true)
    }

    private fun addNewSessionActivity(activityName: String) {
        // Duration starts at 0 and grows only when updateActivityDuration runs on pause.
        val newActivity = SessionActivity(activityName, now(), now(), 0L)
        sessionFlow.add(newActivity)
        Mlog.trace("Session", "Added a new activity to session", "Session" to sessionFlow)
    }

    private fun onNewSession() {
        // Reads firstSession before clearing it, so only the first session ever is reported with
        // true.
        sessionIdProvider.renewSessionInfo()
        eventCourier.newSession(firstSession)
        firstSession = false
    }

    private fun registerEndSessionListener() {
        // A pause schedules end detection and a resume cancels it, so the session ends only if no
        // resume arrives within the threshold.
        sessionStateDebounce.filter { !it }.justDo {
            scheduleSessionEndDetectionTask()
        }
        sessionStateDebounce.filter { it }.justDo {
            WorkManager.getInstance(context).cancelAllWorkByTag("metrix_session_end_detector")
        }
    }

    private fun scheduleSessionEndDetectionTask() {
        val sessionEndWorkRequest = OneTimeWorkRequest.Builder(SessionEndDetectorTask::class.java)
            .addTag("metrix_session_end_detector")
            .addTag(Constants.DEFAULT_WORK_TAG)
            .addTag("SessionNumber: ${sessionIdProvider.sessionNumber}")
            .setInitialDelay(serverConfig.config.sessionEndThreshold.toMillis(), TimeUnit.MILLISECONDS)
        // REPLACE restarts the delay on each pause. With a 30 s threshold and pauses at 0 s and 10
        // s, the work runs at 40 s unless a resume cancels it first.
        WorkManager.getInstance(context)
            .beginUniqueWork("metrix_session_end_detector", ExistingWorkPolicy.REPLACE, sessionEndWorkRequest.build())
            .enqueue()
    }

    private fun sendSessionStopEvent() {
        eventCourier.sessionStopped(sessionFlow, activityPauseTime)
    }

    private fun updateActivityDuration(activityName: String) {
        // Throwing sends control to the pause subscriber's onError, which logs this exception's
        // data and still calls activityPaused.
        if (sessionFlow.isEmpty()) {
            throw SessionException(
                "SessionFlow is empty",
                "Activity Name" to activityName,
            )
        }
        if (sessionFlow.last().name != activityName) {
            throw SessionException(
                "Wrong value as last seen activity in sessionFlow",
                "Expected Last Seen Activity" to activityName,
                "Last Activity In Session" to sessionFlow.last().name
            )
        }
        // If startTime is 10000 ms and the pause comes at 13500 ms, 3500 ms is added. Because a
        // repeated resume resets startTime, time spent away is never counted.
        sessionFlow.last().duration += now().minus(sessionFlow.last().startTime).toMillis()
        sessionFlow.save()
    }

    /**
     * - If [sessionFlow] is empty, adds the provided activity name to it and sets a new session
     * - Else:
     *      - Adds activity name to [sessionFlow] if last activity does not match
     *      - Updates last activity start time if it does match
     *
     * @param activityName Name of the activity to be added to sessionFlow
     */
    private fun updateSessionFlow(activityName: String) {
        // Here a new activity is added before onNewSession, so the flow is never empty when the
        // new-session event is sent.
        if (sessionFlow.isEmpty()) {
            addNewSessionActivity(activityName)
            onNewSession()
        } else if (sessionFlow.last().name != activityName) {
            addNewSessionActivity(activityName)
        } else if (sessionFlow.last().name == activityName) {
            // Update activity start time in case it's not the first activity in session
            sessionFlow.last().startTime = now()
            // The last element is changed in place, so the list must be saved explicitly.
            sessionFlow.save()
        }
    }

    fun endSession() {
        Mlog.info(
            "Session", "User session ended",
            "Id" to sessionIdProvider.sessionId,
            "Session Number" to sessionIdProvider.sessionNumber,
            "Flow" to sessionFlow
        )
        sendSessionStopEvent()
        // Clearing the flow makes the next resume go through the new-session branch of
        // updateSessionFlow.
        sessionFlow.clear()
        appLifecycleListener.activityFunnel.clear()
        sessionIdProvider.dirtySessionInfo = true
        // The last pause time is passed on so it outlives the cleared flow.
        lastSessionHolder.setLastSession(activityPauseTime)
    }

    /**
     * This method is the entry point for session flow
     */
    fun initializeSessionFlow() {
        registerEndSessionListener()
        // Capture activity resume events to update the session flow
        appLifecycleListener.onActivityResumed().subscribe(
            onError = { error ->
                Mlog.error(
                    "Session", "Error trying to update session flow on activity resume",
                    error,
                    "Session Id" to sessionIdProvider.sessionId,
                    "Session Number" to sessionIdProvider.sessionNumber
                )
                activityResumed()
            }
        ) {
            // If this throws, onError still calls activityResumed, so pending end detection is
            // cancelled anyway.
            updateSessionFlow(it)
            Mlog.info(
                "Session", "SessionFlow was updated due to activity resume",
                "Session Id" to sessionIdProvider.sessionId,
                "Session Number" to sessionIdProvider.sessionNumber,
                "Last Activity" to sessionFlow.last()
            )
            activityResumed()
        }

        // Capture activity pause events to update the previously added activity in session flow
        // with the duration of that activity and also record last pause time which will be used
        // as end time for propagating session stop event
        appLifecycleListener.onActivityPaused().subscribe(
            onError = { error ->
                Mlog.error(
                    "Session", "Error trying to update activity duration in sessionFlow", error,
                    "Session Id" to sessionIdProvider.sessionId,
                    "Session Number" to sessionIdProvider.sessionNumber,
                    *(error as? SessionException)?.data ?: emptyArray()
                )
                activityPaused()
            }
        ) {
            // The paused activity must match the last flow entry, or a SessionException is thrown.
            updateActivityDuration(it)
            Mlog.trace(
                "Session", "Activity duration was updated in the sessionFlow",
                "Session Id" to sessionIdProvider.sessionId,
                "Session Number" to sessionIdProvider.sessionNumber,
                "Activity" to sessionFlow.last().name,
                "Duration" to sessionFlow.last().duration
            )
            activityPaused()
        }
    }
}
