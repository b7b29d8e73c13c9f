/*
 * Wraps SharedPreferences to store doubles as the raw 64-bit pattern of a long, so values written
 * with putDouble read back bit for bit.
 */
package com.velsavan.core.util;

import android.content.SharedPreferences;

/**
 * SharedPreferences with doubles, stored as the bits of a long.
 */
public class ZenSharedPreferences {
    private final SharedPreferences preferences;

    public ZenSharedPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public double getDouble(String key, double defaultValue) {
        // This check is needed because otherwise an absent key would read as the bits 0, which is
        // 0.0, instead of the default.
        if (!preferences.contains(key)) {
            return defaultValue;
        }
        return Double.longBitsToDouble(preferences.getLong(key, 0));
    }

    public Editor edit() {
        return new Editor(preferences.edit());
    }

    public static class Editor {
        private final SharedPreferences.Editor editor;

        Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public Editor putDouble(String key, double value) {
            // The change stays pending in the wrapped editor until commit writes it and reports
            // success.
            editor.putLong(key, Double.doubleToRawLongBits(value));
            return this;
        }

        public boolean commit() {
            return editor.commit();
        }
    }
}
