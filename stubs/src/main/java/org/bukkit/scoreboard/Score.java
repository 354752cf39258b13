// Stand-in for Paper's org.bukkit.scoreboard.Score (the real API is not served here).
package org.bukkit.scoreboard;

public interface Score {
    String getEntry();
    int getScore();
    void setScore(int score);
    boolean isScoreSet();
}
