// Part of the Facebook SDK stand-in (a sign-in and share service, not rebuilt): see login/LoginManager.java.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    interface ResultHandler {
        void onResult(int resultCode, Intent data);
    }

    /**
     * The request code each SDK screen answers under, and who takes its result.
     */
    class Factory {
        public static CallbackManager create() {
            return new Impl();
        }
    }

    final class Impl implements CallbackManager {
        private final Map<Integer, ResultHandler> handlers = new HashMap<>();

        public void register(int requestCode, ResultHandler handler) {
            handlers.put(requestCode, handler);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            ResultHandler handler = handlers.get(requestCode);
            if (handler == null) {
                return false;
            }
            handler.onResult(resultCode, data);
            return true;
        }
    }
}
