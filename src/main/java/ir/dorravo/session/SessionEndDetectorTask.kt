package ir.dorravo.session

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import ir.dorravo.lifecycle.AppState

/**
 * Runs a session-end threshold after the last pause; the session ends unless an activity is in the
 * foreground.
 */
internal class SessionEndDetectorTask(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    lateinit var sessionProvider: SessionProvider
    lateinit var appState: AppState

    /**
     * WorkManager builds the worker, so its fields are set here rather than through the
     * constructor.
     */
    init {
        SessionEndDetectorTask_FieldsInjector.injectFields(this)
    }

    override fun doWork(): Result {
        // An activity in the foreground means the app came back after the pause, so the session
        // goes on. The work succeeds either way.
        if (!appState.isInForeground) sessionProvider.endSession()
        return Result.success()
    }
}
