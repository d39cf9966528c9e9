/*
 * Routes cache lookups through the optional Quantified mod by reflection, and falls back to the
 * caller's loader whenever the mod is absent, disabled in config, unreachable or under memory
 * pressure. getCached first asks isUsable, which runs the one-time registration bootstrap and then
 * fetches the cache manager once through the nested bridge. The bridge resolves the API methods
 * lazily under a lock and registers the mod on the calling thread before each reflective call. Any
 * reflective failure becomes null or false, which the outer class treats as a cache miss or as
 * unusable.
 */
package com.example.fear_of_sound.quantified;

import com.example.fear_of_sound.config.FearofSoundConfig;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import net.minecraftforge.fml.ModList;

public final class QuantifiedCacheCompat {

    private static final AtomicBoolean INIT_ATTEMPTED = new AtomicBoolean(false);
    /**
     * Assigned only by the thread that wins the attempt flag, and it stays null for good if that
     * fetch fails, because the flag is never reset.
     */
    private static volatile Object cacheManager;

    private QuantifiedCacheCompat() {
    }

    /**
     * The checks run cheapest first, and memory pressure is checked again on every call, so
     * caching can turn off and on at runtime.
     */
    public static boolean isUsable() {
        if (!ModList.get().isLoaded("quantified")) {
            return false;
        }
        if (!FearofSoundConfig.QUANTIFIED_INTEGRATION_ENABLED_CACHE) {
            return false;
        }

        QuantifiedIntegration.bootstrap();

        if (!ensureInit()) {
            return false;
        }

        if (isMemoryPressureHigh()) {
            return false;
        }

        return true;
    }

    public static <T> T getCached(String cacheName,
                                  String key,
                                  Supplier<T> loader,
                                  Duration ttl,
                                  long maxSize,
                                  boolean persistence) {
        if (loader == null) {
            return null;
        }
        if (!isUsable()) {
            return loader.get();
        }
        // A null from the bridge means either a failed reflective call or a cached null, and both
        // cases fall through to calling the loader directly.
        T value = CacheBridge.invokeGetCached(cacheName, key, loader, ttl, maxSize, persistence);
        if (value != null) {
            return value;
        }
        return loader.get();
    }

    private static boolean ensureInit() {
        if (cacheManager != null) {
            return true;
        }
        // Only the thread that wins the flag fetches the manager, while other callers return
        // whatever is assigned now, and a null result is never retried.
        if (!INIT_ATTEMPTED.compareAndSet(false, true)) {
            return cacheManager != null;
        }
        cacheManager = CacheBridge.fetchManager();
        return cacheManager != null;
    }

    private static boolean isMemoryPressureHigh() {
        Object manager = cacheManager;
        if (manager == null) {
            return false;
        }
        return CacheBridge.isMemoryPressureHigh(manager);
    }

    private static final class CacheBridge {
        private static final Object LOCK = new Object();
        /**
         * Read outside the lock on the fast path and set only inside it after every lookup
         * attempt, so the lookups run once even when they fail.
         */
        private static boolean initialized = false;

        private static Method registerMethod;
        private static Method registerMethod3;
        private static Method getCacheManagerMethod;
        private static Method getCachedMethod;
        private static Method isMemoryPressureHighMethod;

        /**
         * Prefers the three-argument register overload, and errors are swallowed so that a
         * registration failure never blocks the cache call that follows.
         */
        private static void bindThreadToFearOfSound() {
            try {
                if (registerMethod3 != null) {
                    registerMethod3.invoke(null, "fear_of_sound", "Fear of Sound", "unknown");
                } else if (registerMethod != null) {
                    registerMethod.invoke(null, "fear_of_sound");
                }
            } catch (Throwable ignored) {
            }
        }

        private static boolean ensureInit() {
            if (initialized) {
                return getCacheManagerMethod != null;
            }
            synchronized (LOCK) {
                if (initialized) {
                    return getCacheManagerMethod != null;
                }

                try {
                    Class<?> apiClass = Class.forName("org.admany.quantified.api.QuantifiedAPI");
                    Class<?> managerInterface = Class.forName("org.admany.quantified.api.interfaces.ModCacheManager");
                    // Each register overload is optional, but getCacheManager, getCached and
                    // isMemoryPressureHigh are required, and a missing required method lands in
                    // the outer catch.
                    try {
                        registerMethod3 = apiClass.getMethod("register", String.class, String.class, String.class);
                    } catch (Throwable ignored) {
                        registerMethod3 = null;
                    }
                    try {
                        registerMethod = apiClass.getMethod("register", String.class);
                    } catch (Throwable ignored) {
                        registerMethod = null;
                    }
                    getCacheManagerMethod = apiClass.getMethod("getCacheManager");
                    getCachedMethod = apiClass.getMethod(
                            "getCached",
                            String.class,
                            String.class,
                            Supplier.class,
                            Duration.class,
                            long.class,
                            boolean.class
                    );
                    isMemoryPressureHighMethod = managerInterface.getMethod("isMemoryPressureHigh");
                } catch (Throwable t) {
                    // Availability is signalled only by getCacheManagerMethod, so clearing it
                    // marks the whole bridge unusable even when earlier lookups succeeded.
                    getCacheManagerMethod = null;
                }

                initialized = true;
                return getCacheManagerMethod != null;
            }
        }

        private static Object fetchManager() {
            if (!ensureInit()) {
                return null;
            }
            try {
                bindThreadToFearOfSound();
                return getCacheManagerMethod.invoke(null);
            } catch (Throwable ignored) {
                return null;
            }
        }

        private static <T> T invokeGetCached(String cacheName,
                                             String key,
                                             Supplier<T> loader,
                                             Duration ttl,
                                             long maxSize,
                                             boolean persistence) {
            if (!ensureInit()) {
                return null;
            }
            try {
                bindThreadToFearOfSound();
                @SuppressWarnings("unchecked")
                T value = (T) getCachedMethod.invoke(null, cacheName, key, loader, ttl, maxSize, persistence);
                return value;
            } catch (Throwable ignored) {
                return null;
            }
        }

        private static boolean isMemoryPressureHigh(Object manager) {
            if (!ensureInit()) {
                return false;
            }
            try {
                // A thrown error, or a null result that fails to unbox, yields false, which keeps
                // the cache enabled.
                return (Boolean) isMemoryPressureHighMethod.invoke(manager);
            } catch (Throwable ignored) {
                return false;
            }
        }
    }
}
