/*
 * Picks the Uri style by platform level.
 */
package sunit.update.settings;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * A file's Uri for other apps: through the app's file provider (authority "<package>.fileprovider",
 * declared in the manifest) from Android 7 on, a file Uri before.
 */
public class FileUris {

    public static Uri fromFile(Context context, File file) {
        // From Android 7 on, passing a file Uri to another app throws FileUriExposedException, so
        // only older versions use it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(file);
        }
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
