// Stand-in for Paper's org.bukkit.scoreboard.Objective (the real API is not served here).
package org.bukkit.scoreboard;

public interface Objective {
    String getName();
    @Deprecated String getDisplayName();
    @Deprecated void setDisplayName(String displayName);
    void setDisplaySlot(DisplaySlot slot);
    DisplaySlot getDisplaySlot();
    Score getScore(String entry);
    void unregister();
}
