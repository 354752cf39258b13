/*
 * Keeps one static bot config and runs scheduled price updates. tick counts calls, and on every
 * 20th call, once the deadline has passed, runUpdate snapshots balances and prices, asks
 * DynamicPriceCalculator for changes and applies them through PriceManager. It then stores the
 * smoothed statistics, the history and the last snapshot. load must run first to set the config
 * path and the first deadline. onEconomyDataReady then restores smoothing and makes a one-time
 * repair of low prices. The setting helpers save through saveConfig.
 */
package tamir.simpleeco;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;

public class EconomyBotManager {
    /**
     * A default instance until load replaces it, so config() and tick work before loading.
     */
    private static EconomyBotConfig config = new EconomyBotConfig();
    private static Path configFile;
    private static Path dataDir;
    /**
     * Wall-clock deadline in milliseconds, set from the current time by load, reload,
     * clearServerState, runNow, setIntervalMinutes and by tick after an update.
     */
    private static long nextUpdateMillis;
    private static int tickCounter;
    private static EconomySnapshot lastSnapshot;

    public static void load(Path configDir) {
        configFile = configDir.resolve("economy-bot.json");
        dataDir = configDir;
        config = EconomyBotConfig.load(configFile);
        PriceHistoryStorage.load(configDir.resolve("economy-history.json"));
        scheduleNext(System.currentTimeMillis());
    }

    /**
     * Pushes the saved smoothed balances into EconomyAnalyzer before the migration runs.
     */
    public static void onEconomyDataReady(Path configDir) {
        dataDir = configDir;
        if (SimpleEco.DATA != null) {
            EconomyAnalyzer.restoreSmoothed(
                    SimpleEco.DATA.smoothedMedianBalance,
                    SimpleEco.DATA.smoothedAverageBalance
            );
        }
        migrateSmartBalance(configDir);
    }

    /**
     * Runs once: the flag lives in SimpleEco.DATA and is saved. If smartBalance or
     * repairPricesBelowOriginal is off, it returns without setting the flag, so a later start with
     * both on still repairs. Prices are only raised: a current price of 40 with an original of 100
     * becomes 100, while 150 stays 150.
     */
    private static void migrateSmartBalance(Path configDir) {
        if (SimpleEco.DATA == null || !config.smartBalance || !config.repairPricesBelowOriginal) {
            return;
        }
        if (SimpleEco.DATA.smartBalanceMigrated) {
            return;
        }

        Map<String, Long> prices = PriceManager.allPrices();
        // No prices means nothing to repair, so the flag is set with no backup or save.
        if (prices.isEmpty()) {
            SimpleEco.DATA.smartBalanceMigrated = true;
            return;
        }

        backupEconomyFiles(configDir);

        Map<String, Long> repaired = new LinkedHashMap<>(prices);
        int repairedCount = 0;
        for (Map.Entry<String, Long> entry : prices.entrySet()) {
            String itemId = entry.getKey();
            // Blacklisted or frozen items, and items whose original price is 0 or less, keep their
            // stored price. A null price counts as 0.
            if (itemId == null || config.isBlacklisted(itemId) || config.isFrozen(itemId)) continue;

            long current = entry.getValue() == null ? 0L : entry.getValue();
            long original = DynamicPriceCalculator.originalPrice(itemId, config.rule(itemId));
            if (original <= 0L) continue;

            if (current < original) {
                repaired.put(itemId, original);
                repairedCount++;
            }
        }

        // The full map, unchanged entries included, is applied only if something was raised.
        if (repairedCount > 0) {
            PriceManager.applyPriceChanges(repaired);
        }
        SimpleEco.DATA.smartBalanceMigrated = true;
        SimpleEco.save();
        SimpleEco.LOGGER.info("Smart Balance migration complete. Restored {} price(s) to their original value.", repairedCount);
    }

