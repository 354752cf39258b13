// Stand-in for Paper's org.bukkit.entity.Player (the real API is not served here).
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.scoreboard.Scoreboard;

public interface Player extends HumanEntity, OfflinePlayer {
    boolean isSneaking();
    void setSneaking(boolean sneak);
    boolean performCommand(String command);
    @Deprecated void updateInventory();
    Scoreboard getScoreboard();
    void setScoreboard(Scoreboard scoreboard);
}
