/*
 * Stand-in for the host platform: hands out the caches.
 */
package kd.bos.cache;

public final class CacheFactory {

    private static final CacheFactory FACTORY = new CacheFactory();

    private final TempFileCache tempFileCache = new TempFileCache();

    private CacheFactory() {
    }

    public static CacheFactory getCommonCacheFactory() {
        return FACTORY;
    }

    public TempFileCache getTempFileCache() {
        return tempFileCache;
    }
}
