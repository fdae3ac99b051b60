// Stand-in for androidx.work (WorkManager), which Maven Central does not serve: only the members
// that the SDK calls. Work runs once after its initial delay on the main Looper; nothing is kept
// across a restart.
package androidx.work

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.concurrent.TimeUnit

class WorkerParameters

abstract class Worker(context: Context, workerParams: WorkerParameters) {
    abstract fun doWork(): Result

    class Result private constructor() {
        companion object {
            fun success() = Result()
        }
    }
}

enum class ExistingWorkPolicy { REPLACE }

class OneTimeWorkRequest private constructor(
    val workerClass: Class<out Worker>,
    val tags: Set<String>,
    val initialDelayMillis: Long
) {
    class Builder(private val workerClass: Class<out Worker>) {
        private val tags = mutableSetOf<String>()
        private var initialDelayMillis = 0L

        fun addTag(tag: String) = apply { tags.add(tag) }

        fun setInitialDelay(duration: Long, timeUnit: TimeUnit) = apply { initialDelayMillis = timeUnit.toMillis(duration) }

        fun build() = OneTimeWorkRequest(workerClass, tags.toSet(), initialDelayMillis)
    }
}

class WorkContinuation internal constructor(private val start: () -> Unit) {
    fun enqueue() = start()
}

class WorkManager private constructor(private val context: Context) {
    private val handler = Handler(Looper.getMainLooper())
    private val scheduled = mutableMapOf<OneTimeWorkRequest, Runnable>()
    private val uniqueWork = mutableMapOf<String, OneTimeWorkRequest>()

    /**
     * Only [ExistingWorkPolicy.REPLACE]: a pending work of that name is cancelled.
     */
    fun beginUniqueWork(uniqueWorkName: String, existingWorkPolicy: ExistingWorkPolicy, work: OneTimeWorkRequest) =
        WorkContinuation {
            uniqueWork.put(uniqueWorkName, work)?.let(::cancel)
            val runnable = Runnable {
                scheduled.remove(work)
                uniqueWork.remove(uniqueWorkName, work)
                work.workerClass.getConstructor(Context::class.java, WorkerParameters::class.java)
                    .newInstance(context, WorkerParameters())
                    .doWork()
            }
            scheduled[work] = runnable
            handler.postDelayed(runnable, work.initialDelayMillis)
        }

    fun cancelAllWorkByTag(tag: String) {
        scheduled.keys.filter { tag in it.tags }.forEach(::cancel)
    }

    private fun cancel(work: OneTimeWorkRequest) {
        scheduled.remove(work)?.let(handler::removeCallbacks)
    }

    companion object {
        private var instance: WorkManager? = null

        fun getInstance(context: Context): WorkManager =
            instance ?: WorkManager(context.applicationContext).also { instance = it }
    }
}
