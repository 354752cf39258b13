// Stand-in for Paper's org.bukkit.scoreboard.Score (the real API is not served here).
package org.bukkit.scoreboard;

public interface Score {
    void setScore(int score);
}
