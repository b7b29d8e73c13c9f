/*
 * Callbacks through which MyUtils reports Google sign-in results and notification permission
 * status.
 */
package com.tortanix.core;

public interface MyUtilsListener {
    void OnGoogleSignInDone(boolean succeed, String token);
    void OnGoogleSignInDone2(String id, String displayName, String imageURI);
    void onCheckPermission(int requestCode, int permissionId, String status);
}
