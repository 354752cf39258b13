/*
 * Routes Bukkit events to the economy's menus, chat prompts, shop creation and player tracking.
 * The menu handlers choose their target from the holder of the view's top inventory, so each one
 * acts only while its own menu type is open. Chat is offered to pending prompts before social chat
 * handling.
 */
package tamir.simpleeco;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.InventoryHolder;

public final class EcoListeners implements Listener {
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onJoin(PlayerJoinEvent event) { SimpleEco.recordPlayer(event.getPlayer()); }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        SellBoxMenu.sellOnQuit(event.getPlayer());
        ChatPrompts.cancel(event.getPlayer().getUniqueId());
        SimpleEco.recordDisconnect(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onSellBoxClick(InventoryClickEvent event) {
        if (!(event.getView().getTopInventory().getHolder() instanceof SellBoxMenu box)) return;
        if (!(event.getWhoClicked() instanceof Player player)) return;
        // top is false for clicks outside any inventory, where the clicked inventory is null, and
        // for clicks in the player's own inventory. The sell box decides whether to cancel.
        boolean top = event.getClickedInventory() != null && event.getClickedInventory().equals(event.getView().getTopInventory());
        if (box.handleClick(event.getRawSlot(), top, event.isShiftClick(), player)) event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onSellBoxDrag(InventoryDragEvent event) {
        if (!(event.getView().getTopInventory().getHolder() instanceof SellBoxMenu box)) return;
        // The sell box receives every raw slot the drag touches and decides whether to cancel.
        if (box.dragBlocked(event.getRawSlots())) event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onSellBoxClose(InventoryCloseEvent event) {
        if (!(event.getView().getTopInventory().getHolder() instanceof SellBoxMenu box)) return;
        if (event.getPlayer() instanceof Player player) box.sellOnClose(player);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(AsyncPlayerChatEvent event) {
        // LOWEST runs this before other chat listeners, so a message taken as a prompt answer is
        // cancelled early and never broadcast. A false result from SocialManager.handleChat
        // cancels the message too. Bukkit usually fires this event off the main server thread.
        if (ChatPrompts.consume(event.getPlayer(), event.getMessage())) {
            event.setCancelled(true);
            return;
        }
        if (!SocialManager.handleChat(event.getPlayer(), event.getMessage())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onBarrelInteract(PlayerInteractEvent event) {
        // Requiring the main hand stops one click from being handled twice, since Bukkit fires
        // this event once per hand.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK || event.getHand() != EquipmentSlot.HAND) return;
        Block block = event.getClickedBlock();
        if (block == null || block.getType() != Material.BARREL) return;
        Player player = event.getPlayer();
        // Sneaking skips shop creation and leaves the event uncancelled, so the barrel opens
        // normally.
        if (player.isSneaking() || !SimpleEco.moduleEnabled("player_shops")) return;
        if (!ShopCreationManager.canCreate(player)) return;
        event.setCancelled(true);
        ShopCreationManager.begin(player);
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onMenuClick(InventoryClickEvent event) {
        InventoryHolder holder = event.getView().getTopInventory().getHolder();
        if (!(holder instanceof EcoMenu menu)) return;
        // The click is cancelled before any other check, so clicks in the player's own inventory
        // cannot move items either. Only in-range clicks in the top inventory reach the menu.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player player)) return;
        if (event.getClickedInventory() == null || !event.getClickedInventory().equals(event.getView().getTopInventory())) return;
        int raw = event.getRawSlot();
        // Negative raw slots are outside clicks, such as -999. Values at or past the top size
        // belong to the player's inventory.
        if (raw < 0 || raw >= event.getView().getTopInventory().getSize()) return;
        menu.handleClick(raw, player);
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onMenuDrag(InventoryDragEvent event) {
        if (event.getView().getTopInventory().getHolder() instanceof EcoMenu) event.setCancelled(true);
    }
}
