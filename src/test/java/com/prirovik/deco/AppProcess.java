package com.prirovik.deco;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.startup.InitializationProvider;

import com.velsavan.core.modules.SDKModule;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part around tests: Robolectric starts the app anew for each test in the same JVM, as
 * a new process would, so the process-wide state of the last test (the SDK thread's pending tasks,
 * the module registry, the event bus, the ad config manager's parsed config and once-per-launch
 * request, the game's activity, the login token and the file provider's roots) is dropped.
 */
public final class AppProcess {
    private AppProcess() {}

    /**
     * What Android does at process start and Robolectric leaves out: create the manifest's content
     * providers (androidx.startup's, which starts the process lifecycle).
     */
    public static void start() {
        Robolectric.setupContentProvider(InitializationProvider.class, "com.prirovik.deco.androidx-startup");
    }

    /**
     * A later launch of the same install: the process ends, then Android starts the manifest's
     * application (here the same object, so the last process's activity callbacks are dropped
     * from it), its content provider and the launcher activity. The SDK thread takes up the work
     * queued meanwhile once the launcher exists, so its tasks run in the same order on every run.
     */
    public static ZGameActivity restart() throws Exception {
        end();
        android.app.Application application = org.robolectric.RuntimeEnvironment.getApplication();
        Field callbacks = android.app.Application.class.getDeclaredField("mActivityLifecycleCallbacks");
        callbacks.setAccessible(true);
        ((java.util.List<?>) callbacks.get(application)).clear();
        java.util.concurrent.CountDownLatch launched = new java.util.concurrent.CountDownLatch(1);
        com.velsavan.core.ZenApp.INSTANCE.getSDKHandler().post(() -> {
            try {
                launched.await(10, java.util.concurrent.TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        application.onCreate();
        start();
        ZGameActivity activity = Robolectric.buildActivity(ZGameActivity.class).setup().get();
        launched.countDown();
        return activity;
    }

    public static void end() throws Exception {
        // The SDK's threads outlive the test: the last app's running work ends, and the reset runs
        // on the SDK thread, so none of its tasks sees half of it; its pending tasks (timers,
        // retries) go.
        waitForExecutor();
        Exception[] failure = new Exception[1];
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        com.velsavan.core.ZenApp.INSTANCE.getSDKHandler().postAtFrontOfQueue(() -> {
            try {
                reset();
            } catch (Exception e) {
                failure[0] = e;
            }
            done.countDown();
        });
        done.await(10, java.util.concurrent.TimeUnit.SECONDS);
        if (failure[0] != null) {
            throw failure[0];
        }
        waitForExecutor();
    }

    private static void waitForExecutor() throws InterruptedException {
        java.util.concurrent.ThreadPoolExecutor executor =
                (java.util.concurrent.ThreadPoolExecutor) com.velsavan.core.ZenApp.INSTANCE.getExecutorService();
        long until = System.currentTimeMillis() + 5000;
        while ((executor.getActiveCount() > 0 || !executor.getQueue().isEmpty()) && System.currentTimeMillis() < until) {
            Thread.sleep(10);
        }
    }

    private static void reset() throws Exception {
        android.os.MessageQueue queue = Looper.myQueue();
        Field messages = android.os.MessageQueue.class.getDeclaredField("mMessages");
        messages.setAccessible(true);
        synchronized (queue) {
            messages.set(queue, null);
        }
        Field modules = SDKModule.class.getDeclaredField("modules");
        modules.setAccessible(true);
        synchronized (modules.get(null)) {
            ((Map<?, ?>) modules.get(null)).clear();
        }
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // The ad config manager is a process-wide object: a new process has a new one.
        com.velsavan.ad.manager.AdConfigManager fresh = new com.velsavan.ad.manager.AdConfigManager();
        for (Field field : com.velsavan.ad.manager.AdConfigManager.class.getFields()) {
            if (!java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                field.set(com.velsavan.ad.manager.AdConfigManager.getInstance(), field.get(fresh));
            }
        }
        com.velsavan.social.wrapper.UnityWrapper.activity = null;
        com.facebook.AccessToken.setCurrentAccessToken(null);
        Field fileProviderRoots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        fileProviderRoots.setAccessible(true);
        ((Map<?, ?>) fileProviderRoots.get(null)).clear();
    }

    /**
     * How many of the test's log lines under the tag contain the text.
     */
    public static int logged(String tag, String text) {
        int n = 0;
        for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogsForTag(tag)) {
            n += item.msg.contains(text) ? 1 : 0;
        }
        return n;
    }

    /**
     * Lets the main looper's clock run, in steps, until the condition holds (at most 10 s).
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}
