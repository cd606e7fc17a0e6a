/*
 * Md5 helpers. hashKey turns a URL into a fixed-length hex cache key by hashing its UTF-8 bytes
 * through the same stream routine that fileMd5 uses for files.
 */
package com.talnero.paysdk.utils;

import com.talnero.utils.CommonUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class HashUtils {
    /** The cache key of a URL: the hex md5 of its text. */
    public static String hashKey(String url) {
        return fileMd5(new ByteArrayInputStream(url.getBytes(StandardCharsets.UTF_8)));
    }

    /** The hex md5 of a stream, which is read to its end and closed; "" when it can't be read. */
    public static String fileMd5(InputStream in) {
        return CommonUtils.getMD5Value(in);
    }
}
