// Stand-in for Paper's org.bukkit.inventory.EquipmentSlot (the real API is not served here).
package org.bukkit.inventory;

public enum EquipmentSlot { HAND, OFF_HAND, FEET, LEGS, CHEST, HEAD, BODY }
