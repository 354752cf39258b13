// Stand-in for Paper's org.bukkit.inventory.EquipmentSlot (the real API is not served here).
package org.bukkit.inventory;

/**
 * Only HAND here; Paper also has off-hand and armour slots.
 */
public enum EquipmentSlot { HAND }
