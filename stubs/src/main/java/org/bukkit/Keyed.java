// Stand-in for Paper's org.bukkit.Keyed (the real API is not served here).
package org.bukkit;

public interface Keyed {
    NamespacedKey getKey();
}
