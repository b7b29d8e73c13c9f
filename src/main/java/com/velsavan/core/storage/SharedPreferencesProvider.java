package com.velsavan.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Where modules keep their settings: the app's SharedPreferences.
 */
public class SharedPreferencesProvider {
    public SharedPreferences getPreferences(String name, Context context) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
