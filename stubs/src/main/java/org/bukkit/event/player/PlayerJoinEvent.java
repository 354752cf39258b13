// Stand-in for Paper's org.bukkit.event.player.PlayerJoinEvent (the real API is not served here).
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerJoinEvent extends PlayerEvent {
    private String joinMessage;

    public PlayerJoinEvent(Player who, String joinMessage) { super(who); this.joinMessage = joinMessage; }
    @Deprecated public String getJoinMessage() { return joinMessage; }
}
