// Stand-in for Paper's org.bukkit.event.inventory.InventoryDragEvent (the real API is not served here).
package org.bukkit.event.inventory;

import java.util.*;
import org.bukkit.inventory.*;

public class InventoryDragEvent extends InventoryInteractEvent {
    private final Map<Integer, ItemStack> addedItems;
    private final ItemStack oldCursor;
    private final boolean rightClick;
    private ItemStack newCursor;

    public InventoryDragEvent(InventoryView what, ItemStack newCursor, ItemStack oldCursor, boolean right, Map<Integer, ItemStack> slots) {
        super(what); this.newCursor = newCursor; this.oldCursor = oldCursor; rightClick = right; addedItems = slots;
    }
    public Map<Integer, ItemStack> getNewItems() { return Collections.unmodifiableMap(addedItems); }
    public Set<Integer> getRawSlots() { return addedItems.keySet(); }
    public Set<Integer> getInventorySlots() {
        Set<Integer> out = new HashSet<>();
        for (int raw : addedItems.keySet()) out.add(getView().convertSlot(raw));
        return out;
    }
    public ItemStack getCursor() { return newCursor; }
    public void setCursor(ItemStack newCursor) { this.newCursor = newCursor; }
    public ItemStack getOldCursor() { return oldCursor.clone(); }
    public boolean isRightClick() { return rightClick; }
}
