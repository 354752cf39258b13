/*
 * Keeps one global economy in memory as the static DATA object and persists it through an
 * EconomyStorage on economy.json in the data folder. init must run first: it loads the config,
 * message, price and bot files, reads the stored data and drops accounts that were never used;
 * until storage is set, isReady is false and serverTick does nothing. Wallet, bank and stat
 * changes go through the static methods here, which adjust DATA's maps keyed by UUID string,
 * invalidate the leaderboard cache when balances move, and mostly save right away. serverTick
 * drives the bot ticks, sidebar refresh and periodic autosave, and shutdown saves before clearing
 * per-server state.
 */
package tamir.simpleeco;

import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Paper economy facade. One global economy is stored in economy.json inside the plugin data folder.
 */
public final class SimpleEco {
    public static final String MOD_ID = "simpleeco";
    public static final String PLACEHOLDER_ID = "simpleeco";
    public static final long START_MONEY = 1000L;

    /**
     * SimpleEcoPlugin.onEnable replaces this with one wrapping the plugin's own logger, so this
     * initial value only serves use before that point.
     */
    public static PluginLogger LOGGER = new PluginLogger(Logger.getLogger(MOD_ID));
    /**
     * Starts as an empty EconomyData so that reads before init do not hit null; init and
     * reloadConfigs replace it with what storage loads.
     */
    public static EconomyData DATA = new EconomyData();

    private static EconomyStorage storage;
    private static Path configDir;
    private static int autosaveTicks;
    private static int hudTicks;
    /**
     * Join times in epoch milliseconds keyed by UUID string, held only in memory: filled on join,
     * removed on disconnect, cleared on shutdown and never written to economy.json.
     */
    private static final Map<String, Long> sessionStarts = new HashMap<>();

    private SimpleEco() {
    }

    /**
     * Config files load before the economy data because startingMoney(), which ghost removal uses,
     * reads EcoConfig. Bots get one load from the folder here and a second call once DATA is
     * ready.
     */
    public static void init(Path dataFolder) {
        configDir = dataFolder;
        EcoConfig.load(configDir.resolve("config.json"));
        EcoMessages.load(configDir.resolve("messages.json"));
        PriceManager.load(configDir.resolve("prices.json"));
        PriceTooltipManager.load(configDir.resolve("price-tooltips.json"));
        EconomyBotManager.load(configDir);

        storage = new EconomyStorage(configDir.resolve("economy.json"));
        // A null load result falls back to an empty economy, so the rest of init can rely on DATA.
        DATA = storage.load();
        if (DATA == null) DATA = new EconomyData();
        DATA.fixNulls();
        applyModuleCompatibilityFlags();
        // Aligns the day and week keys with the current date before anything reads the period
        // stats, clearing totals left over from an older period.
        ensurePeriodKeys();
        EconomyBotManager.onEconomyDataReady(configDir);
        LeaderboardCache.invalidate();
        // Ghost removal changes balances, so the cache is invalidated again and the file is
        // rewritten only when at least one entry was dropped.
        int ghosts = removeGhostAccounts();
        if (ghosts > 0) {
            LOGGER.info("Removed {} unused account(s) that name lookups had created.", ghosts);
            LeaderboardCache.invalidate();
            save();
        }
        LOGGER.info("Initialized Simple Eco data at {} ({} tracked balances).", storage.file().toAbsolutePath(), DATA.balances.size());
    }

    /**
     * Saves first, while storage and DATA are still intact, then resets the tick counters,
     * sessions and the other managers' server state so a later init starts fresh.
     */
    public static void shutdown() {
        save();
        sessionStarts.clear();
        autosaveTicks = 0;
        hudTicks = 0;
        CurrencyManager.clearServerState();
        TeleportManager.clearServerState();
        EconomyBotManager.clearServerState();
        EconomyAnalyzer.resetSmoothed();
        ShopCreationManager.clearAll();
        LeaderboardCache.invalidate();
    }

