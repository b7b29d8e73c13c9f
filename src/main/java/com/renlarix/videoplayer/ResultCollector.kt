/*
 * Acts as a FlowCollector sink: a successful String result is loaded as HTML into the WebView
 * through MobileFuseNetworkBridge, while failed results are dropped.
 */
package com.renlarix.videoplayer

import android.webkit.WebView
import com.renlarix.sdk.exception.Either
import com.renlarix.sdk.exception.SuccessResult
import com.renlarix.sdk.logError
import com.renlarix.sdk.rx.FlowCollector
import com.safedk.android.internal.partials.MobileFuseNetworkBridge

/**
 * Loads the resolved video player HTML into the web view; logs an error when no content was returned.
 */
class ResultCollector<T>(
    private val webView: WebView,
    private val webviewBaseUrl: String
) : FlowCollector<T> {
    override fun emit(result: Either<T>) {
        // Any Either that is not a SuccessResult is ignored here, with no load and no log.
        if (result is SuccessResult<*>) {
            // The cast requires the success value to be a String or null; any other type throws
            // ClassCastException.
            val videoPlayerHtmlData = result.value as String?
            if (videoPlayerHtmlData != null) {
                // The HTML is passed as text/html in UTF-8, with webviewBaseUrl as its base.
                MobileFuseNetworkBridge.webviewLoadDataWithBaseURL(
                    webView,
                    webviewBaseUrl,
                    videoPlayerHtmlData,
                    "text/html",
                    "UTF-8",
                    null
                )
            } else {
                // A null success value leaves the web view unchanged and only logs an error.
                webView.logError(
                    "Can't render VideoPlayer, getSpecificAssetContentFlow returned null"
                )
            }
        }
    }
}
