// Stand-in for Paper's org.bukkit.command.TabCompleter (the real API is not served here).
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args);
}
