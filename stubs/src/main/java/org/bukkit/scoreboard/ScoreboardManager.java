// Stand-in for Paper's org.bukkit.scoreboard.ScoreboardManager (the real API is not served here).
package org.bukkit.scoreboard;

public interface ScoreboardManager {
    Scoreboard getMainScoreboard();
    Scoreboard getNewScoreboard();
}
