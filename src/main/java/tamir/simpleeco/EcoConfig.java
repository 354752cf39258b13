/*
 * Holds the economy settings as one static instance backed by a JSON file. load parses the file
 * with Gson, repairs the values with fix and writes the result back, so clamped values and any
 * fields the file lacked reach disk. A file that fails to read or parse gets a backup through
 * FileRecovery before defaults replace it. save writes a sibling .tmp file and moves it over the
 * target. setModuleEnabled toggles one module at runtime, keeps the legacy top-level enable flags
 * in step with Modules, and rolls back if saving fails.
 */
package tamir.simpleeco;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public class EcoConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Starts as defaults so current() returns usable values before load runs. load swaps the
     * reference instead of mutating the object, so a caller holding an old instance keeps its old
     * values.
     */
    private static EcoConfig current = new EcoConfig();
    private static Path file;

    /**
     * These initializers also act as defaults for keys missing from the file, because Gson creates
     * the object through the no-argument constructor before it fills in the keys that are present.
     */
    public long startingMoney = SimpleEco.START_MONEY;
    public String currencySymbol = "$";
    public String currencyName = "Coins";
    public boolean allowNegativeBalances = false;
    public long maxPaymentAmount = 1_000_000_000L;
    public boolean enableLeaderboard = true;
    public boolean enablePlaceholderApi = true;
    public boolean enableSellSystem = true;
    public boolean debugMode = false;
    public int autosaveSeconds = 300;
    public Modules modules = new Modules();
    public Performance performance = new Performance();

    public static void load(Path configFile) {
        file = configFile;
        try {
            // A missing file, or an empty one for which Gson returns null, falls through to the
            // defaults below without any backup.
            if (Files.exists(file)) {
                String json = Files.readString(file, StandardCharsets.UTF_8);
                EcoConfig loaded = GSON.fromJson(json, EcoConfig.class);
                if (loaded != null) {
                    current = loaded;
                    current.fix();
                    save();
                    return;
                }
            }
        } catch (Exception e) {
            // The backup is taken before the save below replaces the unreadable file with
            // defaults.
            Path backup = FileRecovery.backupCorrupt(file, "configuration");
            SimpleEco.LOGGER.error("Failed to load {}. Using defaults. Backup: {}", file, backup, e);
        }
        current = new EcoConfig();
        current.fix();
        save();
    }

    public static EcoConfig current() { return current; }

    public static boolean save() {
        if (file == null) return false;
        try {
            Files.createDirectories(file.getParent());
            Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
            Files.writeString(tmp, GSON.toJson(current), StandardCharsets.UTF_8);
            try {
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException ignored) {
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
            }
            return true;
        } catch (IOException e) {
            SimpleEco.LOGGER.error("Failed to save configuration to {}.", file, e);
            return false;
        }
    }

    /**
     * An unknown name returns false before anything changes, so the snapshots below are only
     * restored for recognized modules. synchronized stops two toggles from interleaving their
     * snapshots and rollbacks.
     */
    public static synchronized boolean setModuleEnabled(String module, boolean enabled) {
        boolean previous = current.modules.isEnabled(module);
        boolean previousLeaderboard = current.enableLeaderboard;
        boolean previousPlaceholderApi = current.enablePlaceholderApi;
        boolean previousSellSystem = current.enableSellSystem;
        if (!current.modules.setEnabled(module, enabled)) {
            return false;
        }
        // Copying the three switches into the legacy flags matters because fix turns a module off
        // whenever its flag is false. Enabling selling while enableSellSystem stayed false would
        // be undone on the next load.
        current.enableLeaderboard = current.modules.leaderboards;
        current.enablePlaceholderApi = current.modules.placeholders;
        current.enableSellSystem = current.modules.selling;
        if (save()) {
            SimpleEco.applyModuleCompatibilityFlags();
            return true;
        }
        // After a failed save, every snapshot is restored and the flags are reapplied, so runtime
        // state matches the unchanged file.
        current.modules.setEnabled(module, previous);
        current.enableLeaderboard = previousLeaderboard;
        current.enablePlaceholderApi = previousPlaceholderApi;
        current.enableSellSystem = previousSellSystem;
        SimpleEco.applyModuleCompatibilityFlags();
        return false;
    }

    /**
     * Repairs values in place. Null sections are recreated, negatives and blanks fall back to
     * floors or defaults, and then each section clamps its own fields.
     */
    private void fix() {
        if (modules == null) modules = new Modules();
        if (performance == null) performance = new Performance();
        if (startingMoney < 0L) startingMoney = 0L;
        if (currencySymbol == null || currencySymbol.isBlank()) currencySymbol = "$";
        if (currencyName == null || currencyName.isBlank()) currencyName = "Coins";
        if (maxPaymentAmount < 1L) maxPaymentAmount = 1L;
        // This is only a floor. The final assignment replaces it from performance.autosaveMinutes:
        // 5 minutes gives 300 seconds, and the 1-minute floor gives 60.
        if (autosaveSeconds < 30) autosaveSeconds = 30;
        modules.fix();
        performance.fix();
        // A false legacy flag wins over the module switch. For example, enableSellSystem false
        // with modules.selling true leaves selling off.
        if (!enableLeaderboard) modules.leaderboards = false;
        if (!enablePlaceholderApi) modules.placeholders = false;
        if (!enableSellSystem) modules.selling = false;
        // The autosave interval is derived from the performance settings.
        autosaveSeconds = Math.max(30, performance.autosaveMinutes * 60);
    }

    /**
     * Module switches are written under snake_case keys; the alternate names let files that use
     * camelCase keys load too.
     */
    public static class Modules {
        public boolean economy = true;
        public boolean selling = true;
        @SerializedName(value = "dynamic_market", alternate = "dynamicMarket") public boolean dynamicMarket = true;
        @SerializedName(value = "auction_house", alternate = "auctionHouse") public boolean auctionHouse = false;
        @SerializedName(value = "buy_orders", alternate = "buyOrders") public boolean buyOrders = false;
        @SerializedName(value = "player_shops", alternate = "playerShops") public boolean playerShops = true;
        public boolean jobs = false;
        @SerializedName(value = "daily_rewards", alternate = "dailyRewards") public boolean dailyRewards = true;
        public boolean bank = true;
        public boolean teams = false;
        public boolean homes = true;
        public boolean teleport = true;
        public boolean leaderboards = true;
        public boolean placeholders = true;
        @SerializedName(value = "admin_panel", alternate = "adminPanel") public boolean adminPanel = true;
        public boolean backups = true;
        @SerializedName(value = "transaction_history", alternate = "transactionHistory") public boolean transactionHistory = true;
        @SerializedName(value = "economy_health", alternate = "economyHealth") public boolean economyHealth = true;
        public boolean hud = false;

        public void fix() { }

        /**
         * Null becomes the empty string because a switch on a null String throws. Any name not
         * listed reads as disabled.
         */
        public boolean isEnabled(String module) {
            return switch (module == null ? "" : module) {
                case "economy" -> economy;
                case "selling" -> selling;
                case "dynamic_market" -> dynamicMarket;
                case "auction_house" -> auctionHouse;
                case "buy_orders" -> buyOrders;
                case "player_shops" -> playerShops;
                case "jobs" -> jobs;
                case "daily_rewards" -> dailyRewards;
                case "bank" -> bank;
                case "teams" -> teams;
                case "homes" -> homes;
                case "teleport" -> teleport;
                case "leaderboards" -> leaderboards;
                case "placeholders" -> placeholders;
                case "admin_panel" -> adminPanel;
                case "backups" -> backups;
                case "transaction_history" -> transactionHistory;
                case "economy_health" -> economyHealth;
                case "hud" -> hud;
                default -> false;
            };
        }

        /**
         * Returns true only when the name matched a field, which lets callers tell an unknown
         * module from a successful change.
         */
        public boolean setEnabled(String module, boolean enabled) {
            switch (module == null ? "" : module) {
                case "economy" -> economy = enabled;
                case "selling" -> selling = enabled;
                case "dynamic_market" -> dynamicMarket = enabled;
                case "auction_house" -> auctionHouse = enabled;
                case "buy_orders" -> buyOrders = enabled;
                case "player_shops" -> playerShops = enabled;
                case "jobs" -> jobs = enabled;
                case "daily_rewards" -> dailyRewards = enabled;
                case "bank" -> bank = enabled;
                case "teams" -> teams = enabled;
                case "homes" -> homes = enabled;
                case "teleport" -> teleport = enabled;
                case "leaderboards" -> leaderboards = enabled;
                case "placeholders" -> placeholders = enabled;
                case "admin_panel" -> adminPanel = enabled;
                case "backups" -> backups = enabled;
                case "transaction_history" -> transactionHistory = enabled;
                case "economy_health" -> economyHealth = enabled;
                case "hud" -> hud = enabled;
                default -> {
                    return false;
                }
            }
            return true;
        }
    }

    public static class Performance {
        public int leaderboardUpdateSeconds = 60;
        public int marketUpdateMinutes = 30;
        public int autosaveMinutes = 5;
        public int maxTransactionsPerPlayer = 500;
        public int maxAuctionListingsPerPlayer = 20;

        /**
         * Raises each value below its minimum to that minimum; for example, a
         * leaderboardUpdateSeconds of 5 becomes 10.
         */
        public void fix() {
            if (leaderboardUpdateSeconds < 10) leaderboardUpdateSeconds = 10;
            if (marketUpdateMinutes < 1) marketUpdateMinutes = 1;
            if (autosaveMinutes < 1) autosaveMinutes = 1;
            if (maxTransactionsPerPlayer < 25) maxTransactionsPerPlayer = 25;
            if (maxAuctionListingsPerPlayer < 1) maxAuctionListingsPerPlayer = 1;
        }
    }
}
