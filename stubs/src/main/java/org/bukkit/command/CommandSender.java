// Stand-in for Paper's org.bukkit.command.CommandSender (the real API is not served here).
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

/** Holds Permissible's and ServerOperator's calls directly. */
public interface CommandSender extends Audience {
    void sendMessage(String message);
    String getName();
    boolean isOp();
    void setOp(boolean value);
    boolean isPermissionSet(String name);
    boolean hasPermission(String name);
}
