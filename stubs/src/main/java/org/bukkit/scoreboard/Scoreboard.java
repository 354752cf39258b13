// Stand-in for Paper's org.bukkit.scoreboard.Scoreboard (the real API is not served here).
package org.bukkit.scoreboard;

import java.util.Set;

public interface Scoreboard {
    @Deprecated Objective registerNewObjective(String name, String criteria, String displayName);
    Objective getObjective(String name);
    Objective getObjective(DisplaySlot slot);
    void resetScores(String entry);
    Set<String> getEntries();
    void clearSlot(DisplaySlot slot);
}