    /**
     * Called once per server tick by the plugin's repeating task. The bot tick runs every tick
     * while the dynamic market module is on.
     */
    public static void serverTick() {
        if (!isReady()) return;
        autosaveTicks++;
        if (DATA != null) DATA.fixNulls();
        if (moduleEnabled("dynamic_market")) EconomyBotManager.tick();
        hudTicks++;
        // Sidebars refresh every 100 ticks, about five seconds at 20 ticks per second, and only
        // with the hud module on; the counter still resets when the module is off.
        if (hudTicks >= 100) {
            hudTicks = 0;
            if (moduleEnabled("hud") && DATA != null) {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    SidebarManager.update(player);
                }
            }
        }
        // Autosave seconds are floored at 30 and turned into ticks: a setting of 10 gives 30 * 20
        // = 600 ticks, and 120 gives 2400.
        int interval = Math.max(30, EcoConfig.current().autosaveSeconds) * 20;
        if (autosaveTicks >= interval) {
            autosaveTicks = 0;
            save();
        }
    }

    /**
     * Returns false without writing before init; otherwise period keys are refreshed so a stale
     * day or week is cleared before the write, and the result is whatever storage.save reports.
     */
    public static boolean save() {
        if (storage == null || DATA == null) return false;
        DATA.fixNulls();
        ensurePeriodKeys();
        return storage.save(DATA);
    }

    public static Path configDir() { return configDir; }
    public static Path economyFile() { return storage == null ? null : storage.file(); }
    public static boolean isReady() { return storage != null && DATA != null; }

    /**
     * Reloads plugin files and rebuilds in-memory state from economy.json.
     */
    public static void reloadConfigs() {
        // Does nothing before init. Data is re-read from storage, replacing the in-memory copy;
        // with no storage the current DATA is kept. Unlike init, this does not prune ghost
        // accounts.
        if (configDir == null) return;
        EcoConfig.load(configDir.resolve("config.json"));
        EcoMessages.load(configDir.resolve("messages.json"));
        DATA = storage == null ? DATA : storage.load();
        if (DATA == null) DATA = new EconomyData();
        DATA.fixNulls();
        ensurePeriodKeys();
        PriceManager.load(configDir.resolve("prices.json"));
        PriceTooltipManager.load(configDir.resolve("price-tooltips.json"));
        applyModuleCompatibilityFlags();
        EconomyBotManager.reload();
        LeaderboardCache.invalidate();
        LOGGER.info("Reloaded Simple Eco configuration and economy data from {}.",
                storage == null ? "no active storage" : storage.file());
    }

    public static long startingMoney() { return EcoConfig.current().startingMoney; }

    /**
     * A UUID with no entry reads as the current configured starting money without adding an entry,
     * so changing that setting also changes what untouched accounts show; a null UUID reads as 0.
     */
    public static synchronized long balance(UUID uuid) {
        if (uuid == null) return 0L;
        if (DATA == null) DATA = new EconomyData();
        DATA.fixNulls();
        return DATA.balances.getOrDefault(uuid.toString(), startingMoney());
    }

    public static String balanceText(UUID uuid) { return MoneyUtil.money(balance(uuid)); }
    public static String formatMoney(long amount) { return MoneyUtil.money(amount); }

    /**
     * Unless negative balances are allowed, amounts below zero are stored as 0, so -50 becomes 0.
     * Every call invalidates the leaderboard cache and saves.
     */
    public static synchronized void setBalance(UUID uuid, long amount) {
        if (uuid == null) return;
        if (DATA == null) DATA = new EconomyData();
        DATA.fixNulls();
        long value = EcoConfig.current().allowNegativeBalances ? amount : Math.max(0L, amount);
        DATA.balances.put(uuid.toString(), value);
        LeaderboardCache.invalidate();
        save();
    }

    /**
     * Non-positive amounts are ignored. The credit goes through addRaw, which clamps on overflow,
     * and is counted in totalEarned.
     */
    public static synchronized void add(UUID uuid, long amount) {
        if (amount <= 0L) return;
        addRaw(uuid, amount);
        bumpStat(DATA.totalEarned, uuid, amount);
        save();
    }

    /**
     * Returns how much actually left the wallet: with 300 held and 500 requested, negatives off
     * stores 0 and returns 300, negatives on stores -200 and returns 500. Spending stats are not
     * touched.
     */
    public static synchronized long remove(UUID uuid, long amount) {
        if (amount <= 0L) return 0L;
        long before = balance(uuid);
        long after = EcoConfig.current().allowNegativeBalances ? before - amount : Math.max(0L, before - amount);
        setBalance(uuid, after);
        return before - after;
    }

    /**
     * All-or-nothing: fails unless the current balance covers the amount, so the following remove
     * always takes the full amount. With a balance of 300, taking 500 returns false and leaves
     * 300.
     */
    public static synchronized boolean take(UUID uuid, long amount) {
        if (amount <= 0L) return false;
        if (balance(uuid) < amount) return false;
        remove(uuid, amount);
        return true;
    }

    /**
     * Self-payments and non-positive amounts are refused. The balance move is delegated to
     * DATA.transferBalance, passing the starting money; only when it reports success are the
     * sender's spent and sent totals and the target's earned and received totals raised, a
     * transaction line added and the data saved.
     */
    public static synchronized boolean transfer(Player sender, Player target, long amount) {
        if (amount <= 0L || sender == null || target == null) return false;
        if (sender.getUniqueId().equals(target.getUniqueId())) return false;
        if (!DATA.transferBalance(sender.getUniqueId(), target.getUniqueId(), amount, startingMoney())) return false;
        LeaderboardCache.invalidate();
        bumpStat(DATA.totalSpent, sender.getUniqueId(), amount);
        bumpStat(DATA.moneySent, sender.getUniqueId(), amount);
        bumpStat(DATA.totalEarned, target.getUniqueId(), amount);
        bumpStat(DATA.moneyReceived, target.getUniqueId(), amount);
        recordTransaction(sender.getName() + " paid " + target.getName() + " " + MoneyUtil.money(amount));
        save();
        return true;
    }

    /** Transfers up to {@code requested} coins; returns the amount actually moved. */
    public static synchronized long depositToBank(UUID uuid, long requested) {
        if (uuid == null || requested <= 0L) return 0L;
        DATA.fixNulls();
        String key = uuid.toString();
        long wallet = balance(uuid);
        long bank = Math.max(0L, DATA.bankBalances.getOrDefault(key, 0L));
        long capacity = Long.MAX_VALUE - bank;
        long amount = Math.min(Math.min(wallet, requested), capacity);
        if (amount <= 0L) return 0L;
        DATA.balances.put(key, wallet - amount);
        DATA.bankBalances.put(key, bank + amount);
        LeaderboardCache.invalidate();
        save();
        return amount;
    }

    /** Transfers up to {@code requested} coins; returns the amount actually moved. */
    public static synchronized long withdrawFromBank(UUID uuid, long requested) {
        if (uuid == null || requested <= 0L) return 0L;
        DATA.fixNulls();
        String key = uuid.toString();
        long wallet = balance(uuid);
        long bank = Math.max(0L, DATA.bankBalances.getOrDefault(key, 0L));
        long capacity = Long.MAX_VALUE - wallet;
        long amount = Math.min(Math.min(bank, requested), capacity);
        if (amount <= 0L) return 0L;
        DATA.bankBalances.put(key, bank - amount);
        DATA.balances.put(key, wallet + amount);
        LeaderboardCache.invalidate();
        save();
        return amount;
    }

    /** Records money from a sale payout using total value and total sold item count. */
    public static synchronized void recordSale(Player player, String itemName, long itemCount, long value) {
        if (player == null || value <= 0L) return;
        UUID uuid = player.getUniqueId();
        String key = uuid.toString();
        String displayName = itemName == null || itemName.isBlank() ? "Unknown Item" : itemName.contains(":") ? SellUtil.cleanName(itemName) : itemName;
        ensurePeriodKeys();
        addRaw(uuid, value);
        bumpStat(DATA.totalEarned, uuid, value);
        bumpStat(DATA.todayEarned, uuid, value);
        bumpStat(DATA.weeklyEarned, uuid, value);
        // An itemCount of 0 or less adds nothing, since bumpStat skips non-positive amounts.
        bumpStat(DATA.itemsSold, uuid, itemCount);
        DATA.lastSaleValue.put(key, value);
        DATA.lastSaleItem.put(key, displayName);
        recordTransaction(player.getName() + " sold " + itemCount + " " + displayName + " for " + MoneyUtil.money(value));
        save();
    }

    public static synchronized void recordMarketSale(String itemId, long itemCount) {
    }

    /** Records a buy transaction for recent transactions and totalSpent leaderboard. */
    public static synchronized void recordPurchase(Player player, String itemName, int itemCount, long value, String currencyId) {
        // Only purchases whose currency normalizes to money raise totalSpent; other currencies and
        // zero-cost purchases are still written to the transaction list. Unlike recordSale, the
        // item name is always cleaned.
        if (player == null || itemCount <= 0 || value < 0L) return;
        DATA.fixNulls();
        if ("money".equals(CurrencyManager.normalize(currencyId)) && value > 0L) {
            bumpStat(DATA.totalSpent, player.getUniqueId(), value);
        }
        String displayName = itemName == null || itemName.isBlank() ? "Unknown Item" : SellUtil.cleanName(itemName);
        recordTransaction(player.getName() + " bought " + itemCount + "x " + displayName + " for " + CurrencyManager.format(currencyId, value));
        save();
    }

    /**
     * Null arguments and accounts without an entry read as 0.
     */
    public static long stat(Map<String, Long> stats, UUID uuid) {
        if (stats == null || uuid == null) return 0L;
        return stats.getOrDefault(uuid.toString(), 0L);
    }

    public static String stringStat(Map<String, String> stats, UUID uuid, String fallback) {
        if (stats == null || uuid == null) return fallback;
        String value = stats.get(uuid.toString());
        // Blank stored values fall back just like missing ones.
        return value == null || value.isBlank() ? fallback : value;
    }

    public static boolean moduleEnabled(String module) { return EcoConfig.current().modules.isEnabled(module); }

    /**
     * Copies the selling and player shop module switches into DATA's flags; init and reloadConfigs
     * call it after loading so the flags follow the current config.
     */
    public static void applyModuleCompatibilityFlags() {
        if (DATA == null) return;
        DATA.sellingEnabled = moduleEnabled("selling");
        DATA.shopEnabled = moduleEnabled("player_shops");
    }

    /**
     * Called on join. firstSeen keeps the earliest join while the name, lastSeen and session start
     * are overwritten each time; having these timestamps also keeps the account out of
     * removeGhostAccounts.
     */
    public static void recordPlayer(Player player) {
        if (player == null || DATA == null) return;
        DATA.fixNulls();
        long now = System.currentTimeMillis();
        String uuid = player.getUniqueId().toString();
        String name = player.getName();
        DATA.playerNames.put(uuid, name);
        DATA.firstSeen.putIfAbsent(uuid, now);
        DATA.lastSeen.put(uuid, now);
        sessionStarts.put(uuid, now);
        DATA.getOrCreateBalance(player.getUniqueId(), startingMoney());
        LeaderboardCache.invalidate();
        save();
    }

    /**
     * Stamps lastSeen and drops the in-memory session start, so sessionStartedAt returns 0 for
     * this player afterwards.
     */
    public static void recordDisconnect(Player player) {
        if (player == null || DATA == null) return;
        DATA.fixNulls();
        DATA.lastSeen.put(player.getUniqueId().toString(), System.currentTimeMillis());
        sessionStarts.remove(player.getUniqueId().toString());
        save();
    }

    public static long sessionStartedAt(UUID uuid) {
        if (uuid == null) return 0L;
        return sessionStarts.getOrDefault(uuid.toString(), 0L);
    }

    /**
     * Marks or unmarks a UUID as a system account.
     * System accounts keep real balances but are left out of player balance listings.
     */
    public static synchronized void setSystemAccount(UUID uuid, boolean system) {
        // The cache is invalidated and the data saved only when add or remove reports a change.
        if (uuid == null || DATA == null) return;
        DATA.fixNulls();
        boolean changed = system
                ? DATA.systemAccounts.add(uuid.toString())
                : DATA.systemAccounts.remove(uuid.toString());
        if (changed) {
            LeaderboardCache.invalidate();
            save();
        }
    }

    public static boolean isSystemAccount(String uuid) {
        // DATA is read once into a local, so all checks use the same object even if DATA is
        // reassigned meanwhile.
        EconomyData data = DATA;
        return uuid != null && data != null && data.systemAccounts != null
                && data.systemAccounts.contains(uuid);
    }

    /** Returns a filtered copy of player balances for leaderboard-style displays. */
    public static Map<String, Long> playerBalances() {
        // A new map is built, so callers may change it freely; system accounts are skipped here
        // but keep their entries in DATA.
        Map<String, Long> out = new HashMap<>();
        if (DATA == null) return out;
        DATA.fixNulls();
        for (Map.Entry<String, Long> entry : DATA.balances.entrySet()) {
            if (!isSystemAccount(entry.getKey())) {
                out.put(entry.getKey(), entry.getValue());
            }
        }
        return out;
    }

    /**
     * Removes ghost accounts: balance entries that were never seen online, are not
     * system accounts, still sit at the starting balance, and have no bank money or stats.
     */
    private static int removeGhostAccounts() {
        // Example with starting money 1000: a never-seen key at 1000 with no bank money and none
        // of the listed stats is removed along with its saved name, while one at 1001, or one with
        // a totalEarned entry, stays. The loop walks a copy of the keys because entries are
        // removed during it.
        if (DATA == null) return 0;
        DATA.fixNulls();
        long start = startingMoney();
        int removed = 0;
        for (String key : new ArrayList<>(DATA.balances.keySet())) {
            if (DATA.firstSeen.containsKey(key) || DATA.lastSeen.containsKey(key)) continue;
            if (isSystemAccount(key)) continue;
            Long balance = DATA.balances.get(key);
            // Comparing the Long with a long unboxes it, so this is a numeric comparison.
            if (balance == null || balance != start) continue;
            if (DATA.bankBalances.getOrDefault(key, 0L) != 0L) continue;
            if (DATA.totalEarned.containsKey(key) || DATA.totalSpent.containsKey(key)) continue;
            if (DATA.itemsSold.containsKey(key) || DATA.moneySent.containsKey(key)
                    || DATA.moneyReceived.containsKey(key)) continue;
            DATA.balances.remove(key);
            DATA.playerNames.remove(key);
            removed++;
        }
        return removed;
    }

    public static String nameFor(String uuidString) {
        // Prefers the live name of an online player, then the name saved on join; a string that is
        // not a valid UUID skips the online lookup instead of throwing.
        if (uuidString == null || uuidString.isBlank()) return "Unknown Player";
        try {
            Player online = Bukkit.getPlayer(UUID.fromString(uuidString));
            if (online != null) return online.getName();
        } catch (IllegalArgumentException ignored) {
        }
        if (DATA != null) {
            DATA.fixNulls();
            String saved = DATA.playerNames.get(uuidString);
            if (saved != null && !saved.isBlank()) return saved;
        }
        return "Unknown Player";
    }

    public static boolean isOnline(String uuidString) {
        // Malformed UUID strings count as offline.
        if (uuidString == null) return false;
        try {
            return Bukkit.getPlayer(UUID.fromString(uuidString)) != null;
        } catch (IllegalArgumentException ignored) {
            return false;
        }
    }

    public static int rank(UUID uuid) { return LeaderboardCache.rank(uuid); }

    public static String prefix(String message) { return EcoMessages.get("prefix") + message; }
    public static void msg(CommandSender recipient, String message) { if (recipient != null) recipient.sendMessage(prefix(message)); }

    public static void recordTransaction(String message) {
        // New lines go to the front, prefixed with an ISO-8601 UTC timestamp from Instant, and the
        // oldest are trimmed from the end: with a limit of 50 and 50 stored, adding one makes 51
        // and the last is removed. A limit of zero or less empties the list. Nothing is saved
        // here; callers save.
        if (DATA == null || message == null || message.isBlank()) return;
        DATA.fixNulls();
        DATA.recentTransactions.add(0, Instant.now() + " " + message);
        int limit = EcoConfig.current().performance.maxTransactionsPerPlayer;
        while (DATA.recentTransactions.size() > limit) DATA.recentTransactions.remove(DATA.recentTransactions.size() - 1);
    }

    public static void recordAdminAction(CommandSender source, String message) {
        // Non-player senders are logged as Console. The line goes to the admin list with the same
        // trimming rule and is mirrored into recent transactions with an ADMIN prefix, then saved.
        if (DATA == null || message == null || message.isBlank()) return;
        DATA.fixNulls();
        String actor = source instanceof Player p ? p.getName() : "Console";
        DATA.adminActions.add(0, Instant.now() + " " + actor + ": " + message);
        int limit = EcoConfig.current().performance.maxTransactionsPerPlayer;
        while (DATA.adminActions.size() > limit) DATA.adminActions.remove(DATA.adminActions.size() - 1);
        recordTransaction("ADMIN " + actor + ": " + message);
        save();
    }

    /**
     * A null sender is treated as an operator.
     */
    public static boolean isOp(CommandSender source) { return source == null || source.isOp(); }

    /**
     * Credits without saving; callers save after bumping their stats. A missing account starts
     * from the starting money. On overflow the result is pinned to the matching end of the long
     * range, so Long.MAX_VALUE - 5 plus 10 gives Long.MAX_VALUE; with negatives off, anything
     * below zero becomes 0.
     */
    private static void addRaw(UUID uuid, long delta) {
        DATA.fixNulls();
        String key = uuid.toString();
        long current = DATA.balances.getOrDefault(key, startingMoney());
        long next;
        try {
            next = Math.addExact(current, delta);
        } catch (ArithmeticException overflow) {
            next = delta >= 0L ? Long.MAX_VALUE : Long.MIN_VALUE;
        }
        if (!EcoConfig.current().allowNegativeBalances) next = Math.max(0L, next);
        DATA.balances.put(key, next);
        LeaderboardCache.invalidate();
    }

    /**
     * The first amount for a UUID is stored as is; later ones are combined with the existing value
     * by StackValueCalculator.addNonNegative. Non-positive amounts are ignored.
     */
    private static void bumpStat(Map<String, Long> stats, UUID uuid, long amount) {
        if (stats == null || uuid == null || amount <= 0L) return;
        stats.merge(uuid.toString(), amount, StackValueCalculator::addNonNegative);
    }

    /**
     * Day keys are ISO local dates in the server's time zone; week keys are the ISO week-based
     * year, then -W and the unpadded week number, so week 3 ends in -W3. A key that differs from
     * the stored one, including a missing stored key, replaces it and clears that period's totals.
     */
    private static void ensurePeriodKeys() {
        if (DATA == null) return;
        DATA.fixNulls();
        LocalDate today = LocalDate.now(ZoneId.systemDefault());
        String todayKey = today.toString();
        WeekFields weekFields = WeekFields.ISO;
        String weekKey = today.get(weekFields.weekBasedYear()) + "-W" + today.get(weekFields.weekOfWeekBasedYear());
        if (!todayKey.equals(DATA.todayKey)) {
            DATA.todayKey = todayKey;
            DATA.todayEarned.clear();
        }
        if (!weekKey.equals(DATA.weekKey)) {
            DATA.weekKey = weekKey;
            DATA.weeklyEarned.clear();
        }
    }
}
