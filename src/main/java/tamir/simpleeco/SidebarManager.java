/*
 * Draws or removes a per-player sidebar showing balance, bank balance and rank.
 */
package tamir.simpleeco;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;

/** The hud sidebar with the player's balance, bank balance and rank. */
public final class SidebarManager {
    private SidebarManager() {
    }

    public static void update(Player player) {
        UUID uuid = player.getUniqueId();
        // Players without a stored choice see the sidebar. When the module or the player's choice
        // is off, the player goes back to the main scoreboard.
        if (!SimpleEco.moduleEnabled("hud") || !SimpleEco.DATA.hudEnabled.getOrDefault(uuid.toString(), true)) {
            clear(player);
            return;
        }
        // A new scoreboard is built on every call, so lines carrying old amounts never remain.
        Scoreboard board = Bukkit.getScoreboardManager().getNewScoreboard();
        Objective objective = board.registerNewObjective("simpleeco", "dummy", SimpleEco.DATA.sidebar.title);
        objective.setDisplaySlot(DisplaySlot.SIDEBAR);
        int rank = SimpleEco.rank(uuid);
        String[] lines = {
                "§7Balance: §a" + MoneyUtil.money(SimpleEco.balance(uuid)),
                "§7Bank: §a" + MoneyUtil.money(SimpleEco.stat(SimpleEco.DATA.bankBalances, uuid)),
                "§7Rank: §e" + (rank <= 0 ? "None" : "#" + rank)
        };
        // The scores run 3, 2, 1. The sidebar shows higher scores first, so Balance is at the top.
        // Each line text is also its entry name, and the three differing prefixes keep the entries
        // apart.
        for (int i = 0; i < lines.length; i++) objective.getScore(lines[i]).setScore(lines.length - i);
        player.setScoreboard(board);
    }

    public static void clear(Player player) {
        player.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
    }
}
