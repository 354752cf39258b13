/*
 * Shared helpers for command handlers: prefixed replies, guards for player-only and module-gated
 * commands, player lookup, and tab-completion lists. Player lookup tries an exact online name
 * first, then names and UUIDs held in SimpleEco.DATA, then Bukkit's offline player record. Helpers
 * that read DATA call fixNulls before reading its maps.
 */
package tamir.simpleeco;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class Commands {
    private Commands() {}

    public static void send(CommandSender sender, String message) {
        if (sender != null) sender.sendMessage(EcoMessages.get("prefix") + message);
    }

    /**
     * Returns the sender as a Player, or returns null after telling the sender and logging the
     * attempt; callers must stop on null.
     */
    public static Player requirePlayer(CommandSender sender, String command) {
        if (sender instanceof Player player) return player;
        send(sender, EcoMessages.get("players_only"));
        if (SimpleEco.LOGGER != null) {
            SimpleEco.LOGGER.info("Rejected player-only Simple Eco command /{} from a non-player source.", command);
        }
        return null;
    }

    /**
     * Readiness is checked before the module flag, so an uninitialized plugin reports
     * not_initialized rather than feature_disabled.
     */
    public static boolean requireModule(CommandSender sender, String module) {
        if (!SimpleEco.isReady()) {
            send(sender, EcoMessages.get("not_initialized"));
            return false;
        }
        if (SimpleEco.moduleEnabled(module)) return true;
        send(sender, EcoMessages.get("feature_disabled"));
        return false;
    }

    /**
     * Passes the menu-open result through and announces the menu only when it opened.
     */
    public static boolean menuResult(Player player, String command, String menu, boolean opened) {
        if (!opened) return false;
        player.sendMessage(SimpleEco.prefix("Opening the Simple Eco " + menu + "..."));
        return true;
    }

    public record PlayerTarget(UUID uuid, String name, Player online) {}

    /** Resolves online names, last-known names from stored data, or Bukkit offline names when available. */
    public static PlayerTarget resolveTarget(String input) {
        if (input == null || input.isBlank()) return null;
        Player online = Bukkit.getPlayerExact(input);
        if (online != null) {
            SimpleEco.recordPlayer(online);
            return new PlayerTarget(online.getUniqueId(), online.getName(), online);
        }
        // Stored names are compared case-insensitively, and system accounts are skipped; a stored
        // key that is not a valid UUID is passed over and the search continues.
        if (SimpleEco.DATA != null) {
            SimpleEco.DATA.fixNulls();
            for (var entry : SimpleEco.DATA.playerNames.entrySet()) {
                String name = entry.getValue();
                if (name != null && name.equalsIgnoreCase(input) && !SimpleEco.isSystemAccount(entry.getKey())) {
                    try { return new PlayerTarget(UUID.fromString(entry.getKey()), name, null); } catch (IllegalArgumentException ignored) {}
                }
            }
            // The input may be a raw UUID, but it matches only if that exact string is a key of
            // the balances map, so a UUID typed in different letter case is not found.
            try {
                UUID uuid = UUID.fromString(input);
                if (SimpleEco.DATA.balances.containsKey(input)) return new PlayerTarget(uuid, SimpleEco.nameFor(input), null);
            } catch (IllegalArgumentException ignored) {}
        }
        // Last resort: the target is returned only if Bukkit has seen the player before or the
        // player is online, and the typed input is used when Bukkit has no name.
        OfflinePlayer offline = Bukkit.getOfflinePlayer(input);
        if (offline.hasPlayedBefore() || offline.isOnline()) {
            return new PlayerTarget(offline.getUniqueId(), offline.getName() == null ? input : offline.getName(), offline.getPlayer());
        }
        return null;
    }

    /**
     * Online targets go through recordPlayer; offline ones have their name stored directly, which
     * invalidates the leaderboard cache and saves at once.
     */
    public static void updateOnlineTarget(PlayerTarget target) {
        if (target.online() != null) {
            SimpleEco.recordPlayer(target.online());
        } else if (SimpleEco.DATA != null) {
            SimpleEco.DATA.fixNulls();
            SimpleEco.DATA.playerNames.put(target.uuid().toString(), target.name());
            LeaderboardCache.invalidate();
            SimpleEco.save();
        }
    }

    public static List<String> onlinePlayerNames(String partial) {
        String lower = partial == null ? "" : partial.toLowerCase();
        return Bukkit.getOnlinePlayers().stream().map(Player::getName)
                .filter(name -> name.toLowerCase().startsWith(lower)).collect(Collectors.toList());
    }

    /**
     * Online names come first, then stored names not already listed; contains is case-sensitive,
     * so names that differ only by case both appear.
     */
    public static List<String> knownPlayerNames(String partial) {
        String lower = partial == null ? "" : partial.toLowerCase();
        List<String> names = new ArrayList<>(onlinePlayerNames(partial));
        if (SimpleEco.DATA != null) {
            SimpleEco.DATA.fixNulls();
            for (String name : SimpleEco.DATA.playerNames.values()) {
                if (name != null && !name.isBlank() && name.toLowerCase().startsWith(lower) && !names.contains(name)) names.add(name);
            }
        }
        return names;
    }

    /**
     * Unlike the name helpers, this matches ids containing the text anywhere, keeps only positive
     * prices, and caps the list at 50 entries.
     */
    public static List<String> sellableItemIds(String partial) {
        String lower = partial == null ? "" : partial.toLowerCase();
        return PriceManager.allPrices().entrySet().stream()
                .filter(e -> e.getValue() != null && e.getValue() > 0)
                .map(Map.Entry::getKey)
                .filter(id -> id.toLowerCase().contains(lower))
                .limit(50)
                .collect(Collectors.toList());
    }

    public static List<String> filter(List<String> options, String partial) {
        String lower = partial == null ? "" : partial.toLowerCase();
        return options.stream().filter(o -> o.toLowerCase().startsWith(lower)).collect(Collectors.toList());
    }

    /**
     * Both parsers return null for non-numeric input instead of throwing; a null value still
     * throws NullPointerException from trim.
     */
    public static Long parseLong(String value) { try { return Long.parseLong(value.trim()); } catch (NumberFormatException e) { return null; } }
    public static Integer parseInt(String value) { try { return Integer.parseInt(value.trim()); } catch (NumberFormatException e) { return null; } }
}
