// Stand-in for Paper's org.bukkit.command.Command (the real API is not served here).
package org.bukkit.command;

public abstract class Command {
    private final String name;
    private String usageMessage;

    protected Command(String name) { this.name = name; this.usageMessage = "/" + name; }
    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);
    public String getName() { return name; }
    public String getUsage() { return usageMessage; }
    public Command setUsage(String usage) { this.usageMessage = usage == null ? "" : usage; return this; }
}
