// Stand-in for Paper's org.bukkit.event.inventory.InventoryClickEvent (the real API is not served here).
package org.bukkit.event.inventory;

import org.bukkit.inventory.*;

public class InventoryClickEvent extends InventoryInteractEvent {
    private final int rawSlot, whichSlot;
    private final ClickType click;
    private final Inventory clickedInventory;

    /** Paper's constructor also takes the slot type and the inventory action, which the stand-in has not. */
    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click) {
        super(view);
        this.rawSlot = rawSlot; this.click = click;
        whichSlot = view.convertSlot(rawSlot);
        clickedInventory = view.getInventory(rawSlot);
    }
    public Inventory getClickedInventory() { return clickedInventory; }
    public int getRawSlot() { return rawSlot; }
    public int getSlot() { return whichSlot; }
    public boolean isShiftClick() { return click.isShiftClick(); }
}
