// Stand-in for Paper's org.bukkit.command.CommandExecutor (the real API is not served here).
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
