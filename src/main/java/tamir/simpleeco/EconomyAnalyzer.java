/*
 * Turns a map of balances and the current prices into an EconomySnapshot. The snapshot holds
 * totals, counts, median and average balance, an inflation ratio and level, and smoothed median
 * and average. The last smoothed pair is kept in static fields that snapshot reads but never
 * writes, so they change only through restoreSmoothed or resetSmoothed. All three public methods
 * lock the class, so a snapshot never sees a half-updated pair.
 */
package tamir.simpleeco;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Builds economy snapshots, smoothing from the median and average kept since the last applied update (restoreSmoothed). */
public final class EconomyAnalyzer {
    private static final long DAY_MILLIS = 86_400_000L;
    /**
     * A value of -1 means there is no smoothed figure yet. The next snapshot then takes its raw
     * median and average unchanged.
     */
    private static long smoothedMedian = -1L;
    private static long smoothedAverage = -1L;

    private EconomyAnalyzer() {
    }

    public static synchronized EconomySnapshot snapshot(Map<String, Long> balances, Map<String, Long> prices, EconomyBotConfig config) {
        EconomySnapshot snapshot = new EconomySnapshot();
        long now = System.currentTimeMillis();
        snapshot.timestampMillis = now;
        snapshot.pricesBefore.putAll(prices);
        List<Long> counted = new ArrayList<>();
        for (Map.Entry<String, Long> entry : balances.entrySet()) {
            Long seen = SimpleEco.DATA.lastSeen.get(entry.getKey());
            // Players are skipped only when the flag is on and a last-seen time is known, so
            // players never seen are still counted. For example, with inactivePlayerDays 30 a
            // player last seen more than 2,592,000,000 ms ago is left out of every figure.
            if (config.ignoreInactivePlayers && seen != null && now - seen > config.inactivePlayerDays * DAY_MILLIS) continue;
            // A missing or negative balance counts as 0.
            long balance = Math.max(0L, entry.getValue() == null ? 0L : entry.getValue());
            counted.add(balance);
            // The total stops at Long.MAX_VALUE instead of wrapping.
            snapshot.totalMoney = StackValueCalculator.addNonNegative(snapshot.totalMoney, balance);
            // Only players with a known last-seen time within activePlayerDays count as active.
            // They are counted among players that passed the inactive filter.
            if (seen != null && now - seen <= config.activePlayerDays * DAY_MILLIS) snapshot.activePlayerCount++;
            if (balance >= config.wealthyBalanceThreshold) snapshot.wealthyPlayerCount++;
        }
        int players = counted.size();
        snapshot.playerCount = players;
        if (players > 0) {
            Collections.sort(counted);
            // For 4 sorted balances this picks indices 1 and 2; for 5 it picks index 2 twice. The
            // form low + (high - low) / 2 cannot overflow. For example, 100 and 301 give 200,
            // because integer division rounds down.
            long low = counted.get((players - 1) / 2);
            long high = counted.get(players / 2);
            snapshot.medianBalance = low + (high - low) / 2;
            // The average is rounded to the nearest whole coin. For example, a total of 10 over 4
            // players gives 3.
            snapshot.averageBalance = Math.round((double) snapshot.totalMoney / players);
            snapshot.wealthyShare = (double) snapshot.wealthyPlayerCount / players;
        }
        // For example, a measured 1,900 against a target of 2,000 gives 0.95. That value is not
        // below 0.95, so the level is NORMAL.
        long measured = config.useMedianBalance ? snapshot.medianBalance : snapshot.averageBalance;
        snapshot.inflationRatio = (double) measured / config.targetAverageBalance;
        snapshot.inflationLevel = snapshot.inflationRatio < 0.95 ? "LOW" : snapshot.inflationRatio > 1.05 ? "HIGH" : "NORMAL";
        // For example, with a previous 1,000, a new 2,000 and factor 0.2, the result is 1,000 +
        // 200 = 1,200.
        snapshot.smoothedMedianBalance = smooth(smoothedMedian, snapshot.medianBalance, config.statisticsSmoothingFactor);
        snapshot.smoothedAverageBalance = smooth(smoothedAverage, snapshot.averageBalance, config.statisticsSmoothingFactor);
        return snapshot;
    }

    public static synchronized void restoreSmoothed(long median, long average) {
        smoothedMedian = median;
        smoothedAverage = average;
    }

    public static synchronized void resetSmoothed() {
        smoothedMedian = -1L;
        smoothedAverage = -1L;
    }

    /** A previous value below 0 means none yet, so the new figure is taken as it is. */
    private static long smooth(long previous, long next, double factor) {
        // With a factor of 1 the new figure replaces the old; with 0 the old one stays.
        return previous < 0L ? next : previous + Math.round((next - previous) * factor);
    }
}
