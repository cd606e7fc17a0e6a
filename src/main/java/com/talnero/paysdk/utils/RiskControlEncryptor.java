/*
 * Base64-encodes UTF-8 text without line breaks; for example, "ab" becomes "YWI=", and decoding
 * gives the text back.
 */
package com.talnero.paysdk.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class RiskControlEncryptor {
    /** Wraps the risk control payload for the gateway: Base64 of its UTF-8 text. */
    public static String encrypt(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
