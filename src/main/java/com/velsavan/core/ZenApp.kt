/*
 * Holds the SDK's process-wide state as a Kotlin object: the application, the flags, a channel,
 * one handler thread and a four-thread pool. init sorts the built modules so that dependencies
 * come first, then runs their application hook in that order. The activity, result and intent
 * hooks later walk the same list.
 */
package com.velsavan.core

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import com.google.gson.JsonObject
import com.velsavan.core.config.ZenConfigManager
import com.velsavan.core.message.SdkConfigLoadedEvent
import com.velsavan.core.modules.SDKModule
import com.velsavan.tracking.message.ActivityCreatedMessage
import org.greenrobot.eventbus.EventBus
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Starts the SDK: loads its config, creates the modules and drives their lifecycle hooks. Module
 * work runs on one SDK handler thread, which exists before any module is built.
 */
object ZenApp {
    private const val TAG = "ZenApp"
    private const val SDK_VERSION = "7.1.15.8"

    /**
     * Started when the object is first touched, so getSDKHandler and getSDKLooper always have a
     * live looper.
     */
    private val sdkThread = HandlerThread("ZenSDK").apply { start() }
    private val sdkHandler = Handler(sdkThread.looper)
    /**
     * Shared by background work such as config requests; at most four tasks run at once.
     */
    private val executorService: ExecutorService = Executors.newFixedThreadPool(4)

    private var application: Application? = null
    private var production = true
    private var useALConsentFlow = false
    private var modules: List<SDKModule> = emptyList()
    private var channel = ""
    private val userConsent = UserConsent(false, null)

    /**
     * The SDK's server endpoints, from the SDK config's "server" section.
     */
    class ServerInfo(private val server: JsonObject?) {
        fun getAdConfigServerUrl(): String = get("ad_config_url")

        fun getAdsEventUrl(): String = get("ads_event_url")

        fun getSdkEventUrl(): String = get("sdk_event_url")

        // A missing section or key gives "", e.g. a config without ads_event_url makes
        // getAdsEventUrl return "".
        private fun get(key: String): String =
            if (server != null && server.has(key)) server.get(key).asString else ""
    }

    class UserConsent(val hasGotUserConsent: Boolean, val consentType: String?)

    fun getChannel(): String = channel

    fun setChannel(channel: String) {
        this.channel = channel
    }

    /**
     * Built anew on each call from the current SDK config, so the URLs follow a reload; before
     * loadSdkConfig they are all "".
     */
    fun getServerInfo(): ServerInfo =
        ServerInfo(ZenConfigManager.getInstance().sdkConfig?.getAsJsonObject("server"))

    fun getUserConsent(): UserConsent = userConsent

    /**
     * Lets Java call ZenApp.getSdkVersion() without INSTANCE.
     */
    @JvmStatic
    fun getSdkVersion(): String = SDK_VERSION

    fun getApplication(): Application? = application

    fun isProduction(): Boolean = production

    fun isUseALConsentFlow(): Boolean = useALConsentFlow

    fun getSDKHandler(): Handler = sdkHandler

    fun getSDKLooper(): Looper = sdkThread.looper

    fun getExecutorService(): ExecutorService = executorService

    fun init(application: Application, isProduction: Boolean, useALConsentFlow: Boolean,
             onFinished: (List<SDKModule>) -> Unit) {
        this.application = application
        this.production = isProduction
        this.useALConsentFlow = useALConsentFlow
        LogTool.i(TAG, "Init SDK %s, isProduction: %s", SDK_VERSION, isProduction.toString())

        // A missing or unreadable sdk_config.json gives null here and init goes on; modules then
        // find no config sections.
        val sdkConfig = ZenConfigManager.getInstance().loadSdkConfig()
        // Sticky because the modules are created afterwards and still receive it when they
        // register.
        EventBus.getDefault().postSticky(SdkConfigLoadedEvent(sdkConfig))

        modules = orderByDependencies(createModules())
        for (module in modules) {
            LogTool.d(TAG, "initOnApplicationCreated: %s", module.moduleType)
            module.initOnApplicationCreated(application)
        }
        // Gets the same ordered list that the later hooks iterate.
        onFinished(modules)
    }

    fun initOnMainActivityCreated(activity: Activity) {
        for (module in modules) {
            module.initOnActivityCreated(activity)
        }
        // Weak, so the sticky event, which EventBus keeps after delivery, does not keep the
        // activity alive.
        EventBus.getDefault().postSticky(ActivityCreatedMessage(WeakReference(activity), activity.intent?.data))
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        for (module in modules) {
            module.onActivityResult(requestCode, resultCode, data)
        }
    }

    fun onNewIntent(activity: Activity, intent: Intent) {
        for (module in modules) {
            module.onNewIntent(activity, intent)
        }
    }

    /**
     * One module per type whose class is in the build; a missing class is skipped with a log line.
     */
    private fun createModules(): List<SDKModule> {
        val created = mutableListOf<SDKModule>()
        for (type in SDKModule.ModuleType.values()) {
            try {
                // A class that is found but does not extend SDKModule throws ClassCastException
                // here, which is not caught.
                val moduleClass = Class.forName(type.className).asSubclass(SDKModule::class.java)
                // Returns the module already registered for the type if there is one.
                created.add(SDKModule.getOrCreateModuleByType(type, moduleClass))
            } catch (e: ClassNotFoundException) {
                LogTool.w(TAG, "Module %s is not in this build: %s", type.name, type.className)
            }
        }
        return created
    }

    /**
     * Each module comes after the modules it depends on; dependencies that are not built are
     * ignored, and a cycle keeps the remaining modules in creation order.
     */
    private fun orderByDependencies(created: List<SDKModule>): List<SDKModule> {
        val ordered = mutableListOf<SDKModule>()
        val pending = created.toMutableList()
        while (pending.isNotEmpty()) {
            // Picks the first pending module whose dependencies, matched by isInstance, are all
            // ordered or absent from pending; e.g. [Tracking, Ad, Social] with Ad needing Social
            // yields Tracking, then Social, then Ad.
            val ready = pending.firstOrNull { module ->
                module.dependencies.all { dep -> ordered.any { dep.isInstance(it) } || pending.none { dep.isInstance(it) } }
            } ?: pending.first()
            ordered.add(ready)
            pending.remove(ready)
        }
        return ordered
    }
}
