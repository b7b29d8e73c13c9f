/*
 * Keeps one module per ModuleType in a static EnumMap, created by reflection on demand. Subclasses
 * get defaults: no-op hooks, no dependencies, a ready state and an empty validation result.
 */
package com.velsavan.core.modules;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.velsavan.core.ZenModuleValidationResult;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * An SDK module: one instance per module type, created on first use and driven by ZenApp through
 * the lifecycle hooks below.
 */
public abstract class SDKModule {

    /**
     * Each type names its section in the SDK config and the class that implements it.
     */
    public enum ModuleType {
        ZENTracking("tracking", "com.velsavan.tracking.manager.TKManager"),
        ZENAd("ad", "com.velsavan.ad.AdManager"),
        ZENSocial("social", "com.velsavan.social.SocialManager");

        /**
         * The name of this type's section in the SDK config, read through getModuleKey.
         */
        public final String key;
        /**
         * Loaded by name in ZenApp.createModules, where a type whose class is absent from the
         * build is skipped.
         */
        public final String className;

        ModuleType(String key, String className) {
            this.key = key;
            this.className = className;
        }
    }

    private static final Map<ModuleType, SDKModule> modules = new EnumMap<>(ModuleType.class);

    public static <T extends SDKModule> T getOrCreateModuleByType(ModuleType type, Class<T> moduleClass) {
        // Locked on the map, so two callers cannot create two instances of one type.
        synchronized (modules) {
            SDKModule module = modules.get(type);
            if (module == null) {
                try {
                    // Needs a public no-argument constructor; otherwise this throws
                    // IllegalStateException wrapping the cause.
                    module = moduleClass.newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create module " + moduleClass.getName(), e);
                }
                modules.put(type, module);
            }
            // Asking for a type with a class that the stored module is not an instance of throws
            // ClassCastException.
            return moduleClass.cast(module);
        }
    }

    public static String getModuleKey(ModuleType type) {
        return type.key;
    }

    public abstract String getModuleVersion();

    public abstract ModuleType getModuleType();

    public boolean isReady() {
        return true;
    }

    public List<Class<? extends SDKModule>> getDependencies() {
        // A new empty list on each call; ZenApp places a module after the modules of the classes
        // listed here.
        return new ArrayList<>();
    }

    public void initOnApplicationCreated(Application application) {
    }

    public void initOnActivityCreated(Activity activity) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void showDebugView(Activity activity) {
    }

    public ZenModuleValidationResult validateModule() {
        return new ZenModuleValidationResult();
    }
}
