package tamir.simpleeco;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

/**
 * Lets shop admins create a custom shop by right-clicking a barrel and naming it in chat.
 */
public final class ShopCreationManager {
    /**
     * Players with an open shop-naming prompt; while a player is in this set, canCreate refuses
     * them a second prompt.
     */
    private static final Set<UUID> NAMING = ConcurrentHashMap.newKeySet();

    private ShopCreationManager() {}

    public static boolean canCreate(Player player) {
        // A player who typed "cancel" has no pending prompt any more; let them start again.
        if (!ChatPrompts.hasPending(player)) NAMING.remove(player.getUniqueId());
        return PermissionUtil.admin(player, PermissionNodes.ADMIN_SHOPS) && !NAMING.contains(player.getUniqueId());
    }

    public static void begin(Player player) {
        UUID id = player.getUniqueId();
        // Marked before the prompt opens, so a second right-click before the reply is refused.
        NAMING.add(id);
        ChatPrompts.prompt(player, "§7Type a name for the new shop.", name -> {
            // Cleared before the command runs, so the player may create another shop afterwards.
            NAMING.remove(id);
            player.performCommand("market create " + name);
        });
    }

    public static void clearAll() {
        // Each pending prompt is cancelled before the set is emptied.
        for (UUID id : NAMING) ChatPrompts.cancel(id);
        NAMING.clear();
    }
}
