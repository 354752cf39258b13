/*
 * Prices item stacks and lists what in a player's inventory would sell. A stack's value is its
 * unit price times its amount, using the capped multiplication of StackValueCalculator.
 */
package tamir.simpleeco;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class SellUtil {
    /**
     * One sellable storage slot: its index, item id, display name, amount and total value.
     */
    public record SaleLine(int slot, String itemId, String itemName, int count, long total) {
    }

    private SellUtil() {
    }

    /** "minecraft:oak_log" becomes "Oak Log". */
    public static String cleanName(String itemId) {
        StringBuilder out = new StringBuilder();
        // Only text after the first colon is used, and an id with no colon is used whole. Empty
        // words from doubled underscores are dropped. Only the first letter of each word is
        // changed, so "minecraft:OAK_LOG" stays "OAK LOG".
        for (String word : itemId.substring(itemId.indexOf(':') + 1).split("_")) {
            if (word.isEmpty()) continue;
            if (out.length() > 0) out.append(' ');
            out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return out.toString();
    }

    public static long stackValue(ItemStack stack) {
        if (Materials.isEmpty(stack)) return 0L;
        // A negative price counts as 0, so such a stack has no value.
        return StackValueCalculator.multiplyNonNegative(PriceManager.getPrice(stack), stack.getAmount());
    }

    /** Every stack with a value in the player's storage slots (0-35). */
    public static List<SaleLine> inventorySales(Player player) {
        List<SaleLine> sales = new ArrayList<>();
        ItemStack[] contents = player.getInventory().getStorageContents();
        for (int slot = 0; slot < contents.length; slot++) {
            ItemStack stack = contents[slot];
            long total = stackValue(stack);
            // Empty slots and stacks worth nothing are left out, so the list can be empty.
            if (total <= 0L) continue;
            String itemId = Materials.idOf(stack);
            sales.add(new SaleLine(slot, itemId, cleanName(itemId), stack.getAmount(), total));
        }
        return sales;
    }
}
