// Stand-in for Paper's org.bukkit.event.inventory.ClickType (the real API is not served here).
package org.bukkit.event.inventory;

public enum ClickType {
    LEFT, SHIFT_LEFT;
    public boolean isShiftClick() { return this == SHIFT_LEFT; }
}
