/*
 * Proposes price changes from a snapshot's inflation ratio without changing the given price map. A
 * ratio above 1.05 lowers prices, a ratio below 0.95 raises them, and anything in between returns
 * an empty list. The base percent is twelve times the ratio's distance from 1, kept between 0.5
 * and the per-cycle cap. It is then scaled by each item's rule weight and capped again.
 */
package tamir.simpleeco;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LegacyPriceCalculator {
    public static List<PriceChangeResult> calculate(EconomySnapshot snapshot, Map<String, Long> prices,
            EconomyBotConfig cfg) {
        List<PriceChangeResult> changes = new ArrayList<>();
        double ratio = snapshot.inflationRatio;
        int direction = 0;
        if (ratio > 1.05)
            direction = -1;
        else if (ratio < 0.95)
            direction = 1;
        if (direction == 0)
            return changes;
        double pressure = Math.abs(ratio - 1.0);
        double basePercent = Math.min(cfg.maxPriceChangePercentPerCycle, Math.max(0.5, pressure * 12.0));
        for (Map.Entry<String, Long> e : prices.entrySet()) {
            String itemId = e.getKey();
            long old = Math.max(0L, e.getValue() == null ? 0L : e.getValue());
            if (old <= 0L || itemId == null || cfg.isBlacklisted(itemId) || cfg.isFrozen(itemId))
                continue;
            EconomyBotConfig.ItemRule rule = cfg.rule(itemId);
            if (!rule.dynamic || rule.changeWeight <= 0.0)
                continue;
            // Example with ratio 1.2, cap 5 and weight 1: pressure 0.2 gives 2.4 percent, so an
            // old price of 1000 drops by 24 to 976.
            double itemPercent = Math.min(cfg.maxPriceChangePercentPerCycle, basePercent * rule.changeWeight);
            long delta = Math.round(old * (itemPercent / 100.0));
            // Every dynamic item moves by at least 1. A price of 10 at 2.4 percent would round
            // 0.24 to 0, so it is moved by 1 instead.
            if (delta <= 0L)
                delta = 1L;
            long next = direction < 0 ? Math.max(0L, old - delta) : safeAdd(old, delta);
            // The minimum is applied last, so it wins if a rule's maximum is below it. Zero is
            // reachable only when zero prices are allowed.
            long min = cfg.allowZeroPrices ? rule.minimumPrice : Math.max(1L, rule.minimumPrice);
            next = Math.max(min, Math.min(rule.maximumPrice, next));
            if (next != old) {
                changes.add(new PriceChangeResult(itemId, old, next, rule.category));
            }
        }
        return changes;
    }

    private static long safeAdd(long a, long b) {
        // Saturates at Long.MAX_VALUE instead of wrapping, assuming a is not negative.
        if (b > Long.MAX_VALUE - a)
            return Long.MAX_VALUE;
        return a + b;
    }
}
