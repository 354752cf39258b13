// Stand-in for Paper's org.bukkit.inventory.InventoryView (the real API is not served here).
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

/** Raw slots: the top inventory 0..size-1, then the player's storage slots 9..35, then the hotbar 0..8. */
public interface InventoryView {
    Inventory getTopInventory();
    Inventory getBottomInventory();
    HumanEntity getPlayer();
    String getTitle();
    default Inventory getInventory(int rawSlot) {
        int top = getTopInventory().getSize();
        return rawSlot < 0 || rawSlot >= top + 36 ? null : rawSlot < top ? getTopInventory() : getBottomInventory();
    }
    default int convertSlot(int rawSlot) {
        int slot = rawSlot - getTopInventory().getSize();
        return slot < 0 ? rawSlot : slot >= 27 ? slot - 27 : slot + 9;
    }
    default ItemStack getItem(int rawSlot) { Inventory i = getInventory(rawSlot); return i == null ? null : i.getItem(convertSlot(rawSlot)); }
    default void setItem(int rawSlot, ItemStack item) { Inventory i = getInventory(rawSlot); if (i != null) i.setItem(convertSlot(rawSlot), item); }
}
