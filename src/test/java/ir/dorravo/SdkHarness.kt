package ir.dorravo

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Looper
import ir.dorravo.backend.StandInBackend
import ir.dorravo.di.Lifecycle_Provider
import ir.dorravo.internal.MetrixGlobals
import ir.dorravo.internal.MetrixInitializer
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.cpuLooper
import ir.dorravo.internal.network.ServiceGenerator
import ir.dorravo.messaging.stamp.OneTimeComputedStamp
import ir.dorravo.messaging.stamp.parcelStamps
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.net.InetAddress
import java.time.Duration

class MainActivity : Activity()
class ProductActivity : Activity()

/**
 * Runs the SDK as an app does, against the stand-in back end on 127.0.0.1. Robolectric keeps
 * static state across tests, so each test begins with the SDK's singletons dropped.
 */
abstract class SdkHarness {
    val backend = StandInBackend()
    val server = MockWebServer().apply { dispatcher = backend }
    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUpHarness() {
        resetSdk()
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        ServiceGenerator.httpClient = OkHttpClient.Builder().followRedirects(false).addInterceptor { chain ->
            val url = chain.request().url.newBuilder().scheme("http").host(server.hostName).port(server.port).build()
            chain.proceed(chain.request().newBuilder().url(url).build())
        }.build()
    }

    @After
    fun tearDownHarness() {
        server.shutdown()
    }

    /** Starts the SDK as Android does for its declared provider, with this meta-data. */
    fun startSdk(vararg metaData: Pair<String, Any>) {
        val bundle = Bundle()
        metaData.forEach { (key, value) ->
            when (value) {
                is Boolean -> bundle.putBoolean(key, value)
                else -> bundle.putString(key, value.toString())
            }
        }
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData = bundle
        Robolectric.setupContentProvider(MetrixInitializer::class.java)
        settle()
    }

    /** A new process of the same install: the stored data stays. */
    fun restartSdk(vararg metaData: Pair<String, Any>) {
        app.unregisterActivityLifecycleCallbacks(Lifecycle_Provider.get())
        app.unregisterActivityLifecycleCallbacks(ActivityLifecycle_Provider.get())
        resetSdk()
        startSdk(*metaData)
    }

    fun <T : Activity> resume(activity: Class<T>): ActivityController<T> =
        Robolectric.buildActivity(activity).setup().also { settle() }

    /** Runs what the main and the cpu threads have due, until no call is in flight. */
    fun settle() {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            repeat(3) {
                shadowOf(Looper.getMainLooper()).idle()
                shadowOf(cpuLooper).idle()
            }
            if (ServiceGenerator.httpClient.dispatcher.runningCallsCount() == 0) return
            check(System.currentTimeMillis() < end) { "Calls still in flight" }
            Thread.sleep(10)
        }
    }

    /** Lets Robolectric's clock pass [duration], running what falls due. */
    fun passTime(duration: Duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration)
        settle()
    }

    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        settle()
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Timed out" }
            Thread.sleep(10)
            settle()
        }
    }

    fun eventsOfType(type: String) = backend.events.filter { it["type"] == type }

    private fun resetSdk() {
        File("target/classes").walk().filter { it.name.endsWith("_Provider.class") }.forEach { file ->
            val type = Class.forName(file.relativeTo(File("target/classes")).path.removeSuffix(".class").replace('/', '.'))
            type.declaredFields.find { it.name == "instance" }?.apply { isAccessible = true }?.set(type.getField("INSTANCE").get(null), null)
        }
        (MetrixInternals::class.java.getDeclaredField("components").apply { isAccessible = true }.get(MetrixInternals) as MutableMap<*, *>).clear()
        MetrixGlobals.appId = ""
        parcelStamps.filterIsInstance<OneTimeComputedStamp>().forEach { stamp ->
            OneTimeComputedStamp::class.java.getDeclaredField("parcelData\$delegate").apply { isAccessible = true }
                .set(stamp, lazy { stamp.collectStampData() })
        }
    }
}
