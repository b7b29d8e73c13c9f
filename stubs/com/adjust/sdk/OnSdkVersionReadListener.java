// Part of the Adjust SDK replacement (not served): see Adjust.java.
package com.adjust.sdk;

public interface OnSdkVersionReadListener {
    void onSdkVersionRead(String sdkVersion);
}
