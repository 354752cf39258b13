/*
 * Converts between item id strings, Bukkit Material values and ItemStacks. Null, blank or empty
 * input maps to the id minecraft:air, and unknown ids map to Material.AIR.
 */
package tamir.simpleeco;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public final class Materials {
    private Materials() {
    }

    public static String normalizeId(String itemId) {
        if (itemId == null || itemId.isBlank())
            return "minecraft:air";
        // Trims, lowercases with the default locale, and adds the minecraft namespace only when no
        // colon is present, so " Stone " becomes minecraft:stone.
        String value = itemId.trim().toLowerCase();
        return value.contains(":") ? value : "minecraft:" + value;
    }

    public static String idOf(Material material) {
        return material == null ? "minecraft:air" : material.getKey().toString();
    }

    public static String idOf(ItemStack stack) {
        if (isEmpty(stack))
            return "minecraft:air";
        return idOf(stack.getType());
    }

    public static Material material(String itemId) {
        String normalized = normalizeId(itemId);
        Material material = Material.matchMaterial(normalized);
        // The second lookup sets matchMaterial's legacy-name flag, so old-style names can still
        // resolve.
        if (material == null)
            material = Material.matchMaterial(normalized, true);
        return material == null ? Material.AIR : material;
    }

    public static boolean isEmpty(ItemStack stack) {
        return stack == null || stack.getType().isAir() || stack.getAmount() <= 0;
    }

    public static ItemStack toStack(String itemId, int count) {
        Material material = material(itemId);
        // Returns null rather than an air stack for unknown ids or counts of zero or less, so
        // callers must check for null.
        if (material == Material.AIR || count <= 0)
            return null;
        return new ItemStack(material, count);
    }
}
