// Stand-in for Quantified's API: mods register, and get values through named caches, each bounded by the
// time to live and size it is given; memory pressure is read from the JVM.
package org.admany.quantified.api;

import java.time.Duration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import org.admany.quantified.api.interfaces.ModCacheManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class QuantifiedAPI {
    private static final Logger LOGGER = LoggerFactory.getLogger("Quantified");
    private static final Map<String, Map<String, Entry>> CACHES = new HashMap<>();
    private static final Set<String> MODS = ConcurrentHashMap.newKeySet();
    private static final ModCacheManager MANAGER = () -> {
        Runtime runtime = Runtime.getRuntime();
        return runtime.totalMemory() - runtime.freeMemory() > runtime.maxMemory() * 0.9;
    };

    private record Entry(Object value, long expiresAt) {
    }

    public static void register(String modId, String displayName, String version) {
        if (MODS.add(modId)) LOGGER.info("Registered mod {} ({} {})", modId, displayName, version);
    }

    public static void register(String modId) {
        register(modId, modId, "unknown");
    }

    public static ModCacheManager getCacheManager() {
        return MANAGER;
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getCached(String cacheName, String key, Supplier<T> loader, Duration ttl, long maxSize, boolean persistent) {
        Map<String, Entry> cache = CACHES.computeIfAbsent(cacheName, name -> {
            LOGGER.info("Created cache {} (ttl {}, max {} entries)", name, ttl, maxSize);
            return new LinkedHashMap<>(16, 0.75f, true);
        });
        long now = System.nanoTime();
        Entry entry = cache.get(key);
        if (entry != null && now < entry.expiresAt()) return (T) entry.value();
        T value = loader.get();
        cache.put(key, new Entry(value, now + ttl.toNanos()));
        for (Iterator<String> eldest = cache.keySet().iterator(); cache.size() > maxSize; ) {
            eldest.next();
            eldest.remove();
        }
        return value;
    }
}
