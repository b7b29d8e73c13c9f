// Part of the Adjust SDK replacement (not served): see Adjust.java.
package com.adjust.sdk;

public interface OnAdidReadListener {
    void onAdidRead(String adid);
}
