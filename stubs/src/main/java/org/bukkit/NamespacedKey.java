// Stand-in for Paper's org.bukkit.NamespacedKey (the real API is not served here).
package org.bukkit;

public final class NamespacedKey {
    public static final String MINECRAFT = "minecraft";
    private final String namespace, key;

    public NamespacedKey(String namespace, String key) { this.namespace = namespace; this.key = key; }
    public static NamespacedKey minecraft(String key) { return new NamespacedKey(MINECRAFT, key); }
    @Override public String toString() { return namespace + ":" + key; }
}
