// Stand-in for Paper's org.bukkit.scoreboard.DisplaySlot (the real API is not served here).
package org.bukkit.scoreboard;

/**
 * Paper also has PLAYER_LIST and BELOW_NAME.
 */
public enum DisplaySlot { SIDEBAR }
