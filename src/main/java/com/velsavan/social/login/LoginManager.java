/*
 * Keeps the registered login providers, keyed by platform, and routes login, logout, user-data and
 * activity-result calls to the provider that matches an integer platform code. init must run
 * first. It reads the social module config, or social_config.json when that is null or empty,
 * creates each listed class by reflection, registers it and passes it its config entry. Every
 * lookup converts the code with LoginPlatform.fromInt; when no provider is registered, it logs an
 * error and returns false, null or nothing. Problems found during init are stored in initResult
 * and handed to the module through validateModule.
 */
package com.velsavan.social.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velsavan.core.LogTool;
import com.velsavan.core.ZenModuleValidationResult;
import com.velsavan.core.config.ZenConfigManager;
import com.velsavan.core.modules.SDKModule;
import com.velsavan.core.ui.ZenListProperty;
import com.velsavan.social.SocialConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginManager {
    /**
     * Holds one instance per platform, keyed by the platform the instance itself reports. Null
     * values never enter, because registerLoginInstance rejects null.
     */
    public final HashMap<SocialConstant.LoginPlatform, LoginInstance> instances;
    /**
     * Null until init runs. Afterwards it holds whichever config was loaded, which may still be
     * null or empty if both sources failed.
     */
    public JsonObject config;
    /**
     * Issues accumulate here across init calls and are never cleared, so running init twice can
     * record the same issue twice.
     */
    public final ZenModuleValidationResult initResult;

    public LoginManager() {
        this.instances = new HashMap<>();
        this.initResult = new ZenModuleValidationResult();
    }

    public JsonObject getConfig() {
        return this.config;
    }

    public LoginInstance getLoginInstance(int platform) {
        SocialConstant.LoginPlatform platformEnum = SocialConstant.LoginPlatform.fromInt(platform);
        // Null is never stored, so a null return always means no provider is registered for this
        // code.
        return this.instances.containsKey(platformEnum) ? this.instances.get(platformEnum) : null;
    }

    public boolean isSupport(int platform) {
        SocialConstant.LoginPlatform platformEnum = SocialConstant.LoginPlatform.fromInt(platform);
        boolean support = this.instances.containsKey(platformEnum);
        // Only the supported case is logged; an unregistered platform returns false without a log
        // entry.
        if (support) {
            LogTool.i("tortanix", platformEnum.toString() + " login is supported.");
        }

        return support;
    }

    public boolean isLoggedIn(int platform) {
        LoginInstance instance = this.getLoginInstance(platform);
        // An unregistered platform counts as not logged in, so a false result does not distinguish
        // a missing provider from a logged-out one.
        if (instance == null) {
            LogTool.e("tortanix", "Check isLoggedIn failed because " + SocialConstant.LoginPlatform.fromInt(platform) + " not init.", new Object[0]);
            return false;
        } else {
            boolean islogin = instance.isLoggedIn();
            LogTool.i("tortanix", SocialConstant.LoginPlatform.fromInt(platform) + " logged in : " + islogin);
            return islogin;
        }
    }

    public boolean login(int platform, SocialCallback callback, Activity fromActivity) {
        LoginInstance instance = this.getLoginInstance(platform);
        if (instance == null) {
            LogTool.e("tortanix", "Failed to find login instance with key: %s", new Object[]{SocialConstant.LoginPlatform.fromInt(platform).toString()});
            return false;
        } else {
            // True only means the request was handed to the provider; the outcome is left to the
            // provider and the callback.
            instance.login(callback, fromActivity);
            LogTool.d("tortanix", "LoginManager, login for platform: %d", new Object[]{platform});

            return true;
        }
    }

    public void logout(int platform) {
        LoginInstance instance = this.getLoginInstance(platform);
        // Without a provider the call only logs; nothing is thrown.
        if (instance == null) {
            LogTool.e("tortanix", "logout failed because " + SocialConstant.LoginPlatform.fromInt(platform) + " not init.", new Object[0]);
            return;
        } else {
            instance.logout();
        }
    }

    public String getLoginData(int platform) {
        LoginInstance instance = this.getLoginInstance(platform);
        if (instance == null) {
            LogTool.e("tortanix", "getLoginData failed because " + SocialConstant.LoginPlatform.fromInt(platform) + " not init.", new Object[0]);
            return null;
        } else {
            String data = instance.getLoginData();
            return data;
        }
    }

    public void getUserInfo(int platform, SocialCallback callback) {
        LoginInstance instance = this.getLoginInstance(platform);
        // The three guards run in this order and each one only logs. On any failure the callback
        // is never invoked, so the caller gets no signal.
        if (instance == null) {
            LogTool.e("tortanix", "getUserInfo failed because " + SocialConstant.LoginPlatform.fromInt(platform) + " not init.", new Object[0]);
        } else if (callback == null) {
            LogTool.e("tortanix", "getUserInfo failed because callback is empty.", new Object[0]);
        } else if (instance.getSns() == null) {
            LogTool.e("tortanix", "getUserInfo failed because platform not support.", new Object[0]);

        } else {
            instance.getSns().getUserInfo(callback);
        }
    }

    public void getFriendsInfo(int platform, SocialCallback callback) {
        LoginInstance instance = this.getLoginInstance(platform);
        // Uses the same guards as getUserInfo. A missing provider, a null callback or a null
        // getSns result ends the call with only a log entry.
        if (instance == null) {
            LogTool.e("tortanix", "getFriendsInfo failed because " + SocialConstant.LoginPlatform.fromInt(platform) + " not init.", new Object[0]);
        } else if (callback == null) {
            LogTool.e("tortanix", "getFriendsInfo failed because callback is empty.", new Object[0]);
        } else if (instance.getSns() == null) {
            LogTool.e("tortanix", "getFriendsInfo failed because platform not support.", new Object[0]);

        } else {
            instance.getSns().getFriendsInfo(callback);
        }
    }

    public String getUserId(int platform) {
        LoginInstance instance = this.getLoginInstance(platform);
        if (instance == null) {
            LogTool.e("tortanix", "getUserId failed because " + SocialConstant.LoginPlatform.fromInt(platform) + " not init.", new Object[0]);
            return null;
        } else {
            return instance.getUserId();
        }
    }

    public final boolean registerLoginInstance(LoginInstance loginInstance) {
        if (loginInstance == null) {
            LogTool.e("tortanix", "LoginManager.registerLoginInstance failed, invalid loginInstance passed in.", new Object[0]);
            return false;
        } else if (this.instances.containsKey(loginInstance.getPlatform())) {
            LogTool.w("tortanix", "duplicate register login instance: %s", new Object[]{loginInstance.getPlatform().toString()});
            return true;
        } else {
            this.instances.put(loginInstance.getPlatform(), loginInstance);
            LogTool.i("tortanix", "login instance %s registered.", new Object[]{loginInstance.getPlatform().toString()});
            return true;
        }
    }

    public List<ZenListProperty> getDebugItems() {
        List<ZenListProperty> ret = new ArrayList<>();
        // Adds one row per registered provider, in HashMap order, which is not fixed. The
        // isLoggedIn text is captured when the list is built and does not refresh.
        for (Map.Entry<SocialConstant.LoginPlatform, LoginInstance> entry : instances.entrySet()) {
            ret.add(new ZenListProperty(
                    entry.getKey().toString(),
                    "isLoggedIn: " + entry.getValue().isLoggedIn(),
                    "Open",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The clicked view's context is cast to Activity, so the list must be
                            // shown within an Activity or the click throws ClassCastException.
                            entry.getValue().showDebugView((Activity)view.getContext());
                        }
                    }
            ));
        }
        return ret;
    }

    public void init(Context context) {
        try {
            // The config manager's config wins; the file is read only when that config is null or
            // has no members.
            config = ZenConfigManager.getInstance().getConfig(SDKModule.ModuleType.ZENSocial);
            if (config == null || config.size() == 0) {
                LogTool.e("tortanix", "Load login config from social_config.json file.", new Object[0]);
                config = ZenConfigManager.loadConfigFromFile("social_config.json");
            }

            if (config != null && config.size() != 0) {
                // Expects login_config.platforms to be an array of objects, each with an int type
                // and a class name. A missing login_config or platforms key throws, is caught
                // below, and leaves no providers registered.
                JsonObject loginConfig = config.get("login_config").getAsJsonObject();
                JsonArray platforms = loginConfig.get("platforms").getAsJsonArray();
                for (int i = 0; i < platforms.size(); ++i) {
                    JsonObject cfg = platforms.get(i).getAsJsonObject();
                    SocialConstant.LoginPlatform platform = SocialConstant.LoginPlatform.fromInt(cfg.get("type").getAsInt());
                    // Entries whose type maps to Unkonwn are recorded as issues and skipped, and
                    // no class is loaded for them.
                    if (platform == SocialConstant.LoginPlatform.Unkonwn) {
                        LogTool.e("tortanix", "Unkonwn login platform: %s", new Object[]{cfg.toString()});
                        initResult.addIssue(
                                String.format("loginManager unknown platform: %d", platform.getValue()),
                                "Unknown login platform: " + cfg.toString()
                        );
                        continue;
                    }

                    if (cfg.has("class") && cfg.get("class").isJsonPrimitive()) {
                        String className = cfg.get("class").getAsString();
                        // Reflection needs an accessible no-argument constructor. A missing class,
                        // a failed construction, or a class that is not a LoginInstance throws and
                        // ends the whole loop. Later entries are then skipped, while earlier
                        // registrations stay in place.
                        LoginInstance loginInstance = (LoginInstance) Class.forName(className).newInstance();
                        if (!registerLoginInstance(loginInstance)) {
                            initResult.addIssue(
                                    "Failed to register login instance for class: " + className,
                                    "register LoginInstance failed."
                            );
                            continue;
                        }

                        // Registration keys by the instance's own getPlatform, but this lookup
                        // uses the config's type, so init is called only when some instance is
                        // registered under that type.
                        if (this.instances.get(platform) != null) {
                            this.instances.get(platform).init(context, cfg);
                            LogTool.i("tortanix", "init login instance for platform: %s", new Object[]{platform.toString()});
                        }
                        continue;
                    }

                    // Reached when class is absent or is not a primitive, for example an object or
                    // an array.
                    LogTool.e("tortanix", "Invalid login config, expecting .class field in: " + cfg.toString(), new Object[0]);
                    initResult.addIssue(
                            String.format("platform: %d missing .class field in config", platform.getValue()),
                            "Invalid login config, expecting .class field in: " + cfg.toString()
                    );
                }

                LogTool.i("tortanix", "LoginManager init finished.");
                return;
            }

            // Reached when neither source gave a non-empty config; the problem is recorded as an
            // issue rather than thrown.
            LogTool.e("tortanix", "LoginManager init failed : login config is empty.", new Object[0]);
            initResult.addIssue("LoginManager init Exception", "login config is empty.");
        } catch (Exception e) {
            // The issue detail is the exception's localized message, which may be null.
            LogTool.e("tortanix", "LoginManager init failed : " + e.getLocalizedMessage(), new Object[0]);
            initResult.addIssue("LoginManager init failed", e.getLocalizedMessage());
        }
    }

    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        for (Map.Entry<SocialConstant.LoginPlatform, LoginInstance> entry : instances.entrySet()) {
            // Every provider receives every result; filtering by requestCode is left to each
            // provider.
            entry.getValue().onActivityResult(requestCode, responseCode, intent);
        }
    }

    public void showDebugView(Activity fromActivity) {
    }

    public void validateModule(ZenModuleValidationResult res) {
        if (initResult == null) {
            res.addIssue("no initResult exist.", "LoginManager is not initialized properly.");
        } else {
            // Copies the issues gathered by init into the module-wide result. If init never ran,
            // initResult holds no issues.
            res.mergeResult(initResult);
        }
    }
}
