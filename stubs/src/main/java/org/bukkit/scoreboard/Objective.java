// Stand-in for Paper's org.bukkit.scoreboard.Objective (the real API is not served here).
package org.bukkit.scoreboard;

public interface Objective {
    void setDisplaySlot(DisplaySlot slot);
    Score getScore(String entry);
}
