/*
 * Uses the basic Base64 alphabet with padding, so "hi" becomes "aGk="; java.util.Base64 needs
 * Android API level 26.
 */
package com.talnero.ads.common.algo;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Wraps a request payload for the config protocol. */
public class DecorativePacket {
    /** The Base64 of the text's UTF-8 bytes. */
    public static String encodePacketBase64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
