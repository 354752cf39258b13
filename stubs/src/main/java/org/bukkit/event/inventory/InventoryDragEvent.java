// Stand-in for Paper's org.bukkit.event.inventory.InventoryDragEvent (the real API is not served here).
package org.bukkit.event.inventory;

import java.util.*;
import org.bukkit.inventory.*;

public class InventoryDragEvent extends InventoryInteractEvent {
    private final Map<Integer, ItemStack> addedItems;
    private ItemStack newCursor;

    /**
     * Paper's constructor also takes the old cursor and a right-click flag. This one has neither.
     */
    public InventoryDragEvent(InventoryView what, ItemStack newCursor, Map<Integer, ItemStack> slots) {
        super(what); this.newCursor = newCursor; addedItems = slots;
    }
    public Set<Integer> getRawSlots() { return addedItems.keySet(); }
    public ItemStack getCursor() { return newCursor; }
}
