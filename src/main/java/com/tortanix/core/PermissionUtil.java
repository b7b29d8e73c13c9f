/*
 * Tracks and requests Android runtime permissions for the activity held by Utils, and reports
 * results through MyUtilsListener callbacks keyed by request code. requestPermission marks each
 * missing permission as asked in SharedPreferences, caches the listener and starts the system
 * request. The host activity must forward its onRequestPermissionsResult here; that method looks
 * up the listener, reports authorized or denied, and then drops the listener. getPermissionStatus
 * combines the current grants with the stored marks to tell a never-asked permission from a denied
 * one. Most calls go through Utils.getActivity(), so an activity must be set first.
 */
package com.tortanix.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PermissionUtil {

    /**
     * Operation code passed as the first argument of onCheckPermission; the callbacks in this
     * class always pass the request-permission value.
     */
    public static final int HANDLE_PERMISSION_GET_STATUS = 0;
    public static final int HANDLE_PERMISSION_REQUEST_PERMISSION = 1;

    public static final int REQUEST_PERMISSION_POST_NOTIFICATIONS = 1000000;

    public static final String PERMISSION_STATUS_AUTHORIZED = "authorized";
    public static final String PERMISSION_STATUS_DENIED = "denied";
    public static final String PERMISSION_STATUS_NOT_DETERMINED = "notDetermined";

    /**
     * 存放权限申请的回调对象
     */
    private static HashMap<Integer, MyUtilsListener> _cacheMyUtilsListenerMap = new HashMap<>();

    // 第一次申请权限时，保存此信息
    private static final String PREFS_NAME_PERMISSION = "PREFS_NAME_PERMISSION";
    /**
     * Per-permission key prefix: getPrefsNamePermission appends an underscore and the name, giving
     * for example IS_FIRST_PERMISSION_REQUEST_android.permission.CAMERA.
     */
    private static final String PREFS_IS_FIRST_REQUEST = "IS_FIRST_PERMISSION_REQUEST";

    /**
     * 查看权限申请状态
     *
     * @param permissions
     */
    public static String getPermissionStatus(String[] permissions) {
        List<String> notGrantedPermissionList = getDeniedPermissionList(permissions);

        // An empty input array gives an empty list and so reads as authorized. Example: if A is
        // granted and B was never requested, the result is notDetermined; once requestPermission
        // has marked B, the same call gives denied.
        if (notGrantedPermissionList.size() <= 0) {
            // 所有权限都已经具有
            return PERMISSION_STATUS_AUTHORIZED;
        } else if (isFirstRequestPermission(permissions)) {
            // 第一次申请权限
            return PERMISSION_STATUS_NOT_DETERMINED;
        } else {
            // 不是第一次申请权限
            return PERMISSION_STATUS_DENIED;
        }
    }

    /***
     * 检查并申请权限
     *
     * @param permissions 待申请的权限列表
     * @param requestCode 请求码
     * @param myUtilsListener
     */
    public static void requestPermission(String[] permissions, int requestCode, MyUtilsListener myUtilsListener) {
        List<String> notGrantedPermissionList = getDeniedPermissionList(permissions);

        if (notGrantedPermissionList.size() <= 0) {
            // 所有权限都已经具有
            if (myUtilsListener != null) {
                // When everything is already granted, the listener is called at once on this
                // thread: no system dialog opens, and nothing is cached or marked.
                myUtilsListener.onCheckPermission(HANDLE_PERMISSION_REQUEST_PERMISSION, requestCode, PERMISSION_STATUS_AUTHORIZED);
            }

        } else {
            // 第一次申请权限，保存信息
            String[] permissionString = notGrantedPermissionList.toArray(new String[notGrantedPermissionList.size()]);
            // Only the missing permissions are marked, and they are marked before the dialog
            // opens, so a request the user dismisses still makes getPermissionStatus report denied
            // afterwards.
            setFirstRequestPermission(permissionString);

            // 缓存myUtilsListener
            setCacheMyUtilsListener(requestCode, myUtilsListener);

            // 部分或全部权限没有具有
            ActivityCompat.requestPermissions(Utils.getActivity(), permissionString, requestCode);
        }
    }

    /**
     * 请求权限的回调(在宿主Acitivity重写onRequestPermissionsResult方法时被调用)
     *
     * @param requestCode
     * @param permissions
     * @param grantResults 权限申请结果列表
     */
    public static void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Results for request codes with no cached listener, including codes used by other code,
        // are ignored and leave the map untouched.
        if (!_cacheMyUtilsListenerMap.containsKey(requestCode)) {
            return;
        }

        MyUtilsListener myUtilsListener = _cacheMyUtilsListenerMap.get(requestCode);
        if (myUtilsListener == null) {
            return;
        }

        List<String> shouldShowRequestPermissionRationaleList = new ArrayList<>();
        List<String> neverAskAgainPermissionList = new ArrayList<>();

        // permissions and grantResults are paired by index, so permissions must be at least as
        // long as grantResults.
        for (int i = 0; i < grantResults.length; i++) {
            int grantResult = grantResults[i];
            String permission = permissions[i];

            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                // The system answers false here once the user has chosen not to be asked again,
                // which sends the permission into the second list.
                if (ActivityCompat.shouldShowRequestPermissionRationale(Utils.getActivity(), permission)) {
                    // 没有禁止选项
                    shouldShowRequestPermissionRationaleList.add(permission);
                } else {
                    // 选择禁止时会进入此判断
                    neverAskAgainPermissionList.add(permission);
                }
            }
        }

        // Both kinds of denial give the same denied status; the two lists are not passed on. An
        // interrupted request delivers empty arrays: nothing was granted.
        if (grantResults.length > 0 && shouldShowRequestPermissionRationaleList.size() <= 0 && neverAskAgainPermissionList.size() <= 0) {
            // 所有的权限都申请成功了
            myUtilsListener.onCheckPermission(HANDLE_PERMISSION_REQUEST_PERMISSION, requestCode, PERMISSION_STATUS_AUTHORIZED);
        } else {
            myUtilsListener.onCheckPermission(HANDLE_PERMISSION_REQUEST_PERMISSION, requestCode, PERMISSION_STATUS_DENIED);
        }

        // Removing the entry lets the same request code be reused, because setCacheMyUtilsListener
        // does not replace an entry that is still present.
        RemoveCacheMyUtilsListener(requestCode);
    }

    /**
     * 是否开启了Android 13权限
     *
     * @return
     */
    public static boolean isTargetVersion33() {
        Activity activity = Utils.getActivity();
        int app_target_code = activity.getApplicationInfo().targetSdkVersion;
        // Both the running OS and the app's targetSdkVersion must be at least API 33; an app
        // targeting a lower level gets false even on a newer device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && app_target_code >= Build.VERSION_CODES.TIRAMISU) {
            return true;
        }

        return false;
    }

    public static String getNotificationsPermissionName() {
        if (isTargetVersion33()) {
            return Manifest.permission.POST_NOTIFICATIONS;
        }

        return "android.permission.POST_NOTIFICATIONS";
    }

    /**
     * 当前权限是否己被授予
     *
     * @param permission
     * @return
     */
    public static boolean isPermissionGranted(String permission){
        // The notification permission is judged by whether notifications are enabled, which also
        // reflects the user turning them off in system settings.
        if (getNotificationsPermissionName().equals(permission)) {
            NotificationManagerCompat manager = NotificationManagerCompat.from(Utils.getActivity());
            return manager.areNotificationsEnabled();
        }

        return ContextCompat.checkSelfPermission(Utils.getActivity(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 设置缓存请求回调项，用于处理系统回调
     * @param requestCode
     * @param myUtilsListener
     */
    private static void setCacheMyUtilsListener(int requestCode, MyUtilsListener myUtilsListener) {
        // A second request under a code that is still pending keeps the first listener, so the new
        // listener is not called; a null listener is not stored, and its result is then ignored.
        if (!_cacheMyUtilsListenerMap.containsKey(requestCode) && myUtilsListener != null) {
            _cacheMyUtilsListenerMap.put(requestCode, myUtilsListener);
        }
    }

    /**
     * 删除请求码对应的缓存回调项
     * @param requestCode
     */
    private static void RemoveCacheMyUtilsListener(int requestCode) {
        if (_cacheMyUtilsListenerMap.containsKey(requestCode)) {
            _cacheMyUtilsListenerMap.remove(requestCode);
        }
    }

    /**
     * 获取未授予的权限数组列表
     *
     * @param permissions 权限数组
     * @return
     */
    private static List<String> getDeniedPermissionList(String[] permissions) {
        List<String> notGrantedPermissionList = new ArrayList();
        // Input order and duplicates are kept, and each entry costs one grant check.
        for (String permission : permissions) {
            if (!isPermissionGranted(permission)) {
                notGrantedPermissionList.add(permission);
            }
        }

        return notGrantedPermissionList;
    }

    /**
     * 是否是第一次申请权限
     *
     * @param permissions 权限数组
     * @return
     */
    private static boolean isFirstRequestPermission(String[] permissions) {
        // Returns true only if every permission is unmarked, so one previously requested entry
        // makes the whole set not first; an empty array gives true.
        for (String permission : permissions) {
            if (!isFirstRequestPermission(permission)) {
                return false;
            }
        }

        return true;
    }

    /**
     * 是否是第一次申请权限
     *
     * @param permission 权限
     * @return
     */
    private static boolean isFirstRequestPermission(String permission) {
        // Missing keys default to true, so any permission never passed through
        // setFirstRequestPermission counts as first; the stored value only ever changes to false.
        return getPermissionSharedPreferences().getBoolean(getPrefsNamePermission(permission), true);
    }

    /**
     * 获取SharedPreferences中和permission相关的名字条目
     *
     * @param permission 权限
     * @return
     */
    private static String getPrefsNamePermission(String permission) {
        return PREFS_IS_FIRST_REQUEST + "_" + permission;
    }

    /**
     * 获取专门用于存放首次权限申请的SharedPreferences对象
     *
     * @return
     */
    private static SharedPreferences getPermissionSharedPreferences() {
        Activity activity = Utils.getActivity();

        // A single app-private preferences file, so the marks survive app restarts and changes of
        // activity.
        return activity.getSharedPreferences(PREFS_NAME_PERMISSION, Context.MODE_PRIVATE);
    }

    /**
     * 设置第一次申请权限
     *
     * @param permissions 权限数组
     */
    private static void setFirstRequestPermission(String[] permissions) {
        for (String permission : permissions) {
            setFirstRequestPermission(permission);
        }
    }

    /**
     * 设置第一次申请权限
     *
     * @param permission 权限
     */
    private static void setFirstRequestPermission(String permission) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a status check right after the request already sees false.
        getPermissionSharedPreferences().edit().putBoolean(getPrefsNamePermission(permission), false).apply();
    }
}
