// Stand-in for Paper's org.bukkit.scoreboard.Scoreboard (the real API is not served here).
package org.bukkit.scoreboard;

public interface Scoreboard {
    @Deprecated Objective registerNewObjective(String name, String criteria, String displayName);
}
