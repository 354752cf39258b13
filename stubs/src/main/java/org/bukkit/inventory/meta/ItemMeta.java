// Stand-in for Paper's org.bukkit.inventory.meta.ItemMeta (the real API is not served here).
package org.bukkit.inventory.meta;

import java.util.List;

public interface ItemMeta extends Cloneable {
    boolean hasDisplayName();
    @Deprecated String getDisplayName();
    @Deprecated void setDisplayName(String name);
    boolean hasLore();
    @Deprecated List<String> getLore();
    @Deprecated void setLore(List<String> lore);
    ItemMeta clone();
}
