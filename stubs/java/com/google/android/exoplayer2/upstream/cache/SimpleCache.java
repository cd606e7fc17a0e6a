/* Stand-in for ExoPlayer 2.8 (not available here): a cache in one folder; one cache a folder, the folder locked while it lives. */
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public final class SimpleCache implements Cache {
    private static final Set<File> lockedFolders = new HashSet<>();

    /**
     * Evictor ignored, nothing written; the folder stays locked while the process lives.
     */
    public SimpleCache(File cacheDir, CacheEvictor evictor) {
        synchronized (SimpleCache.class) {
            if (!lockedFolders.add(cacheDir.getAbsoluteFile())) {
                throw new IllegalStateException("Another SimpleCache instance uses the folder: " + cacheDir);
            }
        }
    }

    public static synchronized boolean isCacheFolderLocked(File cacheFolder) {
        return lockedFolders.contains(cacheFolder.getAbsoluteFile());
    }
}
