// Stand-in for CraftBukkit's item meta (the real server is not served here): a display name and lore.
package org.bukkit.craftbukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import org.bukkit.inventory.meta.ItemMeta;

public final class StandInItemMeta implements ItemMeta {
    private String displayName;
    private List<String> lore;

    @Override public boolean hasDisplayName() { return displayName != null && !displayName.isEmpty(); }
    @Override public String getDisplayName() { return displayName == null ? "" : displayName; }
    @Override public void setDisplayName(String name) { displayName = name == null || name.isEmpty() ? null : name; }
    @Override public boolean hasLore() { return lore != null && !lore.isEmpty(); }
    @Override public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    @Override public void setLore(List<String> lore) { this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore); }
    @Override public StandInItemMeta clone() {
        StandInItemMeta c = new StandInItemMeta();
        c.displayName = displayName; c.lore = lore == null ? null : new ArrayList<>(lore);
        return c;
    }
    @Override public boolean equals(Object o) { return o instanceof StandInItemMeta m && Objects.equals(displayName, m.displayName) && Objects.equals(lore, m.lore); }
    @Override public int hashCode() { return Objects.hash(displayName, lore); }
    @Override public String toString() { return "meta{name=" + displayName + ", lore=" + lore + "}"; }
}
