package ir.dorravo.internal.utils.common

import ir.dorravo.internal.cpuExecutor
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Enqueues the call. [success] gets the body of a 2xx reply; any other reply or a failed
 * connection goes to [failure]. Both run on the cpu executor.
 */
internal fun <T> Call<T>.callBy(success: (T) -> Unit, failure: (Throwable) -> Unit) {
    enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            // The body is read on the network callback thread, and the decision is made on the cpu
            // thread.
            val body = response.body()
            cpuExecutor {
                // A 2xx reply without a body also counts as a failure.
                if (response.isSuccessful && body != null) success(body) else failure(HttpException(response))
            }
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            cpuExecutor { failure(t) }
        }
    })
}
