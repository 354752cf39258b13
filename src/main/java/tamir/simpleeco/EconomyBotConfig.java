/*
 * Holds the economy bot's settings as public fields that Gson reads from and writes to
 * pretty-printed JSON, together with per-item rules, wealth checkpoints and frozen or blacklisted
 * item sets. load parses the file and runs fix, which clamps numeric settings, replaces null
 * collections, sorts checkpoints and merges in the built-in item rules. A missing or unreadable
 * file yields defaults that are written back. rule, isFrozen and isBlacklisted answer item
 * lookups, and categoryFor and defaultWeight fill in items that have no stored rule.
 */
package tamir.simpleeco;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EconomyBotConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public boolean enabled = true;
    public int updateIntervalMinutes = 60;
    public long targetAverageBalance = 100_000L;
    public double maxPriceChangePercentPerCycle = 10.0;
    public int minimumPlayersForUpdate = 3;

    public boolean useMedianBalance = true;
    public boolean ignoreInactivePlayers = true;
    public int inactivePlayerDays = 30;

    public boolean allowSellPriceChanges = true;
    public boolean allowBuyPriceChanges = true;
    public boolean logEveryUpdate = true;
    public boolean announcePriceChanges = true;
    public boolean allowZeroPrices = false;

    public boolean useSupplyDemand = false;
    public double supplyDemandStrength = 0.25;

    public boolean smartBalance = true;
    public long referenceBalance = 100_000L;
    public double inflationStrength = 1.35;
    public double maximumPriceMultiplier = 20.0;
    public double priceSmoothingFactor = 0.15;
    public double maximumIncreasePerCycle = 0.05;
    public double maximumDecreasePerCycle = 0.02;
    public double maximumSupplyAdjustment = 0.10;
    public double statisticsSmoothingFactor = 0.20;

    public int activePlayerDays = 30;
    public long wealthyBalanceThreshold = 1_000_000L;
    public double wealthyShareStrength = 1.5;
    public boolean repairPricesBelowOriginal = true;

    public List<WealthCheckpoint> wealthCheckpoints = new ArrayList<>();
    public Set<String> frozenItems = new LinkedHashSet<>();
    public Set<String> blacklistedItems = new LinkedHashSet<>();
    public Map<String, ItemRule> itemRules = new LinkedHashMap<>();

    /**
     * Only a non-null parse result is fixed and returned. Every other case ends in a fresh default
     * saved to the same path. An exception first calls FileRecovery.backupCorrupt, and then the
     * defaults are written over the file.
     */
    public static EconomyBotConfig load(Path file) {
        try {
            if (Files.exists(file)) {
                String json = Files.readString(file, StandardCharsets.UTF_8);
                EconomyBotConfig config = GSON.fromJson(json, EconomyBotConfig.class);
                if (config != null) {
                    config.fix();
                    return config;
                }
            }
        } catch (Exception e) {
            FileRecovery.backupCorrupt(file, "economy bot");
            System.out.println("[SimpleEco Bot] Failed to load config. Using defaults.");
            e.printStackTrace();
        }

        // fix is not called here, so the saved defaults have an empty checkpoint list until the
        // next load fills it.
        EconomyBotConfig config = new EconomyBotConfig();
        config.addDefaultRules();
        config.save(file);
        return config;
    }

    /**
     * Writes to a sibling .tmp file, then moves it over the target. If the atomic move throws, a
     * plain replacing move is tried. Errors from the write or from that move are printed, not
     * thrown.
     */
    public void save(Path file) {
        try {
            Files.createDirectories(file.getParent());
            Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
            Files.writeString(tmp, GSON.toJson(this), StandardCharsets.UTF_8);
            try {
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException ignored) {
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            System.out.println("[SimpleEco Bot] Failed to save config.");
            e.printStackTrace();
        }
    }

    /**
     * Each step is idempotent, so repeated calls give the same result. The clamp helper also
     * replaces NaN or infinite doubles with the listed default.
     */
    public void fix() {
        updateIntervalMinutes = Math.max(1, updateIntervalMinutes);
        targetAverageBalance = Math.max(1L, targetAverageBalance);
        maxPriceChangePercentPerCycle = Math.max(0.1, Math.min(100.0, maxPriceChangePercentPerCycle));
        minimumPlayersForUpdate = Math.max(0, minimumPlayersForUpdate);
        inactivePlayerDays = Math.max(1, inactivePlayerDays);
        supplyDemandStrength = Math.max(0.0, Math.min(1.0, supplyDemandStrength));

        referenceBalance = Math.max(1L, referenceBalance);
        inflationStrength = clamp(inflationStrength, 0.0, 10.0, 1.35);
        maximumPriceMultiplier = clamp(maximumPriceMultiplier, 1.0, 1_000.0, 20.0);
        priceSmoothingFactor = clamp(priceSmoothingFactor, 0.01, 1.0, 0.15);
        maximumIncreasePerCycle = clamp(maximumIncreasePerCycle, 0.0, 1.0, 0.05);
        maximumDecreasePerCycle = clamp(maximumDecreasePerCycle, 0.0, 1.0, 0.02);
        maximumSupplyAdjustment = clamp(maximumSupplyAdjustment, 0.0, 0.5, 0.10);
        statisticsSmoothingFactor = clamp(statisticsSmoothingFactor, 0.01, 1.0, 0.20);
        wealthyShareStrength = clamp(wealthyShareStrength, 0.0, 10.0, 1.5);
        activePlayerDays = Math.max(1, activePlayerDays);
        wealthyBalanceThreshold = Math.max(1L, wealthyBalanceThreshold);

        if (wealthCheckpoints == null) wealthCheckpoints = new ArrayList<>();
        // Negative medians are dropped rather than clamped. The default checkpoints come back only
        // if no valid checkpoint is left.
        wealthCheckpoints.removeIf(point -> point == null || point.medianBalance < 0L);
        for (WealthCheckpoint point : wealthCheckpoints) point.fix();
        addDefaultWealthCheckpoints();
        // Keeps checkpoints ordered from lowest to highest median balance.
        wealthCheckpoints.sort(Comparator.comparingLong(point -> point.medianBalance));

        if (frozenItems == null) frozenItems = new LinkedHashSet<>();
        if (blacklistedItems == null) blacklistedItems = new LinkedHashSet<>();
        if (itemRules == null) itemRules = new LinkedHashMap<>();

        // Runs on every fix, so deleted built-in rules return and elytra is added to frozenItems
        // again.
        addDefaultRules();
    }

    private void addDefaultWealthCheckpoints() {
        if (!wealthCheckpoints.isEmpty()) return;
        wealthCheckpoints.add(new WealthCheckpoint(100_000L, 1.2));
        wealthCheckpoints.add(new WealthCheckpoint(1_000_000L, 2.0));
        wealthCheckpoints.add(new WealthCheckpoint(10_000_000L, 4.0));
        wealthCheckpoints.add(new WealthCheckpoint(200_000_000L, 6.5));
    }

    /**
     * putIfAbsent keeps any edited rule for these ids. The elytra rule has equal bounds and
     * dynamic false, so isFrozen reports it frozen through the rule as well as through the set.
     */
    private void addDefaultRules() {
        itemRules.putIfAbsent("minecraft:diamond", new ItemRule(500L, 100L, 5_000L, "mining", true, 1.0));
        itemRules.putIfAbsent("minecraft:wheat", new ItemRule(8L, 1L, 25L, "farming", true, 1.5));
        itemRules.putIfAbsent("minecraft:netherite_ingot", new ItemRule(5_000L, 2_500L, 20_000L, "rare", true, 0.4));
        itemRules.putIfAbsent("minecraft:elytra", new ItemRule(100_000L, 100_000L, 100_000L, "luxury", false, 0.0));
        frozenItems.add("minecraft:elytra");
    }

    /**
     * A stored rule is returned itself after being fixed in place, so edits to the result change
     * the config. An unknown id gets a new rule that is not stored: its base price comes from
     * PriceManager, its category from categoryFor, and its weight from that category. For example,
     * minecraft:carrot gives farming and 1.5.
     */
    public ItemRule rule(String itemId) {
        ItemRule rule = itemRules.get(itemId);
        if (rule == null) {
            rule = new ItemRule();
            rule.basePrice = PriceManager.getBasePrice(itemId);
            rule.category = categoryFor(itemId);
            rule.changeWeight = defaultWeight(rule.category);
        }
        rule.fix();
        return rule;
    }

    /**
     * Either source alone makes an item frozen.
     */
    public boolean isFrozen(String itemId) {
        ItemRule rule = itemRules.get(itemId);
        return frozenItems.contains(itemId) || (rule != null && !rule.dynamic);
    }

    public boolean isBlacklisted(String itemId) {
        return blacklistedItems.contains(itemId);
    }

    /**
     * A missing rule is created and kept in itemRules. Negative input becomes 0. A minimum above
     * the maximum makes fix raise the maximum to match.
     */
    public void setMin(String itemId, long minPrice) {
        ItemRule rule = itemRules.computeIfAbsent(itemId, id -> new ItemRule());
        rule.minimumPrice = Math.max(0L, minPrice);
        rule.fix();
    }

    /**
     * A maximum below the minimum is lifted back by fix: a minimum of 100 with setMax 50 leaves
     * the maximum at 100.
     */
    public void setMax(String itemId, long maxPrice) {
        ItemRule rule = itemRules.computeIfAbsent(itemId, id -> new ItemRule());
        rule.maximumPrice = Math.max(0L, maxPrice);
        rule.fix();
    }

    /**
     * Uses the text after the first colon, or the whole id when there is no colon, since indexOf
     * then gives -1. Tests run in order, so minecraft:netherite_ingot is rare before the _ingot
     * test applies. Null and unmatched ids end as common.
     */
    public static String categoryFor(String itemId) {
        String name = itemId == null ? "" : itemId.substring(itemId.indexOf(':') + 1);
        if (name.contains("netherite") || name.equals("elytra") || name.equals("dragon_egg") || name.equals("nether_star")) return "rare";
        if (name.equals("diamond") || name.equals("emerald") || name.contains("ore") || name.endsWith("_ingot")) return "mining";
        if (name.equals("wheat") || name.equals("carrot") || name.equals("potato") || name.equals("sugar_cane")
                || name.equals("pumpkin") || name.equals("melon_slice") || name.equals("bamboo") || name.equals("cactus")) return "farming";
        if (name.equals("gunpowder") || name.equals("bone") || name.equals("string") || name.equals("rotten_flesh")
                || name.equals("ender_pearl") || name.equals("blaze_rod")) return "mob_drops";
        if (name.equals("dirt") || name.equals("stone") || name.equals("cobblestone") || name.equals("netherrack")) return "common";
        return "common";
    }

    /**
     * Null counts as common, weight 1.25; an unknown category gets 1.0.
     */
    public static double defaultWeight(String category) {
        if (category == null) category = "common";
        return switch (category) {
            case "farming" -> 1.5;
            case "common" -> 1.25;
            case "mining", "mob_drops" -> 1.0;
            case "rare" -> 0.45;
            case "luxury" -> 0.25;
            default -> 1.0;
        };
    }

    /**
     * Math.min and Math.max pass NaN through, so non-finite input is replaced by fallback first.
     * clamp(NaN, 0, 10, 1.35) is 1.35, and clamp(12, 0, 10, 1.35) is 10.
     */
    private static double clamp(double value, double min, double max, double fallback) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return fallback;
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Gson uses the no-argument constructor, so a JSON entry without targetMultiplier keeps 1.0.
     */
    public static class WealthCheckpoint {
        public long medianBalance;
        public double targetMultiplier = 1.0;

        public WealthCheckpoint() {
        }

        public WealthCheckpoint(long medianBalance, double targetMultiplier) {
            this.medianBalance = medianBalance;
            this.targetMultiplier = targetMultiplier;
            fix();
        }

        public void fix() {
            medianBalance = Math.max(0L, medianBalance);
            if (Double.isNaN(targetMultiplier) || Double.isInfinite(targetMultiplier)) targetMultiplier = 1.0;
            // A multiplier of 0.5 becomes 1.0, and the top is 1000.
            targetMultiplier = Math.max(1.0, Math.min(1_000.0, targetMultiplier));
        }
    }

    /**
     * basePrice starts at -1, which fix turns into 0. The constructor that takes values fixes them
     * at once.
     */
    public static class ItemRule {
        public long basePrice = -1L;
        public long minimumPrice = 1L;
        public long maximumPrice = 1_000_000_000L;
        public String category = "common";
        public boolean dynamic = true;
        public double changeWeight = 1.0;

        public ItemRule() {
        }

        public ItemRule(long basePrice, long minimumPrice, long maximumPrice, String category, boolean dynamic, double changeWeight) {
            this.basePrice = basePrice;
            this.minimumPrice = minimumPrice;
            this.maximumPrice = maximumPrice;
            this.category = category;
            this.dynamic = dynamic;
            this.changeWeight = changeWeight;
            fix();
        }

        public void fix() {
            if (basePrice < 0L) basePrice = 0L;
            // minimumPrice is clamped to zero before maximumPrice is compared with it, so the
            // maximum never drops below zero. changeWeight is held between 0 and 5.
            minimumPrice = Math.max(0L, minimumPrice);
            maximumPrice = Math.max(minimumPrice, maximumPrice);
            if (category == null || category.isBlank()) category = "common";
            if (Double.isNaN(changeWeight) || Double.isInfinite(changeWeight)) changeWeight = 1.0;
            changeWeight = Math.max(0.0, Math.min(5.0, changeWeight));
        }
    }
}
