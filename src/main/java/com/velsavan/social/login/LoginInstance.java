package com.velsavan.social.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.navigation.Navigation;

import com.google.gson.JsonObject;
import com.velsavan.core.ui.ZenListProperty;
import com.velsavan.social.R;
import com.velsavan.social.SocialConstant;

import java.util.List;

/**
 * One login platform, created from its social_config.json entry (so it has a public no-arg
 * constructor).
 */
public interface LoginInstance {
    void init(Context context, JsonObject config);

    SocialConstant.LoginPlatform getPlatform();

    boolean isLoggedIn();

    void login(SocialCallback callback, Activity activity);

    void logout();

    String getLoginData();

    SnsBase getSns();

    String getUserId();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    List<ZenListProperty> getDebugProperties();

    /**
     * Opens the instance's debug rows in the social debug screen's login detail page.
     */
    default void showDebugView(Activity activity) {
        Bundle arguments = new Bundle();
        arguments.putInt("platform", getPlatform().getValue());
        Navigation.findNavController(activity, R.id.nav_host_fragment)
                .navigate(R.id.action_fragment_login_to_fragment_login_detail, arguments);
    }
}
