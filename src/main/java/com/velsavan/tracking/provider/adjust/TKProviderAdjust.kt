package com.velsavan.tracking.provider.adjust

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustDeeplink
import com.adjust.sdk.AdjustEvent
import com.google.gson.JsonObject
import com.safedk.android.utils.Logger
import com.velsavan.core.LogTool
import com.velsavan.core.ZenApp
import com.velsavan.core.ZenRuntimeProperties
import com.velsavan.core.ui.ZenCommonListActivity
import com.velsavan.core.ui.listview.BasicInfoItem
import com.velsavan.core.ui.listview.ButtonItem
import com.velsavan.tracking.manager.TKAdjustBridgeGate
import com.velsavan.tracking.manager.TKInternalManager
import com.velsavan.tracking.manager.TKManager
import com.velsavan.tracking.message.ActivityCreatedMessage
import com.velsavan.tracking.model.bo.TKProvider
import com.velsavan.tracking.model.po.TKEvent
import com.velsavan.tracking.model.po.TKEventRecorderModel
import com.velsavan.tracking.model.po.TKProviderModel
import com.velsavan.tracking.provider.adjust.deeplink.AdjustDeepLinkResponseEvent
import com.velsavan.tracking.provider.adjust.deeplink.AdjustDeeplinkDispatcher
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Adapts the tracking framework's provider calls to the Adjust SDK. initWithModel checks the
 * config and either starts Adjust at once or leaves the start to a later doInitAdjust call.
 * realInitAdjust configures and starts the SDK. Every tracking call passes through
 * executeOrEnqueue, so events recorded before the start are kept and replayed afterwards.
 */
class TKProviderAdjust : TKProvider() {

    /**
     * Set only near the end of realInitAdjust, after initSdk and updateAdjustId. It guards both
     * init entry points, and executeOrEnqueue reads it to decide whether an action runs now or
     * waits in the queue.
     */
    var adjustInitialied: Boolean = false
    /**
     * If this is true when realInitAdjust runs, Adjust.onResume is called right after initSdk.
     * That covers an activity resume that happened before the SDK started.
     */
    var needOnResumeOnAdjustInitialized: Boolean = false
    /**
     * Filled asynchronously by the Adjust.getSdkVersion callback, so getSDKVersion can return ""
     * until that callback has run. A leading "android" is stripped, so "android5.0.0" becomes
     * "5.0.0".
     */
    var sdkVersion: String = ""

    /**
     * Limits the queue while Adjust is not started. The 201st pending action is dropped with a
     * warning instead of being queued.
     */
    private val PENDING_QUEUE_MAX_SIZE = 200
    /**
     * Guards pendingActions together with the flag check in executeOrEnqueue, so an action cannot
     * be queued after the queue has been copied for flushing.
     */
    private val pendingLock = Any()
    private val pendingActions = mutableListOf<() -> Unit>()
    /**
     * Kept so the callbacks are registered at most once for each instance.
     */
    private var lifecycleCallbacks: AdjustActivityLifecycleCallbacks? = null

    /**
     * Returns false without calling super when the provider is not "adjust" or appToken is null or
     * empty. isAutoRecord only logs a warning. Otherwise it returns true, even when the Adjust
     * start is deferred.
     */
    override fun initWithModel(context: Context, model: TKProviderModel): Boolean {
        if (model.provider != "adjust") {
            LogTool.e(TAG, "TKProviderAdjust initWithModel failed, invalid provider model type")
            return false
        }
        if (model.appToken.isNullOrEmpty()) {
            LogTool.e(TAG, "ZENTKProviderAdjust init:withModel: config error, no appToken for provider adjust.")
            return false
        }
        if (model.isAutoRecord) {
            // adjust can not support auto recording model.
            LogTool.w(TAG, "TKProviderAdjust initWithModel config issue. provider adjust does not support isAutoRecord. Check your tracking_config.json")
        }
        // Runs before doInitAdjust, which reads model.appToken through realInitAdjust.
        super.initWithModel(context, model)

        // add for mediation adjust sdk initialization.
        if (directlyInitAdjustSDK || !ZenApp.isUseALConsentFlow()) {
            doInitAdjust(context)
            LogTool.d(TAG, "TKProviderAdjust init at once if max mediation is not activated.")
        } else {
            LogTool.d(TAG, "TKProviderAdjust wait for max sdk to be initialized for using ALConsentFlow.")
        }

        // The isRegistered check keeps repeated initWithModel calls from subscribing twice.
        // Registering also delivers any sticky ActivityCreatedMessage to onMainActivityCreated.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
            LogTool.d(TAG, "TKProviderAdjust register on eventbus as a subscriber.")
        }

