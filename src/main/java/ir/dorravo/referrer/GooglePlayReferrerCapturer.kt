package ir.dorravo.referrer

import android.content.Context
import android.os.RemoteException

import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails

import ir.dorravo.internal.cpuExecutor
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.utils.common.Time
import ir.dorravo.internal.utils.common.seconds
import ir.dorravo.referrer.internal.ReferrerLifecycle

import java.util.concurrent.TimeUnit

// GooglePlayReferrerCapturer is responsible for fetching referrer data from
// Google Play Store, using Google Play Referrer API.
internal class GooglePlayReferrerCapturer(
        private val referrerStore: ReferrerStore,
        referrerLifecycle: ReferrerLifecycle,
        context: Context
) : ReferrerCapturer(referrerStore, referrerLifecycle) {
    override val deviceStoreSource = DeviceStoreSourceType.GOOGLE_PLAY
    private val referrerClient: InstallReferrerClient by lazy {
        InstallReferrerClient.newBuilder(context).build()
    }

    private var connectionRetryCount = 0

    /**
     * Both callbacks hand their work to cpuExecutor instead of running it on the calling thread.
     */
    private val referrerStateListener = object : InstallReferrerStateListener {
        override fun onInstallReferrerServiceDisconnected() {
            cpuExecutor {
                onReferrerFetchRetry()
            }
        }

        override fun onInstallReferrerSetupFinished(responseCode: Int) {
            cpuExecutor {
                when (responseCode) {
                    InstallReferrerResponse.OK -> {
                        // Only OK reads referrer data. A RemoteException schedules a retry and
                        // yields null, so no success is reported for that attempt.
                        val response = try {
                            referrerClient.installReferrer
                        } catch (e: RemoteException) {
                            // In case the referrer provider server fails to respond
                            // we will retry the connection.
                            onReferrerFetchRetry()
                            null
                        }

                        response?.let { onReferrerDataRetrieved(it) }
                    }
                    InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> {
                        // Any attempt to query the referrer data or capture a custom referrer
                        // using this client with this device would be useless.
                        onReferrerFetchFail()
                    }
                    InstallReferrerResponse.SERVICE_UNAVAILABLE -> {
                        // In case connection with the referrer provider service failed,
                        // a retry would be worth the effort, as there might have been a service installation
                        // or connectivity problems which can be fixed quickly.
                        onReferrerFetchRetry()
                    }
                }
                // Runs after every response code, including codes not matched above.
                referrerClient.endConnection()
            }
        }
    }

    /**
     * Both timestamps are interpreted as seconds.
     */
    internal fun onReferrerDataRetrieved(details: ReferrerDetails) {
        onReferrerFetchSuccess(
                ReferrerData(true,
                        DeviceStoreSourceType.GOOGLE_PLAY.name,
                        Time(details.installBeginTimestampSeconds, TimeUnit.SECONDS),
                        Time(details.referrerClickTimestampSeconds, TimeUnit.SECONDS),
                        details.installReferrer
                )
        )
    }

    /**
     * Once GOOGLE_PLAY referrer data is stored, later failures neither retry nor report a failure.
     */
    internal fun onReferrerFetchRetry() {
        // To prevent rerun
        if (referrerStore.referrerRetrieved(DeviceStoreSourceType.GOOGLE_PLAY)) {
            return
        }
        Mlog.warn("Referrer",
                "Capturing referrer data of ${DeviceStoreSourceType.GOOGLE_PLAY.name} failed. Scheduling a retry.")
        // Allows two retries, each delayed by 3 seconds. The count lives as long as this object
        // and is never reset, so after two retries have run the next failure calls
        // onReferrerFetchFail.
        if (connectionRetryCount < 2) {
            cpuExecutor(REFERRER_CONNECTION_RETRY_DELAY) {
                connectionRetryCount++
                captureReferrerData()
            }
        } else {
            // Connection with referrer provider failed after two retries
            onReferrerFetchFail()
        }
    }

    override fun captureReferrerData() {
        Mlog.debug("Referrer", "Performing ${DeviceStoreSourceType.GOOGLE_PLAY} referrer data request")

        // Any exception while connecting goes through the same retry path as a failed setup.
        try {
            referrerClient.startConnection(referrerStateListener)
        } catch (e: Exception) {
            Mlog.error("Referrer",
                    "Error establishing connection with ${DeviceStoreSourceType.GOOGLE_PLAY} referrer client.")
            onReferrerFetchRetry()
        }
    }

    private companion object {
        @Deprecated("")
        private val REFERRER_CONNECTION_RETRY_DELAY = seconds(3)
    }
}
