/*
 * Decides whether a command sender may use a player or admin permission node, honouring an
 * explicit grant or denial before any default. Player checks look at the node, then an older
 * equivalent from a fixed map, and otherwise allow. Admin checks look at the node, the admin
 * wildcard, the admin root node, and finally operator status.
 */
package tamir.simpleeco;

import java.util.Map;

import org.bukkit.command.CommandSender;

public final class PermissionUtil {
    /**
     * Nodes missing from this map, such as COMMAND_TEAM or COMMAND_AUCTION, have no older fallback
     * and go straight to the open default.
     */
    private static final Map<String, String> LEGACY_PUBLIC_NODES = Map.ofEntries(
            Map.entry(PermissionNodes.COMMAND_MENU, "simpleeco.use"),
            Map.entry(PermissionNodes.COMMAND_SHOP, "simpleeco.use"),
            Map.entry(PermissionNodes.COMMAND_SELL, "simpleeco.sell"),
            Map.entry(PermissionNodes.COMMAND_SELL_ALL, "simpleeco.sell.all"),
            Map.entry(PermissionNodes.COMMAND_BALANCE, "simpleeco.balance"),
            Map.entry(PermissionNodes.COMMAND_PAY, "simpleeco.pay"),
            Map.entry(PermissionNodes.COMMAND_PRICES, "simpleeco.sell"),
            Map.entry(PermissionNodes.COMMAND_HOME, "simpleeco.homes.use"),
            Map.entry(PermissionNodes.COMMAND_TELEPORT, "simpleeco.teleport.use"),
            Map.entry(PermissionNodes.COMMAND_BANK, "simpleeco.bank.use"),
            Map.entry(PermissionNodes.COMMAND_DAILY, "simpleeco.daily.use")
    );

    public static boolean player(CommandSender sender, String permission) {
        if (sender == null || permission == null || permission.isBlank()) return false;
        // isPermissionSet separates an explicit value from an inherited default, so an explicit
        // false denies even though player commands are otherwise open.
        if (sender.isPermissionSet(permission)) return sender.hasPermission(permission);

        String legacy = LEGACY_PUBLIC_NODES.get(permission);
        // Example: if COMMAND_PRICES is unset but simpleeco.sell is set to false, this returns
        // false.
        if (legacy != null && sender.isPermissionSet(legacy)) return sender.hasPermission(legacy);

        // Player commands stay open unless a node is explicitly set.
        return true;
    }

    /**
     * Unlike player, nothing is open by default here: with no node set, only operators pass.
     */
    public static boolean admin(CommandSender sender, String permission) {
        if (sender == null || permission == null || permission.isBlank()) return false;
        if (sender.isPermissionSet(permission)) return sender.hasPermission(permission);
        // The most specific explicit setting wins, so simpleeco.admin.* set to false denies even a
        // sender with simpleeco.admin set to true.
        if (sender.isPermissionSet(PermissionNodes.ADMIN + ".*")) return sender.hasPermission(PermissionNodes.ADMIN + ".*");
        if (sender.isPermissionSet(PermissionNodes.ADMIN)) return sender.hasPermission(PermissionNodes.ADMIN);
        return sender.isOp();
    }

    private PermissionUtil() {}
}
