// Stand-in for Paper's org.bukkit.inventory.PlayerInventory (the real API is not served here).
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

/** Slots 0-8 hotbar, 9-35 storage, 36-39 armour, 40 off hand. */
public interface PlayerInventory extends Inventory {
    ItemStack getItemInMainHand();
    void setItemInMainHand(ItemStack item);
    @Override HumanEntity getHolder();
}
