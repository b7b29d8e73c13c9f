/*
 * Hosts the Unity game as the launcher activity and ties the app's services to its lifecycle.
 * onCreate replaces the default Unity player and hands the activity to ZenApp. It also starts an
 * ANR watchdog that records main-thread stalls in Crashlytics and installs the crash recorder, and
 * onDestroy stops that watchdog. Permission results and activity results are passed to the
 * gallery, permission and ZenApp handlers. Each new intent records any view deeplink in MyUtils
 * before being queued for Firebase messaging.
 */
package com.prirovik.deco;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.MessageForwardingService;
import com.unity3d.player.UnityPlayerActivity;
import com.velsavan.core.ZenApp;
import com.tortanix.core.CrashManager;
import com.tortanix.core.MyUtils;
import com.tortanix.core.NativeGallery;
import com.tortanix.core.PermissionUtil;

public class ZGameActivity extends UnityPlayerActivity {

    private ANRWatchDog watchDog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Destroy the already-created default UnityPlayer instance before
        // calling super.onCreate() to create a new one.
        if (mUnityPlayer != null)
        {
            mUnityPlayer.quit();
            mUnityPlayer = null;
        }

        super.onCreate(savedInstanceState);

        ZenApp.INSTANCE.initOnMainActivityCreated(this);
        watchDog = new ANRWatchDog();
        // Only stalls of the main thread are reported; stalls on other threads are not passed to
        // the listener.
        watchDog.setReportMainThreadOnly();
        watchDog.setIgnoreDebugger(true);
        watchDog.setANRListener(new ANRWatchDog.ANRListener() {
            @Override
            public void onAppNotResponding(ANRError error) {
                // 发生了卡顿
                FirebaseCrashlytics.getInstance().recordException(error);
            }
        });
        watchDog.start();
        // Uses the application context so the crash recorder is not bound to this activity; each
        // onCreate calls Init again.
        CrashManager.getInstance().Init(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        // Each creation starts its own watchdog; it ends with its activity.
        watchDog.interrupt();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // NativeGallery
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        NativeGallery.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ZenApp sees the result before the Unity player does, and the codes are logged
        // afterwards.
        ZenApp.INSTANCE.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("ZSA.onActivityResult","requestCode: " + requestCode + ", resultCode: " + resultCode);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ZenApp.INSTANCE.onNewIntent(this, intent);
        String action = intent.getAction();
        // Only ACTION_VIEW intents change the stored deeplink, and one without data resets it to
        // an empty string. Intents with any other action leave the previous value in place.
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri data = intent.getData();
            if (data != null) {
                Log.d("ZGameActivity", "DEEPLINK: " + data.toString());
                MyUtils.setDeeplink(data.toString());
            }else{
                Log.d("ZGameActivity", "DEEPLINK: null");
                MyUtils.setDeeplink("");
            }
        }
        // Every new intent, deeplink or not, is copied with its extras and data into a
        // RECEIVE-action intent and queued for Firebase's MessageForwardingService.
        Intent forwardingIntent = new Intent(this, MessageForwardingService.class);
        forwardingIntent.setAction("com.google.android.c2dm.intent.RECEIVE");
        forwardingIntent.putExtras(intent);
        forwardingIntent.setData(intent.getData());
        MessageForwardingService.enqueueWork(this, forwardingIntent);
    }
}
