/*
 * Maps each key to a file of the same name inside the sp_preload cache folder: put writes the
 * file, get opens it and remove deletes it.
 */
package com.talnero.paysdk.core.preload.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Preloaded files, one file a key in the app's cache folder.
 */
public class FileCache {
    private final File dir;

    public FileCache(Context context) {
        dir = new File(context.getCacheDir(), "sp_preload");
    }

    /** The cached file's content, or null when the key has none. */
    public InputStream get(String key) {
        try {
            return new FileInputStream(new File(dir, key));
        } catch (IOException e) {
            return null;
        }
    }

    public void put(String key, InputStream in) throws IOException {
        // The folder may not exist yet, so it is made before the file is opened.
        dir.mkdirs();
        // Both streams close on exit, including the input the caller passed in. An existing file
        // for the key is overwritten.
        try (InputStream from = in; OutputStream out = new FileOutputStream(new File(dir, key))) {
            byte[] buffer = new byte[8192];
            for (int n; (n = from.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }

    public void remove(String key) {
        // A key with no file is ignored.
        new File(dir, key).delete();
    }
}