        val application = ZenApp.getApplication()
        // Registered once, like the event bus subscription above.
        if (application != null && lifecycleCallbacks == null) {
            lifecycleCallbacks = AdjustActivityLifecycleCallbacks(this)
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
        }

        return true
    }

    // this can be called at once after sdk.init , or after max sdk initialized.
    fun doInitAdjust(context: Context) {
        // Both doInitAdjust and realInitAdjust check the flag. The gate callback can fire after
        // another path has already started Adjust.
        if (adjustInitialied) {
            LogTool.d(TAG, "doInitAdjust already initialized, skip.")
            return
        }
        // With no ThinkingData provider registered, Adjust starts at once. Otherwise
        // realInitAdjust is handed to TKAdjustBridgeGate.runWhenReady, and Adjust starts whenever
        // that gate runs its callbacks.
        if (!shouldWaitForThinkingDataBridge()) {
            realInitAdjust(context)
            return
        }
        LogTool.d(TAG, "doInitAdjust: waiting for ThinkingData bridge ready...")
        TKAdjustBridgeGate.runWhenReady {
            LogTool.d(TAG, "doInitAdjust: ThinkingData bridge ready, now init Adjust")
            realInitAdjust(context)
        }
    }

    /**
     * Steps run in this order: read the SDK version, build the config, call initSdk, optionally
     * call onResume, start adid polling, set the flag, then flush the queue. The flag is set
     * before the flush, so actions that arrive during the flush run directly.
     */
    private fun realInitAdjust(context: Context) {
        if (adjustInitialied) {
            LogTool.d(TAG, "realInitAdjust already initialized, skip.")
            return
        }
        // The callback may run later. sdkVersion changes only when the reported string is
        // non-empty.
        Adjust.getSdkVersion {
            if (it != null && it.isNotEmpty()) {
                if (it.startsWith("android")) {
                    sdkVersion = it.removePrefix("android")
                } else {
                    sdkVersion = it
                }
            }
        }

        val adjustEnvironment: String
        // Any run that is not production reports to the Adjust sandbox environment.
        if (TKManager.getInstance().isProduction) {
            adjustEnvironment = AdjustConfig.ENVIRONMENT_PRODUCTION
        } else {
            adjustEnvironment = AdjustConfig.ENVIRONMENT_SANDBOX
        }

        val config = AdjustConfig(context, model.appToken, adjustEnvironment)
        // A null deferred deeplink becomes "". It is posted as sticky, so a subscriber registered
        // later, such as the dispatcher from setTkAdjustListener, still receives it. It is also
        // reported as adjust_deeplink_resp.
        config.setOnDeferredDeeplinkResponseListener { deeplink: Uri? ->
            LogTool.d(TAG, "Adjust : launchReceivedDeeplink : $deeplink")
            val deeplinkStr: String = deeplink?.toString() ?: ""
            EventBus.getDefault().postSticky(AdjustDeepLinkResponseEvent(deeplinkStr))
            val event = JsonObject()
            event.addProperty("deeplink", deeplinkStr)
            TKInternalManager.trackSDKEventWithSdkHttp(TKEvent("adjust_deeplink_resp", event))
            // false means no os auto process
            false
        }
        Adjust.initSdk(config)

        if (needOnResumeOnAdjustInitialized) {
            Adjust.onResume()
            LogTool.i(TAG, "TKProviderAdjust, realInitAdjust need to call Adjust.onResume() for we missed the Activity's onResume event due to late initialization.")
        }

        // Starts the adid polling loop described at updateAdjustId.
        updateAdjustId()

        adjustInitialied = true
        flushPendingActions()

        LogTool.i(TAG, "TKProviderAdjust initWithModel with adjust in environment: %s with apptoken: %s", adjustEnvironment, model.appToken)
    }

    /**
     * True only when a "thinkingdata" provider exists and model is non-null.
     */
    private fun shouldWaitForThinkingDataBridge(): Boolean {
        // ThinkingData provider may not be initialized in some processes.
        // Adjust should not be blocked forever in that case.
        return TKManager.getInstance().getProvider("thinkingdata") != null && model != null
    }

    /**
     * The flag check and the enqueue happen under pendingLock, but the action itself runs outside
     * the lock on the caller's thread. A slow Adjust call therefore does not block other callers.
     */
    private fun executeOrEnqueue(action: () -> Unit) {
        synchronized(pendingLock) {
            if (!adjustInitialied) {
                if (pendingActions.size >= PENDING_QUEUE_MAX_SIZE) {
                    LogTool.w(TAG, "Adjust pending queue full, dropping action")
                    return
                }
                pendingActions.add(action)
                return
            }
        }
        action.invoke()
    }

    /**
     * Copies and clears the queue under the lock, then runs the copy outside it in the order it
     * was queued. For example, three purchases tracked before the start fire in their original
     * order.
     */
    private fun flushPendingActions() {
        val actions: List<() -> Unit>
        synchronized(pendingLock) {
            actions = pendingActions.toList()
            pendingActions.clear()
        }
        LogTool.d(TAG, "flushPendingActions: flushing ${actions.size} pending actions")
        for (action in actions) {
            action.invoke()
        }
    }

    /**
     * Because the subscription is sticky, a message posted before register in initWithModel is
     * delivered on registration, on the main thread. Any exception, including the !! on a null
     * message, is caught and logged.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onMainActivityCreated(activityCreatedMessage: ActivityCreatedMessage?) {
        try {
            val activity = activityCreatedMessage!!.activity.get()
            if (activity == null) {
                LogTool.e(TAG, "onMainActivityCreated, activity is no longer exist, skip.")
                return
            }

            val data = activityCreatedMessage.intentData
            val url = data?.toString() ?: ""
            LogTool.d(TAG, "AdjustProvider onActivityCreated: " + activity + " with data: " + data + " url: " + url)
            // url is never null here, so this check only catches an empty string.
            if (url.isNullOrEmpty()) {
                LogTool.d(TAG, "onActivityCreated without url.")
                return
            }
            val model: TKProviderModel? = model
            if (model != null) {
                val scheme = model.deeplinkScheme
                if (scheme != null && scheme.isNotEmpty() && url.contains(scheme)) {
                    LogTool.d(TAG, "Adjust.appWillOpenUrl onActivityCreated: " + activity + " with url: " + url)
                    Adjust.processAndResolveDeeplink(AdjustDeeplink(data), activity.applicationContext) { deeplink ->
                        LogTool.d("processAndResolveDeeplink: ", deeplink)
                    }
                    val event = JsonObject()
                    event.addProperty("deeplink", url)
                    event.addProperty("type", "onActivityCreate")
                    TKInternalManager.trackSDKEventWithSdkHttp(TKEvent("adjust_deeplink_launch", event))
                    return
                }
            }
            LogTool.d(TAG, "onActivityCreated without scheme or scheme does not match.")
        } catch (e: Exception) {
            LogTool.e(TAG, e.message)
        }
    }

    /**
     * Same matching and reporting as onMainActivityCreated, but driven by a new intent and
     * reported with type "onNewIntent". A null activity or intent is logged and ignored, and this
     * method has no try/catch.
     */
    override fun onNewIntent(activity: Activity?, intent: Intent?) {
        super.onNewIntent(activity, intent)
        if (activity == null || intent == null) {
            LogTool.e(TAG, "onNewIntent, invalid parameter activity or intent")
            return
        }
        val data: Uri? = intent.data
        val url: String = data?.toString() ?: ""
        LogTool.d(TAG, "AdjustProvider onNewIntent: " + activity + " with url: " + url)
        if (url.isNullOrEmpty()) {
            LogTool.d(TAG, "onNewIntent without url.")
            return
        }
        val model: TKProviderModel? = model
        if (model != null) {
            val scheme = model.deeplinkScheme
            if (scheme != null && scheme.isNotEmpty() && url.contains(scheme)) {
                LogTool.d(TAG, "Adjust.appWillOpenUrl onNewIntent: " + activity + " with url: " + url)
                Adjust.processAndResolveDeeplink(AdjustDeeplink(data), activity.applicationContext) { deeplink ->
                    LogTool.d("processAndResolveDeeplink: ", deeplink)
                }
                val event = JsonObject()
                event.addProperty("deeplink", url)
                event.addProperty("type", "onNewIntent")
                TKInternalManager.trackSDKEventWithSdkHttp(TKEvent("adjust_deeplink_launch", event))
                return
            }
        }
        LogTool.d(TAG, "onNewIntent without scheme or scheme does not match.")
    }

    /**
     * Asks Adjust for the adid. A non-empty result is stored through
     * ZenRuntimeProperties.setAdjustId. On a null or empty result it re-schedules itself after
     * 1000 ms and keeps retrying until an adid arrives. Handler() binds to the looper of the
     * thread running the callback.
     */
    private fun updateAdjustId() {
        Adjust.getAdid {
            if (it != null && it.isNotEmpty()) {
                ZenRuntimeProperties.setAdjustId(it)
                LogTool.i(TAG, "TKProviderAdjust updateAdjust: $it")
            } else {
                val handler = Handler()
                handler.postDelayed({ updateAdjustId() }, 1000L)
            }
        }
    }

    override fun getProviderName(): String {
        return "adjust"
    }

    override fun getSDKVersion(): String {
        return sdkVersion
    }

    override fun hasDebugView(): Boolean {
        return true
    }

    /**
     * Builds a two-item debug list. The button looks up the adid and, only when it is non-empty,
     * opens the forget_device URL with appToken and adid through ACTION_VIEW. The info item shows
     * the flag as it was when the list was built.
     */
    override fun showDebugView(context: Context) {
        super.showDebugView(context)
        val items: MutableList<Any> = mutableListOf<Any>()
        items.add(
            ButtonItem("Forget this device") {
            Adjust.getAdid {
                if (it != null && it.isNotEmpty()) {
                    val urlStr = String.format("http://app.adjust.com/forget_device?app_token=%s&adid=%s", model.appToken, it)
                    safedk_Context_startActivity(context, Intent(Intent.ACTION_VIEW, Uri.parse(urlStr)))
                }
            }
            }
        )

        items.add(BasicInfoItem("Adjust Initialized", adjustInitialied.toString(), BasicInfoItem.BasicInfoStyle.SubTitle))

        ZenCommonListActivity.startCommonListActivity(items, "Debugger for " + getProviderName(), context)
    }

    /**
     * Returns false only for a null recorderModel. Otherwise it returns true, even if the action
     * is queued or dropped because the queue is full. orderId is applied only when it is present
     * and non-empty. The Float revenue is widened to Double.
     */
    override fun trackStandardPurchase(recorderModel: TKEventRecorderModel?, revenue: Float, currency: String, param: JsonObject?) : Boolean {
        if (recorderModel == null) {
            LogTool.e(TAG, "ZENTKProviderAdjust.trackStandardPurchase: failed for no valid model")
            return false
        }
        executeOrEnqueue {
            val event: AdjustEvent = AdjustEvent(recorderModel.eventToken)
            event.setRevenue(revenue.toDouble(), currency)
            if (param != null && param.has("orderId")) {
                val orderId = param.get("orderId").asString
                if (!orderId.isNullOrEmpty()) {
                    event.setOrderId(param.get("orderId").asString)
                }
            }
            handleEventParam(event, param)
            Adjust.trackEvent(event)
        }

        return true
    }

    override fun trackStandardLevelAchieved(recorderModel: TKEventRecorderModel?, level: Int, param: JsonObject?) : Boolean {
        if (recorderModel == null) {
            LogTool.e(TAG, "ZENTKProviderAdjust.trackStandardLevelAchieved: failed for no valid model")
            return false
        }
        // Sends only for the level configured in the model. For example, with model.level 5, a
        // call with level 3 returns false.
        if (recorderModel.level != level) {
            LogTool.d(TAG, "ZENTKProviderAdjust.trackStandardLevelAchieved: skip level: %d , for model.level(%d) not match", level, recorderModel.level)
            return false
        }
        executeOrEnqueue {
            val event = AdjustEvent(recorderModel.eventToken)
            handleEventParam(event, param)
            Adjust.trackEvent(event)
        }
        return true
    }

    override fun trackStandardAdImpression(recorderModel: TKEventRecorderModel?, adType: String, param: JsonObject?) : Boolean {
        if (recorderModel == null) {
            LogTool.e(TAG, "ZENTKProviderAdjust.trackStandardAdImpression: failed for no valid model")
            return false
        }
        // The ecpm key is checked before queueing, but its value is parsed inside the action.
        // Revenue per impression is ecpm divided by 1000, in USD, so an ecpm of 2.5 sends 0.0025.
        if (param == null || !param.has("ecpm")) {
            LogTool.e(TAG, "ZENTKProviderAdjust.trackStandardAdImpression param does not contain ecpm.")
            return false
        }
        executeOrEnqueue {
            val event = AdjustEvent(recorderModel.eventToken)

            val ecpmF: Float = param.get("ecpm").asFloat
            event.setRevenue((ecpmF / 1000.0f).toDouble(), "USD")

            handleEventParam(event, param)
            Adjust.trackEvent(event)
        }
        return true
    }

    /**
     * Sends the model's event token with callback parameters only and no revenue.
     * trackStandardAdRvPlay below does the same.
     */
    override fun trackStandardAdIvPlay(recorderModel: TKEventRecorderModel?, param: JsonObject?) : Boolean {
        if (recorderModel == null) {
            LogTool.e(TAG, "ZENTKProviderAdjust.trackStandardAdIvPlay: failed for no valid model")
            return false
        }
        executeOrEnqueue {
            val event = AdjustEvent(recorderModel.eventToken)

            handleEventParam(event, param)
            Adjust.trackEvent(event)
        }
        return true
    }

    override fun trackStandardAdRvPlay(recorderModel: TKEventRecorderModel?, param: JsonObject?) : Boolean {
        if (recorderModel == null) {
            LogTool.e(TAG, "ZENTKProviderAdjust.trackStandardAdRvPlay: failed for no valid model")
            return false
        }
        executeOrEnqueue {
            val event = AdjustEvent(recorderModel.eventToken)

            handleEventParam(event, param)
            Adjust.trackEvent(event)
        }
        return true
    }

    /**
     * Returns null when source is null or empty, which makes trackEvent fall back to a plain
     * event. The currency is fixed to USD. Network, unit and placement are copied as given.
     */
    fun makeAdjustAdRevenueEvent(event: TKEvent) : AdjustAdRevenue? {
        val source = event.source
        if (source.isNullOrEmpty()) {
            return null
        }
        val adRevenue = AdjustAdRevenue(source)
        adRevenue.setRevenue(event.revenue, "USD")
        adRevenue.setAdRevenueNetwork(event.adNetwork)
        adRevenue.setAdRevenueUnit(event.unit)
        adRevenue.setAdRevenuePlacement(event.placement)
        return adRevenue
    }

    /**
     * A name ending in "_revenue_paid" with a non-empty source goes to trackAdRevenue and returns
     * true without checking recorderModel. Every other event, including a revenue_paid event with
     * no source, goes to the name-based overload, which needs recorderModel.
     */
    override fun trackEvent(recorderModel: TKEventRecorderModel?, event: TKEvent) : Boolean {
        if (event.name.endsWith("_revenue_paid")) {
            val adRevenue = makeAdjustAdRevenueEvent(event)
            if (adRevenue != null) {
                executeOrEnqueue {
                    Adjust.trackAdRevenue(adRevenue)
                    LogTool.d(TAG, "Adjust.trackAdRevenue for revenue_paid event: " + adRevenue)
                }
                return true
            }
        }
        return trackEvent(recorderModel, event.name, event.parameters)
    }

    /**
     * Reads only a "CallbackParameter" JSON object and ignores other keys. For example,
     * {"CallbackParameter":{"uid":"42"}} adds uid=42. If a value cannot be read with asString, the
     * exception stops the loop at that key. Keys added before it stay on the event, and the caller
     * still sends it.
     */
    fun handleEventParam(event: AdjustEvent, param: JsonObject?) {
        if (param != null) {
            try {
                if (param.has("CallbackParameter") && param.get("CallbackParameter").isJsonObject) {
                    val callbackParam = param.get("CallbackParameter").asJsonObject
                    for (key in callbackParam.keySet()) {
                        event.addCallbackParameter(key, callbackParam.get(key).asString)
                    }
                    LogTool.d(TAG, "Adjust.trackEvent addCallbackParameter: " + callbackParam)
                }
            } catch (e: Exception) {
                LogTool.e(TAG, "ZENTKProviderAdjust.trackEvent, addCallbackParameter failed: " + e.message)
            }
        }
    }

    /**
     * The Adjust event is identified by recorderModel.eventToken. Only param's CallbackParameter
     * content is added to it.
     */
    override fun trackEvent(recorderModel: TKEventRecorderModel?, eventName: String, param: JsonObject?) : Boolean {
        if (recorderModel == null) {
            LogTool.v(TAG, "ZENTKProviderAdjust.trackEvent, skip, do not record without a model")
            return false
        }
        executeOrEnqueue {
            val event: AdjustEvent = AdjustEvent(recorderModel.eventToken)
            handleEventParam(event, param)
            Adjust.trackEvent(event)
            LogTool.d(TAG, "Adjust.trackEvent " + event)
        }
        return true
    }

    companion object {
        private const val TAG = "tortanix"

        /**
         * Static and read in initWithModel, so it must be set before that call to affect the start
         * path.
         */
        var directlyInitAdjustSDK: Boolean = false

        /**
         * Static, so one dispatcher serves all provider instances.
         */
        private var dispatcher: AdjustDeeplinkDispatcher? = null

        @JvmStatic
        fun safedk_Context_startActivity(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }

        @JvmStatic
        fun setTkAdjustListener(tkAdjustListener: TKAdjustListener?) {
            if (dispatcher == null) {
                dispatcher = AdjustDeeplinkDispatcher(tkAdjustListener)
                if (!EventBus.getDefault().isRegistered(dispatcher)) {
                    EventBus.getDefault().register(dispatcher)
                }
            } else {
                LogTool.e(TAG, "setTkAdjustListener can only be set once.")
            }
        }
    }
}
