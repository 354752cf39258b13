/*
 * Plain item id and count pair that converts to and from Bukkit item stacks. Empty stacks become
 * minecraft:air with count 0, and converting back gives null for air or a non-positive count, so
 * callers must handle null.
 */
package tamir.simpleeco;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class SimpleStack {
    public String itemId;
    public int count;

    public SimpleStack() {
    }

    public SimpleStack(String itemId, int count) {
        this.itemId = itemId;
        this.count = count;
    }

    public static SimpleStack from(ItemStack stack) {
        if (Materials.isEmpty(stack)) return new SimpleStack("minecraft:air", 0);
        return new SimpleStack(Materials.idOf(stack), stack.getAmount());
    }

    public ItemStack toItemStack() {
        Material material = Materials.material(itemId);
        if (material == Material.AIR || count <= 0) return null;
        return new ItemStack(material, count);
    }
}
