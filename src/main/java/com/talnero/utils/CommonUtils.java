/*
 * Gathers stateless device and file queries. Each method stands alone and reads the package
 * manager, the current configuration's locale, the granted permissions or a file's bytes; none
 * keeps anything between calls.
 */
package com.talnero.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.talnero.common.utils.apk.PackageUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Locale;

public class CommonUtils {
    /** The installed version code of a package, or -1 when it is not installed. */
    public static int getVersionCodeByPkgName(Context context, String pkg) {
        PackageInfo info = PackageUtils.getPackageInfo(context, pkg);
        return info == null ? -1 : info.versionCode;
    }

    public static String getLanguage(Context context) {
        // Taken from the context's resources configuration, so it follows that context's locale.
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public static String getCountry(Context context) {
        return context.getResources().getConfiguration().locale.getCountry();
    }

    public static boolean hasSdCardPermission(Context context) {
        // checkCallingOrSelfPermission also counts this app's own grant, so a call made inside the
        // app sees the app's permission.
        return context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /** The lower-case hex md5 of a file, or "" when it can't be read. */
    public static String getMD5Value(String path) {
        try {
            // The stream opened here is closed by the stream overload. A failure to open it, such
            // as a missing file, lands in the catch and gives "".
            return getMD5Value(new FileInputStream(path));
        } catch (Exception e) {
            return "";
        }
    }

    /** The lower-case hex md5 of a stream, read to its end and closed, or "" when it can't be read. */
    public static String getMD5Value(InputStream stream) {
        try (InputStream in = stream) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            // Reads up to 8192 bytes at a time and feeds each chunk to the digest.
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Two zero-padded hex digits per byte, so the 16-byte MD5 always gives 32
                // characters. Locale.US keeps the digits ASCII.
                hex.append(String.format(Locale.US, "%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
