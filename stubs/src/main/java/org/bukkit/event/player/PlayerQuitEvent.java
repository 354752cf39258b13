// Stand-in for Paper's org.bukkit.event.player.PlayerQuitEvent (the real API is not served here).
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerQuitEvent extends PlayerEvent {
    private String quitMessage;

    public PlayerQuitEvent(Player who, String quitMessage) { super(who); this.quitMessage = quitMessage; }
    @Deprecated public String getQuitMessage() { return quitMessage; }
}
