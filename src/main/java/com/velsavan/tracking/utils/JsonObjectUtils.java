package com.velsavan.tracking.utils;

import android.os.Bundle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

public final class JsonObjectUtils {
    private JsonObjectUtils() {}

    /**
     * Copies the object's values into the bundle: numbers as doubles, booleans as booleans and
     * everything else as text. A null object copies nothing.
     */
    public static void toBundle(JsonObject src, Bundle dst) {
        if (src == null) {
            return;
        }
        for (Map.Entry<String, JsonElement> entry : src.entrySet()) {
            JsonElement value = entry.getValue();
            if (value.isJsonPrimitive() && ((JsonPrimitive) value).isNumber()) {
                dst.putDouble(entry.getKey(), value.getAsDouble());
            } else if (value.isJsonPrimitive() && ((JsonPrimitive) value).isBoolean()) {
                dst.putBoolean(entry.getKey(), value.getAsBoolean());
            } else if (value.isJsonPrimitive()) {
                dst.putString(entry.getKey(), value.getAsString());
            } else if (!value.isJsonNull()) {
                dst.putString(entry.getKey(), value.toString());
            }
        }
    }
}
