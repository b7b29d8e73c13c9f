package com.prirovik.deco;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part of README's start command: with the SDK's replacement server running, Robolectric
 * creates the manifest's application, this builds the manifest's launcher activity, idles the
 * loopers and prints the log.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @org.junit.BeforeClass
    public static void startServer() throws Exception {
        sdkserver.SdkServer.start();
    }

    @org.junit.AfterClass
    public static void stopServer() {
        sdkserver.SdkServer.stop();
    }

    @Test
    public void start() throws Exception {
        AppProcess.start();
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends android.app.Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(android.app.Activity.class);
        Robolectric.buildActivity(launcher, launch).setup();
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println("VDIWEA".charAt(Math.max(0, Math.min(5, item.type - 2))) + "/" + item.tag + ": " + item.msg + (item.throwable != null ? " " + item.throwable : ""));
        }
    }
}
