/*
 * Keeps the chat texts in one static ordered map backed by a JSON file. load rebuilds the map from
 * the built-in defaults, lays the file's entries over them and saves the merged map back. Keys
 * added to the defaults therefore appear in the file, while edited texts survive. get and format
 * only read this map.
 */
package tamir.simpleeco;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;

public class EcoMessages {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * The TypeToken carries the generic type so that Gson builds a string-to-string map.
     */
    private static final Type TYPE = new TypeToken<LinkedHashMap<String, String>>(){}.getType();
    /**
     * The insertion order of the defaults becomes the key order in the written file. load refills
     * this same instance rather than replacing it.
     */
    private static final LinkedHashMap<String, String> messages = defaults();
    private static Path file;

    public static void load(Path messagesFile) {
        file = messagesFile;
        messages.clear();
        // The map is reset first so that a key removed from the file falls back to its default
        // instead of keeping the text from an earlier load.
        messages.putAll(defaults());
        try {
            if (Files.exists(file)) {
                String json = Files.readString(file, StandardCharsets.UTF_8);
                Map<String, String> loaded = GSON.fromJson(json, TYPE);
                if (loaded != null) {
                    for (Map.Entry<String, String> entry : loaded.entrySet()) {
                        // Entries with a null key or value are skipped. Keys that the defaults
                        // lack are kept and written back.
                        if (entry.getKey() != null && entry.getValue() != null) messages.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            save();
        } catch (Exception e) {
            // The backup is taken before the save below overwrites the unreadable file with the
            // map's current contents.
            Path backup = FileRecovery.backupCorrupt(file, "messages");
            SimpleEco.LOGGER.error("Failed to load {}. Using defaults. Backup: {}", file, backup, e);
            save();
        }
    }

    public static String get(String key) {
        // A missing key returns the key itself: get("unknown_key") gives "unknown_key", so a
        // missing text shows its key in chat.
        return messages.getOrDefault(key, key);
    }

    public static String format(String key, Map<String, String> tokens) {
        String message = get(key);
        if (tokens != null) {
            for (Map.Entry<String, String> entry : tokens.entrySet()) {
                // Tokens are applied one at a time in map order, and each replaces every {key}
                // occurrence, so a value that contains a later placeholder is replaced as well.
                // For example, pay_success with amount "$5" and player "p1" yields "You sent $5 to
                // p1."
                message = message.replace("{" + entry.getKey() + "}", entry.getValue() == null ? "" : entry.getValue());
            }
        }
        return message;
    }

    public static void save() {
        if (file == null) return;
        try {
            Files.createDirectories(file.getParent());
            Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
            Files.writeString(tmp, GSON.toJson(messages), StandardCharsets.UTF_8);
            try {
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException ignored) {
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            SimpleEco.LOGGER.error("Failed to save messages to {}.", file, e);
        }
    }

    private static LinkedHashMap<String, String> defaults() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("prefix", "[Eco] ");
        map.put("no_permission", "You do not have permission to use this command.");
        map.put("admin_no_permission", "You do not have permission to use this administrative command.");
        map.put("players_only", "This command can only be used by a player.");
        map.put("not_initialized", "Simple Eco has not finished initializing. Please try again.");
        map.put("menu_open_failed", "The requested menu could not be opened. Check the server log for details.");
        map.put("menu_action_failed", "That menu action could not be completed. Check the server log for details.");
        map.put("invalid_amount", "Please enter a valid amount.");
        map.put("feature_disabled", "This feature is disabled on this server.");
        map.put("player_not_found", "That player could not be found.");
        map.put("balance", "Your balance is {balance}.");
        map.put("rank", "Your rank: {rank}");
        map.put("pay_success", "You sent {amount} to {player}.");
        map.put("pay_received", "{player} sent you {amount}.");
        map.put("pay_self", "You cannot pay yourself.");
        map.put("not_enough_money", "You do not have enough money.");
        map.put("sell_disabled", "Selling is disabled.");
        map.put("hold_item", "Hold an item to sell or check its price.");
        map.put("not_sellable", "This item does not have a sell price.");
        map.put("sell_hand", "Sold {count}x {item} for {amount}.");
        map.put("sell_all", "Sold {count} items for {amount}.");
        map.put("sell_none", "You do not have any sellable items.");
        map.put("worth", "{item} is worth {amount} each.");
        map.put("leaderboard_disabled", "The money leaderboard is disabled.");
        map.put("reload", "SimpleEco config reloaded successfully.");
        map.put("save", "SimpleEco data saved.");
        map.put("save_failed", "Simple Eco data could not be saved. Check the server log for details.");
        return map;
    }
}
