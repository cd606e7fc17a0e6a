/*
 * Wraps a File made from a path string; create is the only way in, and toFile hands back that same
 * File.
 */
package com.talnero.common.fs;

import java.io.File;

/**
 * A file of the SDK's storage, named by its path.
 */
public class SFile {
    private final File file;

    private SFile(File file) {
        this.file = file;
    }

    public static SFile create(String path) {
        return new SFile(new File(path));
    }

    public boolean exists() {
        return file.exists();
    }

    /**
     * 0 when the file does not exist.
     */
    public long length() {
        return file.length();
    }

    public File toFile() {
        return file;
    }
}
