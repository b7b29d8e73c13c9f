/*
 * A process-wide singleton holding one JavaScript-enabled WebView built on the application
 * context. cache points it at a URL and clears the loaded flag, and the client sets the flag when
 * the page that finishes matches the last cached URL. load reuses the WebView when the URL
 * matches, otherwise it starts a fresh load. It then moves the WebView out of any earlier parent
 * into the given container. release only detaches it, so the loaded page stays for the next load.
 */
package com.velsavan.crosspromote.web;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Loads the cross-promote page ahead of time in a WebView of its own, then lends that WebView to
 * the screen that shows it. It holds the application context only.
 */
public class CrossPromoteWebLoader {
    private static CrossPromoteWebLoader instance;

    private final Context context;
    private WebView webView;
    private String cachedUrl;
    private boolean loaded;

    private CrossPromoteWebLoader(Context context) {
        this.context = context;
    }

    public static synchronized CrossPromoteWebLoader getInstance(Context context) {
        if (instance == null) {
            instance = new CrossPromoteWebLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Starts loading the page; call it on the main thread.
     */
    public void cache(String url) {
        if (webView == null) {
            webView = new WebView(context);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String finishedUrl) {
                    // When the finished URL differs from the one last cached, for example because
                    // cache was called again for another URL, loaded stays false.
                    loaded = cachedUrl != null && cachedUrl.equals(finishedUrl);
                }
            });
        }
        cachedUrl = url;
        loaded = false;
        webView.loadUrl(url);
    }

    public boolean isLoaded(String url) {
        return loaded && url != null && url.equals(cachedUrl);
    }

    public void load(String url, ViewGroup container) {
        if (webView == null || !url.equals(cachedUrl)) {
            cache(url);
        }
        // A View can have only one parent, so it is detached from its previous container first;
        // otherwise addView would throw.
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        container.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void release(ViewGroup container) {
        if (webView != null && container != null) {
            container.removeView(webView);
        }
    }
}
