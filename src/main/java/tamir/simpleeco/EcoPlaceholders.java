/*
 * Resolves placeholder text for PlaceholderAPI. tryRegister creates and registers the nested
 * Expansion only when a plugin named PlaceholderAPI is loaded, and each request the Expansion
 * receives goes straight to value. value tries keys in a fixed order: the server-wide figures
 * first, then the top_N_name and top_N_balance form, and only then the per-player keys. Because of
 * that order, the first two kinds answer even when no player is given.
 */
package tamir.simpleeco;

import java.util.List;
import java.util.UUID;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Optional PlaceholderAPI hook (%simpleeco_...%). Only the nested Expansion names PlaceholderAPI types,
 * and it is created only when PlaceholderAPI is installed.
 */
public final class EcoPlaceholders {
    /**
     * Sample keys, each of which value answers.
     */
    public static final List<String> EXAMPLES = List.of("balance", "bank", "rank", "top_1_name", "top_1_balance",
            "server_total_money", "server_average_balance", "server_players_tracked");

    private EcoPlaceholders() {
    }

    public static void tryRegister(JavaPlugin plugin) {
        // Returns without doing anything when PlaceholderAPI is absent, so the Expansion class is
        // never constructed then.
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") == null) return;
        new Expansion(plugin.getDescription().getVersion()).register();
    }

    /** The value of one placeholder, or null when it is unknown, the module is off or it needs a player. */
    public static String value(OfflinePlayer player, String params) {
        if (!SimpleEco.moduleEnabled("placeholders") || params == null) return null;
        String server = switch (params) {
            case "server_total_money" -> MoneyUtil.money(LeaderboardCache.totalMoney());
            case "server_average_balance" -> MoneyUtil.money(LeaderboardCache.averageBalance());
            case "server_players_tracked" -> Integer.toString(LeaderboardCache.playersTracked());
            default -> null;
        };
        if (server != null) return server;
        // Splitting on underscores turns "top_3_name" into three parts. Keys with any other shape
        // skip the leaderboard branch and fall through to the per-player switch.
        String[] parts = params.split("_");
        if (parts.length == 3 && parts[0].equals("top") && (parts[2].equals("name") || parts[2].equals("balance"))) {
            // If the position text cannot be parsed, the key is treated as unknown and null is
            // returned.
            Integer position = Commands.parseInt(parts[1]);
            if (position == null) return null;
            LeaderboardCache.Entry entry = LeaderboardCache.top(position);
            // An empty string here means the key is valid but the cache has no entry at that
            // position. This differs from null, which marks an unknown key.
            if (entry == null) return "";
            return parts[2].equals("name") ? entry.name() : MoneyUtil.money(entry.balance());
        }
        // The remaining keys describe one player, so they need a player. Without one the result is
        // null.
        if (player == null) return null;
        UUID uuid = player.getUniqueId();
        return switch (params) {
            case "balance" -> MoneyUtil.money(SimpleEco.balance(uuid));
            case "bank" -> MoneyUtil.money(SimpleEco.stat(SimpleEco.DATA.bankBalances, uuid));
            case "rank" -> Integer.toString(SimpleEco.rank(uuid));
            default -> null;
        };
    }

    static final class Expansion extends PlaceholderExpansion {
        /**
         * The plugin's own version, taken from its description at registration and reported back
         * to PlaceholderAPI.
         */
        private final String version;

        Expansion(String version) {
            this.version = version;
        }

        @Override public String getIdentifier() { return SimpleEco.PLACEHOLDER_ID; }
        @Override public String getAuthor() { return "tamir"; }
        @Override public String getVersion() { return version; }
        /**
         * Returning true keeps the expansion registered when PlaceholderAPI reloads its
         * expansions.
         */
        @Override public boolean persist() { return true; }
        @Override public String onRequest(OfflinePlayer player, String params) { return value(player, params); }
    }
}
