/*
 * Connects the app's social login layer to the Facebook SDK and reports every outcome to callers
 * as a JSON string, either {"data": ...} or {"error": message}. init reads the config, creates the
 * CallbackManager, asks the SDK for a stored session and registers this object as the login result
 * receiver, so init must run before login, the queries or onActivityResult. login remembers the
 * caller's callback and starts the SDK flow on the UI thread. The result comes back only when the
 * host forwards activity results here, reaching onSuccess, onCancel or onError. A preference flag
 * plus an unexpired token decide isLoggedIn, which gates the user and friends queries.
 */
package com.velsavan.social.global.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.LoginStatusCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.velsavan.core.LogTool;
import com.velsavan.core.ZenApp;
import com.velsavan.core.network.ZenHTTP;
import com.velsavan.core.ui.ZenCallable;
import com.velsavan.core.ui.ZenListProperty;
import com.velsavan.social.SocialConstant;
import com.velsavan.social.SocialManager;
import com.velsavan.social.login.LoginEvents;
import com.velsavan.social.login.LoginInstance;
import com.velsavan.social.login.SnsBase;
import com.velsavan.social.login.SocialCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class LoginFacebook implements LoginInstance, SnsBase, FacebookCallback<LoginResult> {

    /**
     * Routes activity results passed to onActivityResult into this object's FacebookCallback
     * methods, as wired up in init.
     */
    public CallbackManager callbackManager;

    /**
     * Callback from the most recent login call; onSuccess, onCancel and onError report to it, and
     * each later login replaces it.
     */
    public SocialCallback loginCallback;

    public Context context;

    /**
     * Platform config; init calls has on it, so it must not be null there. A readPermissions array
     * in it overrides the default login permissions.
     */
    public JsonObject config;
    /**
     * Decides whether getFriendsInfo tries the server-side friends endpoint before the Graph API;
     * true unless the config says otherwise, and the debug toggle changes it for this run only.
     */
    public boolean apiEnhanceEnabled;

    public LoginFacebook() {
    }

    @Override
    public void init(Context context, JsonObject config) {
        this.context = context;
        this.config = config;
        // Created before registerCallback below so the login callback has a manager to attach to.
        callbackManager = CallbackManager.Factory.create();

        // A missing key means enabled; a present key is read with getAsBoolean, so
        // "apiEnhanceEnabled": false turns the enhanced friends path off.
        if (this.config.has("apiEnhanceEnabled")) {
            apiEnhanceEnabled = this.config.get("apiEnhanceEnabled").getAsBoolean();
        } else {
            apiEnhanceEnabled = true;
        }

        // Asks the SDK to restore an existing session; only success posts LoginStatusChanged so
        // listeners can refresh, while failure and error are just logged.
        LoginManager.getInstance().retrieveLoginStatus(context, new LoginStatusCallback() {
            @Override
            public void onCompleted(AccessToken accessToken) {
                LogTool.i("ZSOCIAL:", "retrieveLoginStatus succeed. accessToken should be valid: userId: %s", AccessToken.getCurrentAccessToken().getUserId());
                EventBus.getDefault().post(new LoginEvents.LoginStatusChanged(LoginFacebook.this));

            }

            @Override
            public void onFailure() {
                // No access token could be retrieved for the user
                LogTool.i("ZSOCIAL:", "retrieveLoginStatus failed for no accessToken exists.");
            }

            @Override
            public void onError(Exception exception) {
                // An error occurred
                LogTool.e("ZSOCIAL:", "retrieveLoginStatus failed with error: %s", exception.getLocalizedMessage());
            }
        });
        // From here on, login results delivered through onActivityResult land in onSuccess,
        // onCancel or onError of this instance.
        LoginManager.getInstance().registerCallback(callbackManager, this);

        LogTool.i("ZSOCIAL:", "LoginFacebook init finished (registered self as callback receiver).");
    }

    @Override
    public List<ZenListProperty> getDebugProperties() {
        List<ZenListProperty> ret = new ArrayList<>();
        ret.add(new ZenListProperty("Platform", getPlatform().toString()));
        ret.add(new ZenListProperty("isLoggedIn",
                String.valueOf(isLoggedIn()),
                isLoggedIn()?"Logout":"Login",
                new ZenCallable<View, Activity>() {
            @Override
            public Object call(View view, Activity activity) throws Exception {
                // Login/Logout
                if (isLoggedIn()) {
                    // Logout finishes before returning, so the status event can be posted right
                    // away; on the login branch the event waits for the login callback instead.
                    logout();
                    EventBus.getDefault().post(new LoginEvents.LoginStatusChanged(LoginFacebook.this));
                } else {
                    login(new SocialCallback() {
                        @Override
                        public void onOperationFinished(boolean isSuccess, String retJson) {
                            LogTool.i("ZSOCIAL:", "get login result: %s, retJson: %s", String.valueOf(isSuccess), retJson);
                            EventBus.getDefault().post(new LoginEvents.LoginStatusChanged(LoginFacebook.this));
                        }
                    }, activity);
                }
                return null;
            }
        }));

        ret.add(new ZenListProperty("apiEnhanceEnabled", String.valueOf(apiEnhanceEnabled), apiEnhanceEnabled
                ,
                new ZenCallable<View, Boolean>() {

                    @Override
                    public Object call(View view, Boolean isChecked) throws Exception {
                        // Only the in-memory field changes; the toast tells testers how to make
                        // the setting persist through the config.
                        apiEnhanceEnabled = isChecked;
                        LogTool.i("ZSOCIAL:", "apiEnhanceEnabled is set to: " + apiEnhanceEnabled);
                        Toast.makeText(context, "(Only for TEST)\nEnable:\n add \"apiEnhanceEnabled\": true to 'facebook' in login_config.\nDisable:\n add \"apiEnhanceEnabled\": false to 'facebook' in login_config.\n (social_config.json)\nOnly affect getFriendsInfo" , Toast.LENGTH_LONG).show();
                        return null;
                    }
                }));

        ret.add(new ZenListProperty("userId", getUserId()));
        ret.add(new ZenListProperty("getUserInfo", "get user info", new ZenCallable<View, Activity>() {
            @Override
            public Object call(View view, Activity activity) throws Exception {
                getUserInfo(new SocialCallback() {
                    @Override
                    public void onOperationFinished(boolean isSuccess, String retJson) {
                        LogTool.i("ZSOCIAL:", "get user info result: %s, retJson: %s", String.valueOf(isSuccess),retJson);
                        // showResultDialog moves to the UI thread itself, so this callback may
                        // arrive on any thread.
                        showResultDialog(isSuccess, retJson, activity);
                    }
                });
                return null;
            }
        }));
        ret.add(new ZenListProperty("getFriendsInfo", "get friends info", new ZenCallable<View, Activity>() {
            @Override
            public Object call(View view, Activity activity) throws Exception {
                getFriendsInfo(new SocialCallback() {
                    @Override
                    public void onOperationFinished(boolean isSuccess, String retJson) {
                        LogTool.i("ZSOCIAL:", "get friends info result: %s, retJson: %s", String.valueOf(isSuccess),retJson);
                        showResultDialog(isSuccess, retJson, activity);
                    }
                });
                return null;
            }
        }));
        return ret;
    }

    @Override
    public SnsBase getSns() {
        return this;
    }

    @Override
    public SocialConstant.LoginPlatform getPlatform() {
        return SocialConstant.LoginPlatform.Facebook;
    }

    @Override
    public String getUserId() {
        // Null when the SDK holds no current token, for example before any login or after logout.
        return AccessToken.getCurrentAccessToken() != null ? AccessToken.getCurrentAccessToken().getUserId() : null;
    }

    @Override
    public void getUserInfo(final SocialCallback listener) {
        // Fails without any network call; a null listener is accepted everywhere and simply
        // receives nothing.
        if (!isLoggedIn()) {
            if (listener != null) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("error", "Facebook Not Login");
                listener.onOperationFinished(false, jsonObject.toString());
            }
            return;
        }

        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,picture.type(large)");

        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me", parameters, HttpMethod.GET, new GraphRequest.Callback() {
            public void onCompleted(GraphResponse response) {
                LogTool.i("ZSOCIAL:", "UserInfo: " + response.toString());
                if (response.getError() != null) {
                    LogTool.e("ZSOCIAL:", "FB get user info failed: %s", response.getError().getErrorMessage());
                    if (listener != null) {
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("error", response.getError().getErrorMessage());
                        listener.onOperationFinished(false, jsonObject.toString());
                    }
                } else {
                    try {
                        JSONObject responseJson = response.getJSONObject();
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("id", responseJson.optString("id"));
                        jsonObject.addProperty("name", responseJson.optString("name"));
                        jsonObject.addProperty("email", responseJson.optString("email"));
                        if (responseJson.opt("picture") != null)
                            if (responseJson.optJSONObject("picture").optJSONObject("data") != null)
                                jsonObject.addProperty("picture", responseJson.optJSONObject("picture").optJSONObject("data").optString("url"));

                        JsonObject retWithData = new JsonObject();
                        retWithData.add("data", jsonObject);

                        LogTool.i("ZSOCIAL:", "FB get getUserInfo user info success: %s", retWithData.toString());
                        if (listener != null)
                            listener.onOperationFinished(true, retWithData.toString());
                    } catch (Exception e) {
                        if (listener != null) {
                            JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("error", "Parse response error : " + e.getLocalizedMessage());
                            listener.onOperationFinished(false, jsonObject.toString());
                        }
                    }
                }
            }
        });
        // The request runs in the background, so the listener is called from the Graph callback
        // after this method has returned.
        request.executeAsync();
    }

    // Friends list from the enhanced server API when enabled, falling back to the Graph API.
    @Override
    public void getFriendsInfo(final SocialCallback listener) {
        // Same not-logged-in reply as getUserInfo.
        if (!isLoggedIn()) {
            if (listener != null) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("error", "Facebook Not Login");
                listener.onOperationFinished(false, jsonObject.toString());
            }
            return;
        }

        // The enhanced path works off the UI thread: a task on the shared executor waits for
        // requestEnhancedFriends, reshapes each friend to id, name, email and picture url, and
        // calls the listener from that executor thread.
        if (apiEnhanceEnabled) {
            ZenApp.INSTANCE.getExecutorService().submit(new Runnable() {
                @Override
                public void run() {
                    Future<JsonObject> future = requestEnhancedFriends();
                    try {
                        // A 10-second timeout, an interrupted wait or any failure below throws
                        // into the catch, which falls back to the Graph API. An empty object from
                        // requestEnhancedFriends has no data member, so get returns null and
                        // getAsJsonArray throws, reaching the same fallback.
                        JsonObject retWithData1 = future.get(10, TimeUnit.SECONDS);
                        JsonObject retWithData = new JsonObject();
                        JsonArray DataJsonArray = new JsonArray();
                        JsonArray jsonArray = retWithData1.get("data").getAsJsonArray();
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JsonObject jsonObject = new JsonObject();
                            JsonObject friendJson = jsonArray.get(i).getAsJsonObject();
                            // Gson stores a missing member passed to add as JSON null; the
                            // enhanced request does not ask for email, so unless the server
                            // supplies it, email ends up null.
                            jsonObject.add("id", friendJson.get("id"));
                            jsonObject.add("name", friendJson.get("name"));
                            jsonObject.add("email", friendJson.get("email"));

                            // Each level is checked before descending, so a friend without
                            // picture.data.url just lacks the picture key instead of throwing and
                            // sending the whole list to the fallback.
                            if (friendJson.has("picture")
                                    && friendJson.get("picture").isJsonObject()
                                    && friendJson.get("picture").getAsJsonObject().has("data")
                                    && friendJson.get("picture").getAsJsonObject().get("data").isJsonObject()
                                    && friendJson.get("picture").getAsJsonObject().get("data").getAsJsonObject().has("url")
                            ) {
                                jsonObject.add("picture", friendJson.get("picture").getAsJsonObject().get("data").getAsJsonObject().get("url"));
                            }

                            DataJsonArray.add(jsonObject);
                        }
                        retWithData.add("data", DataJsonArray);

                        LogTool.i("ZSOCIAL:", "FB get friends info (by enhanced server api) success: %s", retWithData.toString());
                        if (listener!=null)
                            listener.onOperationFinished(true, retWithData.toString());
                    } catch (Exception e) {
                        LogTool.e(e.getMessage());
                        LogTool.i("ZSOCIAL:", "FB get friends info (by enhanced server api) failed, fallback to FB API.");
                        // The Graph request starts from the executor thread, so a failed enhanced
                        // call still produces a Graph-based answer for the same listener.
                        fetchFriendsGraph(listener);
                    }
                }
            });
        } else {
            fetchFriendsGraph(listener);
        }
    }

    @Override
    public boolean isLoggedIn() {
        // Both must hold: the preference flag, set in onSuccess and cleared by logout, and an
        // unexpired SDK token. A token restored by the SDK without the flag still reads as logged
        // out.
        boolean localFlag = SocialManager.getInstance().getSocialPreferences().getBoolean("zsocial_logged_in_" + String.valueOf(getPlatform()), false);
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return localFlag && (accessToken != null && !accessToken.isExpired());
    }

    @Override
    public void login(final SocialCallback callback, final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Please check the result callback
                loginCallback = callback;
                // A readPermissions array from the config replaces this default entirely rather
                // than adding to it, so ["email"] alone would drop public_profile.
                List<String> permissions = Arrays.asList("public_profile");
                if (config != null && config.getAsJsonArray("readPermissions") != null) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<String>>(){}.getType();
                    permissions = gson.fromJson(config.getAsJsonArray("readPermissions"), type);
                }

                LogTool.d("ZSOCIAL:", "Facebook login with permissions : " + permissions + ", callback :" + loginCallback);

                // The result arrives through onActivityResult and the FacebookCallback methods
                LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
            }
        });
    }

    @Override
    public void logout() {
        // Clears both halves of the isLoggedIn check; commit writes synchronously, so an
        // isLoggedIn call right after already reads false.
        LoginManager.getInstance().logOut();
        SocialManager.getInstance().getSocialPreferences().edit().putBoolean("zsocial_logged_in_" + String.valueOf(SocialConstant.LoginPlatform.Facebook), false).commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    // region Impl for FacebookCallback<LoginResult>

    @Override
    public void onSuccess(LoginResult loginResult) {
        LogTool.d("ZSOCIAL:", "Facebook login succeed callback.");
        if(loginCallback!=null){
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("userId", loginResult.getAccessToken().getUserId());
            jsonObject.addProperty("token", loginResult.getAccessToken().getToken());

            // The flag is committed before the callback runs, so code inside the callback already
            // sees isLoggedIn as true.
            SocialManager.getInstance().getSocialPreferences().edit()
                    .putBoolean("zsocial_logged_in_" + String.valueOf(SocialConstant.LoginPlatform.Facebook), true)
                    .commit();

            loginCallback.onOperationFinished(true, jsonObject.toString());
        } else {
            LogTool.e("ZSOCIAL:", "Facebook login succeed, but no login result callback registered.", new Object[0]);
        }
    }

    @Override
    public void onCancel() {
        LogTool.d("ZSOCIAL:", "Facebook login cancel callback.");
        if(loginCallback!=null){
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("error", "user cancelled.");
            loginCallback.onOperationFinished(false, jsonObject.toString());
        } else {
            LogTool.e("ZSOCIAL:", "Facebook login is cancelled, but no login result callback registered.", new Object[0]);
        }
    }

    @Override
    public void onError(FacebookException exception) {
        LogTool.d("ZSOCIAL:", "Facebook login failed callback.");
        if(loginCallback!=null){
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("error", exception.getLocalizedMessage());
            loginCallback.onOperationFinished(false, jsonObject.toString());
        } else {
            LogTool.e("ZSOCIAL:", "Facebook login failed with error: %s", exception.getLocalizedMessage());
        }
    }
    // endregion

    // Fetches the friends list from the server-side enhanced API; an empty object on failure.
    private Future<JsonObject> requestEnhancedFriends() {


        // Runs the blocking HTTP call as its own task on the shared executor, so the caller can
        // bound the wait with Future.get.
        return ZenApp.INSTANCE.getExecutorService().submit(new Callable<JsonObject>() {
                                                               @Override
                                                               public JsonObject call() {
                                                                   try {
                                                                       // The current token travels as a query parameter; if
                                                                       // no token exists the dereference throws and the
                                                                       // catch returns the empty object.
                                                                       String url = getFriendsUrl() + "?access_token=" + AccessToken.getCurrentAccessToken().getToken() + "&fields=id,name,picture.type(large)";

                                                                       String json = ZenHTTP.INSTANCE.getJsonFromUrlSync(url);

                                                                       // A null or empty body and every caught exception
                                                                       // all become an empty object, which getFriendsInfo
                                                                       // treats as failure.
                                                                       if (json == null || json.isEmpty()) {
                                                                           return new JsonObject();
                                                                       }
                                                                       JsonElement jelement = new JsonParser().parse(json);
                                                                       // getAsJsonObject throws for a top-level array or
                                                                       // primitive, which also ends in the empty object.
                                                                       JsonObject jobject = jelement.getAsJsonObject();

                                                                       return jobject;
                                                                   } catch(Exception e) {
                                                                       LogTool.e(e.getMessage());
                                                                       return new JsonObject();
                                                                   }
                                                               }
                                                           }
        );
    }

    /**
     * Shows a JSON reply pretty-printed in a dialog on the UI thread, since query callbacks may
     * run on executor or network threads. retJson must parse as a JSON object, as every reply
     * built in this class does.
     */
    private void showResultDialog(boolean isSuccess, String retJson, Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                JsonParser parser = new JsonParser();
                JsonObject jsonObject = parser.parse(retJson).getAsJsonObject();
                //Format json log
                GsonBuilder builderformat = new GsonBuilder();
                builderformat.setPrettyPrinting();

                Gson gsonformat = builderformat.create();
                TextView textView = new TextView(activity);
                textView.setText(gsonformat.toJson(jsonObject));

                builder.setTitle(String.format("Result: %s", String.valueOf(isSuccess)));

                // A long press copies the shown text to the clipboard.
                textView.setOnLongClickListener(new View.OnLongClickListener() {

                    public boolean onLongClick(View v) {
                        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(((TextView) v).getText());
                        Toast.makeText(v.getContext(), "Text in clipboard", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                });

                builder.setView(textView);

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.setCancelable(true);
                builder.create().show();
            }
        });
    }

    /**
     * Picks the production or non-production friends endpoint by ZenApp's production flag;
     * requestEnhancedFriends appends the query string.
     */
    private String getFriendsUrl() {

        if (ZenApp.INSTANCE.isProduction()) {
            return "https://friends.example/fb/me/friends";
        } else {
            return "https://friends-alpha.example/fb/me/friends";
        }
    }

    /**
     * Graph API path for friends: asks /me/friends for id, name and large picture and replies
     * {"data":[{"id","name","picture"}]} with no email. A response without a data array gives an
     * empty list reported as success; a Graph error or parse exception reports false with an error
     * message.
     */
    private void fetchFriendsGraph(final SocialCallback listener) {
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,picture.type(large)");

        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/friends", parameters, HttpMethod.GET, new GraphRequest.Callback() {
            public void onCompleted(GraphResponse response) {
                LogTool.i("ZSOCIAL:", "Friends List: " + response.toString());
                if (response.getError() != null) {
                    LogTool.e("ZSOCIAL:", "Error occurred in getFriendsInfo: " + response.getError().getErrorMessage(), new Object[0]);
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("error", response.getError().getErrorMessage());
                    if (listener != null)
                        listener.onOperationFinished(false, jsonObject.toString());
                } else {
                    try {
                        JSONObject responseJSon = response.getJSONObject();

                        JsonArray DataJsonArray = new JsonArray();
                        JSONArray friendJSonArray = responseJSon.optJSONArray("data");
                        if (friendJSonArray != null) {
                            for (int i = 0 ; i < friendJSonArray.length(); i++) {
                                JSONObject friendJSon = friendJSonArray.getJSONObject(i);

                                JsonObject jsonObject = new JsonObject();
                                jsonObject.addProperty("id", friendJSon.optString("id"));
                                jsonObject.addProperty("name", friendJSon.optString("name"));
                                if (friendJSon.opt("picture") != null)
                                    if (friendJSon.optJSONObject("picture").optJSONObject("data") != null)
                                        jsonObject.addProperty("picture", friendJSon.optJSONObject("picture").optJSONObject("data").optString("url"));

                                DataJsonArray.add(jsonObject);
                            }
                        }

                        JsonObject retWithData = new JsonObject();
                        retWithData.add("data", DataJsonArray);

                        LogTool.i("ZSOCIAL:", "FB get friends info success: %s", retWithData.toString());
                        if (listener != null)
                            listener.onOperationFinished(true, retWithData.toString());
                    } catch (Exception e) {
                        if (listener != null) {
                            JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("error", "Parse getFriendsInfo response error : " + e.getLocalizedMessage());
                            listener.onOperationFinished(false, jsonObject.toString());
                        }
                    }
                }
            }
        });
        request.executeAsync();
    }

    @Override
    public String getLoginData() {
        if (isLoggedIn()) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("platformType", String.valueOf(getPlatform()));
            jsonObject.addProperty("userId", getUserId());
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            // isLoggedIn already required a current token, so this is a second guard against a
            // missing one.
            if (accessToken != null) {
                jsonObject.addProperty("token", AccessToken.getCurrentAccessToken().getToken());
            }
            return jsonObject.toString();
        }
        return "";
    }

}
