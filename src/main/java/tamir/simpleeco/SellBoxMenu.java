/*
 * Runs a 54-slot chest menu whose top 45 slots are free storage and whose bottom row holds filler
 * panes and a sell button. handleClick and dragBlocked tell the caller which inventory actions to
 * cancel. Closing the box, pressing the button and quitting all end in sellContents. That method
 * empties the box, credits the stacks that have a value and hands the rest back to the player.
 */
package tamir.simpleeco;

import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * A chest the player fills with items; what is in slots 0-44 is sold when the box closes or the sell button is clicked.
 */
public final class SellBoxMenu implements InventoryHolder {
    private static final int BOX_SLOTS = 45;
    private static final int SELL_SLOT = 49;

    private final Inventory inventory;

    private SellBoxMenu() {
        // The menu is its own holder, so an inventory whose holder is a SellBoxMenu can be
        // recognised as a sell box, as sellOnQuit does.
        inventory = Bukkit.createInventory(this, 54, "§8Simple Eco - Sell Box");
        // Slots 45 to 53 get panes first; the emerald then replaces the pane in slot 49.
        for (int slot = BOX_SLOTS; slot < 54; slot++) inventory.setItem(slot, EcoMenu.icon(Material.GRAY_STAINED_GLASS_PANE, "§7"));
        inventory.setItem(SELL_SLOT, EcoMenu.icon(Material.EMERALD, "§aSell now", "§7Sells everything in the box.", "§7Closing the box sells it too."));
    }

    @Override
    public Inventory getInventory() { return inventory; }

    public static void open(Player player) {
        player.openInventory(new SellBoxMenu().inventory);
    }

    /** Returns true when the click must be cancelled: every click in the control row. */
    public boolean handleClick(int rawSlot, boolean top, boolean shift, Player player) {
        // Clicks in the player's own inventory, or in box slots 0 to 44, pass through uncancelled,
        // so items can move freely.
        if (!top || rawSlot < BOX_SLOTS) return false;
        // The box stays open after this sale. A later close calls sellContents again, which then
        // finds only items that could not be returned.
        if (rawSlot == SELL_SLOT) sellContents(player);
        return true;
    }

    public boolean dragBlocked(Set<Integer> rawSlots) {
        // Raw slots at or above the box size belong to the player's inventory, so only drags
        // touching slots 45 to 53 are blocked.
        return rawSlots.stream().anyMatch(slot -> slot >= BOX_SLOTS && slot < inventory.getSize());
    }

    public void sellOnClose(Player player) { sellContents(player); }

    public static void sellOnQuit(Player player) {
        // Covers a player who leaves with the box open, so its contents are sold rather than left
        // in a menu nobody sees.
        if (player.getOpenInventory().getTopInventory().getHolder() instanceof SellBoxMenu box) box.sellContents(player);
    }

    private void sellContents(Player player) {
        long total = 0;
        long itemsSold = 0;
        String lastItem = "Items";
        boolean returned = false;
        for (int slot = 0; slot < BOX_SLOTS; slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (Materials.isEmpty(stack)) continue;
            // The slot is cleared before pricing, so a stack cannot be sold twice if sellContents
            // runs again.
            inventory.setItem(slot, null);
            long value = SellUtil.stackValue(stack);
            if (value <= 0) {
                returned = true;
                // addItem returns whatever did not fit in the player's inventory, and that
                // remainder is put back into the same box slot.
                for (ItemStack left : player.getInventory().addItem(stack).values()) inventory.setItem(slot, left);
                continue;
            }
            String itemId = Materials.idOf(stack);
            total = StackValueCalculator.addNonNegative(total, value);
            itemsSold = StackValueCalculator.addNonNegative(itemsSold, stack.getAmount());
            // Each sold stack overwrites this, so the sale is recorded under the name of the last
            // sold stack only.
            lastItem = SellUtil.cleanName(itemId);
            SimpleEco.recordMarketSale(itemId, stack.getAmount());
        }
        // The sell_none message appears only when something was handed back and nothing sold. An
        // empty box closes without a message.
        if (itemsSold == 0) {
            if (returned) player.sendMessage(SimpleEco.prefix(EcoMessages.get("sell_none")));
            return;
        }
        SimpleEco.recordSale(player, lastItem, itemsSold, total);
        player.sendMessage(SimpleEco.prefix(EcoMessages.format("sell_all", Map.of(
                "count", Long.toString(itemsSold),
                "amount", MoneyUtil.money(total)
        ))));
    }

}
