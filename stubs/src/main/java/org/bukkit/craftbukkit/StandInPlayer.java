// Stand-in for CraftBukkit's player (the real server is not served here): an offline-mode player the driver moves.
package org.bukkit.craftbukkit;

import java.nio.charset.StandardCharsets;
import java.util.*;
import net.kyori.adventure.audience.MessageType;
import net.kyori.adventure.identity.Identity;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.*;
import org.bukkit.entity.*;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.*;
import org.bukkit.scoreboard.Scoreboard;

/** One object per name for the server's life: a rejoin gets back the same inventory, location and permissions. */
public final class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID uuid;
    private final StandInInventory.Player inventory = new StandInInventory.Player(this);
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final View crafting = new View(new StandInInventory(this, 5, "Crafting"));
    private View open;
    private Location location;
    private ItemStack cursor;
    private Scoreboard scoreboard;
    boolean online, played;
    private boolean op, sneaking;

    StandInPlayer(StandInServer server, String name) {
        this.server = server; this.name = name;
        uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        location = server.getWorlds().get(0).getSpawnLocation();
        scoreboard = server.getMainScoreboard();
    }

    /** The open menu's view; null when none is open. */
    public InventoryView openMenu() { return open; }
    /** Sets a permission node explicitly; null unsets it. */
    public void setPermission(String node, Boolean value) { if (value == null) permissions.remove(node.toLowerCase()); else permissions.put(node.toLowerCase(), value); }

    @Override public void sendMessage(String message) {
        if (!online || message == null) return;
        server.out("[" + name + "] " + StandInServer.strip(message));
    }
    @Override public void sendMessage(Component message) { sendMessage(LegacyComponentSerializer.legacySection().serialize(message)); }
    @SuppressWarnings("deprecation") @Override public void sendMessage(Identity source, Component message, MessageType type) { sendMessage(message); }
    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return uuid; }
    @Override public boolean isOp() { return op; }
    @Override public void setOp(boolean value) { op = value; }
    @Override public boolean isPermissionSet(String node) { return permissions.containsKey(node.toLowerCase()); }
    /**
     * An unset node falls back to op status alone, whereas Bukkit would use the default a plug-in
     * declared for that permission and expand child nodes.
     */
    @Override public boolean hasPermission(String node) { return permissions.getOrDefault(node.toLowerCase(), op); }
    @Override public boolean isOnline() { return online; }
    @Override public Player getPlayer() { return online ? this : null; }
    @Override public boolean hasPlayedBefore() { return played; }
    @Override public Location getLocation() { return location.clone(); }
    @Override public World getWorld() { return location.getWorld(); }
    /**
     * No PlayerTeleportEvent is fired here, unlike CraftBukkit, so no handler can cancel or
     * redirect the move.
     */
    @Override public boolean teleport(Location to) {
        if (to == null || to.getWorld() == null) return false;
        location = to.clone();
        return true;
    }
    @Override public boolean isSneaking() { return sneaking; }
    @Override public void setSneaking(boolean sneak) { sneaking = sneak; }
    @Override public boolean performCommand(String command) { return server.dispatchCommand(this, command); }
    /**
     * This does nothing here, while CraftBukkit resends the inventory to the client.
     */
    @Override public void updateInventory() {}
    @Override public Scoreboard getScoreboard() { return scoreboard; }
    @Override public void setScoreboard(Scoreboard board) { scoreboard = Objects.requireNonNull(board, "Scoreboard cannot be null"); }
    @Override public PlayerInventory getInventory() { return inventory; }
    @Override public ItemStack getItemOnCursor() { return cursor == null ? new ItemStack(Material.AIR, 0) : cursor; }
    @Override public void setItemOnCursor(ItemStack item) { cursor = item == null || item.isEmpty() ? null : item.clone(); }
    @Override public InventoryView getOpenInventory() { return open != null ? open : crafting; }

    /** Closes the open menu first (InventoryCloseEvent), then opens this one. */
    @Override public InventoryView openInventory(Inventory inv) {
        if (!online) return null;
        closeInventory();
        // No InventoryOpenEvent is fired before the menu opens, unlike CraftBukkit, where a
        // handler can cancel the opening.
        open = new View(inv);
        return open;
    }
    /** Fires InventoryCloseEvent for the open menu; the cursor stack goes back into the inventory. */
    @Override public void closeInventory() {
        View view = open;
        if (view == null) return;
        open = null;
        server.callEvent(new InventoryCloseEvent(view));
        if (cursor != null) inventory.addItem(cursor);
        cursor = null;
    }
    @Override public String toString() { return "StandInPlayer{" + name + "}"; }

    final class View implements InventoryView {
        final Inventory top;
        View(Inventory top) { this.top = top; }
        @Override public Inventory getTopInventory() { return top; }
        @Override public Inventory getBottomInventory() { return inventory; }
        @Override public HumanEntity getPlayer() { return StandInPlayer.this; }
        @Override public String getTitle() { return ((StandInInventory) top).title; }
    }
}
