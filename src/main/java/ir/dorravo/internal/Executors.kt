/*
 * Runs SDK work either on one background thread, in the order it was posted, or on the main
 * thread. Each task is wrapped so that an Exception is logged instead of escaping the handler.
 */
package ir.dorravo.internal

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.utils.common.Time

/**
 * The thread starts when the file's top-level values are initialized, and all cpuExecutor tasks
 * share it.
 */
private val cpuThread = HandlerThread("metrix-cpu").apply { start() }

internal val cpuLooper: Looper = cpuThread.looper

private val cpuHandler = Handler(cpuLooper)

private val uiHandler by lazy { Handler(Looper.getMainLooper()) }

/**
 * An exception in [block] is logged, so the one background thread goes on with the next task.
 */
private fun guarded(block: () -> Unit) = Runnable {
    try {
        block()
    } catch (e: Exception) {
        Mlog.error("Executor", "Error in a scheduled task", e)
    }
}

internal fun cpuExecutor(block: () -> Unit) {
    cpuHandler.post(guarded(block))
}

internal fun cpuExecutor(delay: Time, block: () -> Unit) {
    // The delay is converted to milliseconds; for example, seconds(30) waits 30000 ms.
    cpuHandler.postDelayed(guarded(block), delay.toMillis())
}

internal fun uiExecutor(block: () -> Unit) {
    uiHandler.post(guarded(block))
}
