// Part of the Adjust SDK replacement (not served): see Adjust.java.
package com.adjust.sdk;

public interface OnDeeplinkResolvedListener {
    void onDeeplinkResolved(String resolvedLink);
}
