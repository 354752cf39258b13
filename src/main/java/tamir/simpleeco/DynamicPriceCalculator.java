/*
 * Computes proposed sell-price changes from an economy snapshot. calculate derives one
 * economy-wide multiplier from smoothed player balances and stores it on the snapshot. It then
 * handles each dynamic, non-blacklisted, non-frozen item with a positive base price, moving the
 * current price part of the way toward a target and recording only actual changes. When smart
 * balancing is off, the work goes to LegacyPriceCalculator instead. Prices stay between the base
 * price and a ceiling.
 */
package tamir.simpleeco;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DynamicPriceCalculator {
    public static List<PriceChangeResult> calculate(EconomySnapshot snapshot, Map<String,Long> currentPrices, EconomyBotConfig config) {
        List<PriceChangeResult> changes = new ArrayList<>();
        if (snapshot == null || currentPrices == null || config == null || !config.allowSellPriceChanges) return changes;
        if (!config.smartBalance) return LegacyPriceCalculator.calculate(snapshot, currentPrices, config);

        double multiplier = economyMultiplier(snapshot, config); snapshot.economyMultiplier = multiplier;
        for (Map.Entry<String,Long> entry : currentPrices.entrySet()) {
            String id = entry.getKey(); if (id == null || config.isBlacklisted(id) || config.isFrozen(id)) continue;
            // A null or negative current price counts as 0.
            long current = Math.max(0, entry.getValue() == null ? 0 : entry.getValue());
            EconomyBotConfig.ItemRule rule = config.rule(id); if (!rule.dynamic) continue;
            long base = originalPrice(id, rule); if (base <= 0) continue;
            long next = nextPrice(current, base, multiplier, rule, config);
            if (next != current && isValid(next)) changes.add(new PriceChangeResult(id, current, next, rule.category));
        }
        return changes;
    }

    /**
     * Worked example: base 100, weight 1, multiplier 1.5 and no supply adjustment give a desired
     * price of 150. With current 100, smoothing 0.25 and a 10% rise cap, the raw change of 12.5 is
     * capped to 10, so the next price is 110.
     */
    static long nextPrice(long current, long original, double multiplier, EconomyBotConfig.ItemRule rule, EconomyBotConfig config) {
        long floor = original; long ceiling = ceiling(original, rule, config);
        // The per-item weight scales how much of the economy multiplier applies: weight 0 pins the
        // target to the base price, while weight 2 with multiplier 1.5 gives 2.0, doubling the
        // markup.
        double itemWeight = 1.0 + (multiplier - 1.0) * safeWeight(rule);
        double demand = supplyMultiplier(config);
        long desired = clamp(Math.round(original * itemWeight * demand), floor, ceiling);
        // Repair bypasses smoothing and the per-cycle caps, jumping straight back to the base
        // price.
        if (config.repairPricesBelowOriginal && current < original) return clamp(original, floor, ceiling);
        // A price below the base is treated as the base when computing the step.
        long reference = Math.max(current, floor);
        double change = ((double) desired - reference) * config.priceSmoothingFactor;
        double maxRise = reference * config.maximumIncreasePerCycle; double maxFall = reference * config.maximumDecreasePerCycle;
        change = Math.max(-maxFall, Math.min(maxRise, change));
        long next = reference + Math.round(change);
        // Forces at least one unit of rise when rounding would leave a price stuck below its
        // target; falls get no matching nudge.
        if (next == reference && desired > reference) next = reference + 1L;
        return clamp(next, floor, ceiling);
    }

    static double economyMultiplier(EconomySnapshot s, EconomyBotConfig config) {
        long median=Math.max(0,s.smoothedMedianBalance), average=Math.max(0,s.smoothedAverageBalance);
        // Weights the median at 80% and the average at 20%: a median of 1000 and an average of
        // 6000 give 2000.
        double effectiveBalance = median * 0.80 + average * 0.20;
        double base;
        if (config.wealthCheckpoints.isEmpty()) {
            base = logarithmicMultiplier(effectiveBalance, config);
            // The wealthy share is squared, so a small share has little effect.
            double share = Math.max(0.0, Math.min(1.0, s.wealthyShare));
            base *= 1.0 + (share * share) * config.wealthyShareStrength;
        } else {
            base = checkpointMultiplier(effectiveBalance, config);
        }
        // Non-finite results fall back to 1.0, and the result is clamped to at most
        // maximumPriceMultiplier and at least 1.0, so this factor alone never pushes a target
        // below the base price.
        if (Double.isNaN(base) || Double.isInfinite(base)) base=1.0;
        return Math.max(1.0, Math.min(config.maximumPriceMultiplier, base));
    }

    private static double logarithmicMultiplier(double effectiveBalance, EconomyBotConfig config) {
        // A balance equal to referenceBalance gives relative 1 and log10(2), about 0.301, so with
        // inflationStrength 1 the multiplier is about 1.301.
        double relative = effectiveBalance / Math.max(1L, config.referenceBalance);
        if (relative <= 0) return 1.0;
        return 1.0 + Math.log10(1.0 + relative) * config.inflationStrength;
    }

    /**
     * Expects a non-empty list ordered by ascending medianBalance. Below the first checkpoint the
     * value ramps linearly from 1.0 at zero balance; at or above the last checkpoint it holds the
     * last target; in between it interpolates, so checkpoints (1000, 1.2) and (5000, 2.0) at
     * balance 3000 give 1.6.
     */
    private static double checkpointMultiplier(double effectiveBalance, EconomyBotConfig config) {
        List<EconomyBotConfig.WealthCheckpoint> checkpoints = config.wealthCheckpoints;
        EconomyBotConfig.WealthCheckpoint first = checkpoints.get(0);
        if (effectiveBalance <= first.medianBalance) {
            double progress = Math.max(0.0, effectiveBalance) / Math.max(1.0, first.medianBalance);
            return 1.0 + (first.targetMultiplier - 1.0) * progress;
        }

        EconomyBotConfig.WealthCheckpoint last = checkpoints.get(checkpoints.size() - 1);
        if (effectiveBalance >= last.medianBalance) return last.targetMultiplier;

        for (int i = 0; i < checkpoints.size() - 1; i++) {
            EconomyBotConfig.WealthCheckpoint lower = checkpoints.get(i);
            EconomyBotConfig.WealthCheckpoint upper = checkpoints.get(i + 1);
            if (effectiveBalance >= lower.medianBalance && effectiveBalance <= upper.medianBalance) {
                double span = (double) upper.medianBalance - lower.medianBalance;
                // A zero-width span from duplicate balances returns the upper target instead of
                // dividing by zero.
                if (span <= 0) return upper.targetMultiplier;
                double progress = (effectiveBalance - lower.medianBalance) / span;
                return lower.targetMultiplier + (upper.targetMultiplier - lower.targetMultiplier) * progress;
            }
        }
        return last.targetMultiplier;
    }

    /**
     * The same for every item: when enabled, it lowers every target by strength times the maximum
     * adjustment, capped at that maximum, so strength 0.5 and a maximum of 0.2 give a factor of
     * 0.9.
     */
    private static double supplyMultiplier(EconomyBotConfig config) {
        if (!config.useSupplyDemand) return 1.0;
        double adjustment = config.maximumSupplyAdjustment * config.supplyDemandStrength;
        adjustment = Math.max(0.0, Math.min(config.maximumSupplyAdjustment, adjustment));
        return 1.0 - adjustment;
    }

    /**
     * A positive per-item base price in the rule overrides the PriceManager base.
     */
    static long originalPrice(String id, EconomyBotConfig.ItemRule rule) {
        if (rule != null && rule.basePrice > 0) return rule.basePrice;
        return Math.max(0, PriceManager.getBasePrice(id));
    }

    private static long ceiling(long original, EconomyBotConfig.ItemRule rule, EconomyBotConfig config) {
        double multiplied = original * config.maximumPriceMultiplier;
        // Saturates when the double product exceeds the long range; a positive per-item
        // maximumPrice can lower the ceiling, but never below the base price.
        long ceiling = multiplied >= Long.MAX_VALUE ? Long.MAX_VALUE : Math.round(multiplied);
        if (rule != null && rule.maximumPrice > 0) ceiling = Math.min(ceiling, rule.maximumPrice);
        return Math.max(original, ceiling);
    }

    /**
     * Weights are clamped to the range 0 to 5, and a null rule or a non-finite weight counts as 1.
     */
    private static double safeWeight(EconomyBotConfig.ItemRule rule) {
        if (rule == null) return 1.0;
        double weight = rule.changeWeight;
        if (Double.isNaN(weight) || Double.isInfinite(weight)) return 1.0;
        return Math.max(0.0, Math.min(5.0, weight));
    }

    private static boolean isValid(long price) { return price > 0; }
    private static long clamp(long value, long min, long max) { return Math.max(min, Math.min(max, value)); }
}
