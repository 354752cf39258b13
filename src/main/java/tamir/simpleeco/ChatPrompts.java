/*
 * Holds at most one pending chat-answer callback per player: prompt registers it and messages the
 * player, and consume, given that player's next chat line, removes the callback and runs it. A new
 * prompt replaces any earlier one for the same player.
 */
package tamir.simpleeco;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class ChatPrompts {
    /**
     * A concurrent map, because consume checks whether it is running off the main thread, so the
     * map is shared across threads.
     */
    private static final Map<UUID, Consumer<String>> PENDING = new ConcurrentHashMap<>();
    private ChatPrompts() {}

    public static void prompt(Player player, String message, Consumer<String> onInput) {
        if (player == null) return;
        PENDING.put(player.getUniqueId(), onInput);
        player.sendMessage(SimpleEco.prefix(message));
        player.sendMessage(SimpleEco.prefix("§7Type your answer in chat, or §ccancel§7 to stop."));
    }

    public static boolean hasPending(Player player) {
        return player != null && PENDING.containsKey(player.getUniqueId());
    }

    public static void cancel(UUID playerId) {
        if (playerId != null) PENDING.remove(playerId);
    }

    public static boolean consume(Player player, String message) {
        // Removing before running makes each callback fire at most once, including when the reply
        // is cancel.
        Consumer<String> onInput = PENDING.remove(player.getUniqueId());
        if (onInput == null) return false;
        String trimmed = message == null ? "" : message.trim();
        if (trimmed.equalsIgnoreCase("cancel")) {
            runSync(() -> SimpleEco.msg(player, "Cancelled."));
            return true;
        }
        runSync(() -> onInput.accept(trimmed));
        return true;
    }

    private static void runSync(Runnable action) {
        // Runs inline on the main thread or when no plugin instance exists; otherwise it is
        // scheduled onto the main thread for a later tick.
        if (Bukkit.isPrimaryThread() || SimpleEcoPlugin.get() == null) action.run();
        else Bukkit.getScheduler().runTask(SimpleEcoPlugin.get(), action);
    }
}
