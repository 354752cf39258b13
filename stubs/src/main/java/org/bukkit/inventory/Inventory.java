// Stand-in for Paper's org.bukkit.inventory.Inventory (the real API is not served here).
package org.bukkit.inventory;

import java.util.HashMap;

public interface Inventory {
    int getSize();
    int getMaxStackSize();
    ItemStack getItem(int index);
    void setItem(int index, ItemStack item);
    /** Fills similar stacks, then empty slots; returns what did not fit, by argument index. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);
    ItemStack[] getContents();
    ItemStack[] getStorageContents();
    int firstEmpty();
    InventoryHolder getHolder();
}
