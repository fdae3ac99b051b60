/*
 * Single instances of the core SDK services, built on the first get and reused afterwards.
 * Context_Provider is the root: storage, application info and every provider that needs a Context
 * read it. Its context must therefore be set before any of their first gets.
 */
package ir.dorravo.di

import android.content.Context
import ir.dorravo.internal.MetrixMoshi
import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.ServerConfig
import ir.dorravo.internal.utils.common.ApplicationInfoHelper
import ir.dorravo.internal.utils.common.di.Provider
import ir.dorravo.lifecycle.AppState
import ir.dorravo.lifecycle.Lifecycle

/**
 * Holds the application Context; the start sets it before any other provider is used.
 */
internal object Context_Provider : Provider<Context> {
    /**
     * This property is lateinit, so reading it before the initializer assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Context
    override fun get(): Context = context
}

internal object MetrixMoshi_Provider : Provider<MetrixMoshi> {
    private var instance: MetrixMoshi? = null
    override fun get(): MetrixMoshi {
        if (instance == null) instance = MetrixMoshi()
        return instance!!
    }
}

internal object MetrixStorage_Provider : Provider<MetrixStorage> {
    private var instance: MetrixStorage? = null
    override fun get(): MetrixStorage {
        // Opens the metrix_storage preferences at construction and keeps the shared MetrixMoshi.
        // Moshi additions must be made before storage first asks that MetrixMoshi for an adapter.
        if (instance == null) instance = MetrixStorage(Context_Provider.get(), MetrixMoshi_Provider.get())
        return instance!!
    }
}

internal object ApplicationInfoHelper_Provider : Provider<ApplicationInfoHelper> {
    private var instance: ApplicationInfoHelper? = null
    override fun get(): ApplicationInfoHelper {
        if (instance == null) instance = ApplicationInfoHelper(Context_Provider.get())
        return instance!!
    }
}

internal object Lifecycle_Provider : Provider<Lifecycle> {
    private var instance: Lifecycle? = null
    override fun get(): Lifecycle {
        if (instance == null) instance = Lifecycle()
        return instance!!
    }
}

internal object ServerConfig_Provider : Provider<ServerConfig> {
    private var instance: ServerConfig? = null
    override fun get(): ServerConfig {
        if (instance == null) instance = ServerConfig()
        return instance!!
    }
}

internal object AppState_Provider : Provider<AppState> {
    private var instance: AppState? = null
    override fun get(): AppState {
        // Takes the same Lifecycle that the initializer registers with the Application, so
        // AppState sees the real resume and pause calls.
        if (instance == null) instance = AppState(Lifecycle_Provider.get())
        return instance!!
    }
}
