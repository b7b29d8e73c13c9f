/*
 * Acts as the social module's entry point. It owns one login manager and one share manager, starts
 * both once an activity is created, forwards activity results to both, and combines their
 * validation issues into a single result. getInstance obtains the module object through the base
 * class by module type, so callers go through it rather than constructing their own.
 */
package com.velsavan.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import com.safedk.android.utils.Logger;
import com.velsavan.core.ZenApp;
import com.velsavan.core.ZenModuleValidationResult;
import com.velsavan.core.modules.SDKModule;
import com.velsavan.social.login.LoginManager;
import com.velsavan.social.share.ShareManager;
import com.velsavan.social.ui.SocialDebugActivity;
import com.velsavan.tracking.manager.TKManager;

import java.util.ArrayList;
import java.util.List;

public class SocialManager extends SDKModule {
    public final LoginManager loginManager = new LoginManager();
    public final ShareManager shareManager = new ShareManager();
    public final Handler handler = ZenApp.INSTANCE.getSDKHandler();

    public static SocialManager getInstance() {
        // The base class resolves the instance by the ZENSocial type, the same type getModuleType
        // reports.
        SocialManager instance = SDKModule.getOrCreateModuleByType(SDKModule.ModuleType.ZENSocial, SocialManager.class);
        return instance;
    }

    public LoginManager getLoginManager() {
        return loginManager;
    }

    public ShareManager getShareManager() {
        return shareManager;
    }

    @Override
    public ModuleType getModuleType() {
        return ModuleType.ZENSocial;
    }

    @Override
    public String getModuleVersion() {
        return ZenApp.getSdkVersion();
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public List<Class<? extends SDKModule>> getDependencies() {
        // A new list is built on each call and holds only the tracking manager class.
        List<Class<? extends SDKModule>> dependencies = new ArrayList<>();
        dependencies.add(TKManager.class);
        return dependencies;
    }

    @Override
    public void initOnActivityCreated(final Activity activity) {
        super.initOnActivityCreated(activity);

        // Both managers are initialized later, on the SDK handler, rather than inside this
        // callback. When this method returns they may not be populated yet, so calls made right
        // afterward can find no login instances.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                loginManager.init(activity);
                shareManager.init(activity);
            }
        });
    }

    @Override
    public void showDebugView(Activity activity) {
        Intent moduleIntent = new Intent(activity, SocialDebugActivity.class);
        safedk_Activity_startActivity(activity, moduleIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Login instances see each result before share instances do.
        if (loginManager != null) {
            loginManager.onActivityResult(requestCode, resultCode, data);
        }

        if (shareManager != null) {
            shareManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public ZenModuleValidationResult validateModule() {
        // A fresh result is built on each call, with login issues added first and share issues
        // after.
        ZenModuleValidationResult res = new ZenModuleValidationResult();
        loginManager.validateModule(res);
        shareManager.validateModule(res);
        return res;
    }

    public boolean isProduction() {
        return ZenApp.INSTANCE.isProduction();
    }

    public SharedPreferences getSocialPreferences() {
        // Every call reopens the same private preferences file by name, so values written through
        // one returned object are visible through later ones.
        return ZenApp.INSTANCE.getApplication().getSharedPreferences("zsocial_local_setting", Context.MODE_PRIVATE);
    }

    public static void safedk_Activity_startActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        // A null intent is dropped after logging instead of being passed to startActivity.
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

}
