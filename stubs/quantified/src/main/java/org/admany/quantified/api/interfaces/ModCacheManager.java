// Stand-in for Quantified's ModCacheManager.
package org.admany.quantified.api.interfaces;

public interface ModCacheManager {
    boolean isMemoryPressureHigh();
}
