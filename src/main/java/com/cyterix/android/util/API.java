package com.cyterix.android.util;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Common part of every request. It has no fields, so Gson turns it into {} and each caller adds
 * its own keys before encoding the JSON with toBase64.
 */
public class API {

    public API(Context context) {
    }

    public static String toBase64(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