    /**
     * Every copy in one run shares the same millisecond stamp. Missing files are skipped, and a
     * failed copy is logged without stopping the rest.
     */
    private static void backupEconomyFiles(Path configDir) {
        String stamp = String.valueOf(System.currentTimeMillis());
        String[] names = {"economy.json", "prices.json", "economy-history.json", "economy-bot.json"};
        for (String name : names) {
            Path source = configDir.resolve(name);
            if (!Files.exists(source)) continue;
            try {
                Path backup = configDir.resolve(name + ".pre-smartbalance-" + stamp + ".bak");
                Files.copy(source, backup, StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                SimpleEco.LOGGER.warn("Could not back up {} before migration: {}", name, e.getMessage());
            }
        }
    }

    public static EconomyBotConfig config() {
        return config;
    }

    /**
     * Does nothing before load. fix runs first, so values set directly on the config are clamped
     * before saving.
     */
    public static void saveConfig() {
        if (configFile != null) {
            config.fix();
            config.save(configFile);
        }
    }

    /**
     * Replaces the config object, so a reference taken earlier from config() keeps the old
     * settings.
     */
    public static void reload() {
        if (configFile != null) {
            config = EconomyBotConfig.load(configFile);
            scheduleNext(System.currentTimeMillis());
        }
    }

    public static void clearServerState() {
        tickCounter = 0;
        lastSnapshot = null;
        scheduleNext(System.currentTimeMillis());
    }

    /**
     * The deadline is reset from this check's time after runUpdate, even when the update was
     * skipped for too few players, so the next attempt waits a full interval.
     */
    public static void tick() {
        if (!config.enabled) return;
        tickCounter++;
        if (tickCounter < 20) return;
        tickCounter = 0;

        long now = System.currentTimeMillis();
        if (now < nextUpdateMillis) return;

        runUpdate(false, false);
        scheduleNext(now);
    }

    /**
     * Computes the changes into pricesAfter without applying or saving them, and ignores the
     * player minimum.
     */
    public static EconomySnapshot simulate() {
        return runUpdate(true, true);
    }

    public static EconomySnapshot runNow() {
        EconomySnapshot snapshot = runUpdate(false, true);
        scheduleNext(System.currentTimeMillis());
        return snapshot;
    }

    public static EconomySnapshot analyzeCurrent() {
        if (SimpleEco.DATA == null) return new EconomySnapshot();
        return EconomyAnalyzer.snapshot(SimpleEco.playerBalances(), PriceManager.allPrices(), config);
    }

    /**
     * Returns null when the data is not loaded. Unless forced, too few players returns the
     * snapshot with no changes. Changed items overwrite their entries in a copy of the current
     * prices, so newPrices holds every item.
     */
    private static EconomySnapshot runUpdate(boolean simulate, boolean forced) {
        if (SimpleEco.DATA == null) return null;
        SimpleEco.DATA.fixNulls();

        Map<String, Long> beforePrices = PriceManager.allPrices();
        EconomySnapshot snapshot = EconomyAnalyzer.snapshot(SimpleEco.playerBalances(), beforePrices, config);

        if (!forced && snapshot.playerCount < config.minimumPlayersForUpdate) {
            if (config.logEveryUpdate) {
                SimpleEco.LOGGER.info("Skipped economy update. Players in balance data: {}/{}", snapshot.playerCount, config.minimumPlayersForUpdate);
            }
            return snapshot;
        }

        List<PriceChangeResult> changes = DynamicPriceCalculator.calculate(snapshot, beforePrices, config);
        Map<String, Long> newPrices = new LinkedHashMap<>(beforePrices);

        for (PriceChangeResult change : changes) {
            newPrices.put(change.itemId, change.newPrice);
        }

        snapshot.changes.addAll(changes);
        snapshot.changedPrices = changes.size();
        snapshot.pricesAfter.putAll(newPrices);

        // Applied runs store the smoothed median and average in DATA and push the same values into
        // EconomyAnalyzer. DATA is saved before the history entry is added.
        if (!simulate) {
            PriceManager.applyPriceChanges(newPrices);
            SimpleEco.DATA.lastAutoPriceAdjustmentMillis = snapshot.timestampMillis;
            SimpleEco.DATA.lastAutoPriceAverageBalance = snapshot.averageBalance;
            SimpleEco.DATA.lastAutoPricePlayerCount = snapshot.playerCount;
            SimpleEco.DATA.smoothedMedianBalance = snapshot.smoothedMedianBalance;
            SimpleEco.DATA.smoothedAverageBalance = snapshot.smoothedAverageBalance;
            EconomyAnalyzer.restoreSmoothed(snapshot.smoothedMedianBalance, snapshot.smoothedAverageBalance);
            SimpleEco.save();
            PriceHistoryStorage.add(snapshot);
            lastSnapshot = snapshot;
            log(snapshot);
        }

        return snapshot;
    }

    public static void setEnabled(boolean enabled) {
        config.enabled = enabled;
        saveConfig();
    }

    /**
     * The new interval counts from now, and values under 1 become 1.
     */
    public static void setIntervalMinutes(int minutes) {
        config.updateIntervalMinutes = Math.max(1, minutes);
        saveConfig();
        scheduleNext(System.currentTimeMillis());
    }

    public static void setTargetAverageBalance(long amount) {
        config.targetAverageBalance = Math.max(1L, amount);
        saveConfig();
    }

    public static void setMaxChangePercent(double percent) {
        config.maxPriceChangePercentPerCycle = Math.max(0.1, Math.min(100.0, percent));
        saveConfig();
    }

    /**
     * Sets both frozenItems and the rule's dynamic flag, since isFrozen treats either one as
     * frozen. A rule is created if missing.
     */
    public static void freeze(String itemId) {
        config.frozenItems.add(itemId);
        EconomyBotConfig.ItemRule rule = config.itemRules.computeIfAbsent(itemId, id -> new EconomyBotConfig.ItemRule());
        rule.dynamic = false;
        saveConfig();
    }

    /**
     * Clears both. For minecraft:elytra, saveConfig runs fix, which adds it back to frozenItems,
     * so it stays frozen.
     */
    public static void unfreeze(String itemId) {
        config.frozenItems.remove(itemId);
        EconomyBotConfig.ItemRule rule = config.itemRules.computeIfAbsent(itemId, id -> new EconomyBotConfig.ItemRule());
        rule.dynamic = true;
        saveConfig();
    }

    public static long nextUpdateMillis() {
        return nextUpdateMillis;
    }

    public static EconomySnapshot lastSnapshot() {
        return lastSnapshot;
    }

    public static List<EconomySnapshot> recentHistory(int limit) {
        return PriceHistoryStorage.recent(limit);
    }

    private static void scheduleNext(long now) {
        // The int interval multiplied by a long constant is computed in long: 60 minutes gives
        // 3,600,000 ms.
        nextUpdateMillis = now + config.updateIntervalMinutes * 60_000L;
    }

    /**
     * Reports the change with the largest absolute difference. A later change with an equal
     * difference keeps the first one, and no changes give none. The next-update figure is the
     * configured interval, not the time left.
     */
    private static void log(EconomySnapshot snapshot) {
        if (!config.logEveryUpdate || snapshot == null) return;
        String largest = "none";
        long largestDelta = 0L;
        for (PriceChangeResult change : snapshot.changes) {
            long delta = Math.abs(change.newPrice - change.oldPrice);
            if (delta > largestDelta) {
                largestDelta = delta;
                largest = change.itemId + " " + change.oldPrice + " -> " + change.newPrice;
            }
        }
        SimpleEco.LOGGER.info(
                "Economy update completed. Total money: {}, average: {}, median: {}, inflation {}, changed prices {}, largest change {}, next update in {}m",
                snapshot.totalMoney,
                snapshot.averageBalance,
                snapshot.medianBalance,
                snapshot.inflationLevel,
                snapshot.changedPrices,
                largest,
                config.updateIntervalMinutes
        );
    }

    public static void sendStatus(Player player) {
        EconomySnapshot snapshot = analyzeCurrent();
        // Minutes round down and show 0 once the deadline has passed; 90 seconds left reads 1m.
        long minutes = Math.max(0L, (nextUpdateMillis - System.currentTimeMillis()) / 60_000L);
        player.sendMessage(SimpleEco.prefix("Bot: " + (config.enabled ? "§aON" : "§cOFF") + " §7next update in §e" + minutes + "m"));
        player.sendMessage(SimpleEco.prefix("Total money: §a" + TooltipPriceFormatter.money(snapshot.totalMoney, PriceTooltipManager.config()) + " §7avg §e" + TooltipPriceFormatter.money(snapshot.averageBalance, PriceTooltipManager.config()) + " §7median §e" + TooltipPriceFormatter.money(snapshot.medianBalance, PriceTooltipManager.config())));
        player.sendMessage(SimpleEco.prefix("Target average: §e" + TooltipPriceFormatter.money(config.targetAverageBalance, PriceTooltipManager.config()) + " §7inflation §e" + snapshot.inflationLevel + " §7max change §e" + config.maxPriceChangePercentPerCycle + "%"));
    }
}
