/*
 * Shows the page named by the intent's "url" extra in a WebView with JavaScript on and caching
 * off, and closes with RESULT_OK when back is pressed.
 */
package com.tortanix.core;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class SimpleWebViewActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.unity3d.player.R.layout.simple_web_view);

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        // Without a url, the inflated layout stays on screen but no page loads.
        if (url == null) {
            return;
        }

        WebView webView = findViewById(com.unity3d.player.R.id.x_web_view);
        webView.setBackgroundColor(Color.WHITE);
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        // Wide viewport together with overview mode zooms the page out to fit the screen width.
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        // 不使用缓存：
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode) {
            // Back always closes the activity rather than stepping back through the WebView's page
            // history.
            case KeyEvent.KEYCODE_BACK:
                setResult(RESULT_OK, null);
                finish();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
