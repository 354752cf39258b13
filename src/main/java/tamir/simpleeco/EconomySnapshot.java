/*
 * Plain data record of one economy measurement: totals, inflation figures, smoothed balances, and
 * the item prices before and after an adjustment with each change. The LinkedHashMaps keep prices
 * in insertion order. inflationLevel defaults to NORMAL and economyMultiplier to 1.0.
 */
package tamir.simpleeco;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EconomySnapshot {
    public long timestampMillis;
    public long totalMoney;
    public long averageBalance;
    public long medianBalance;
    public int playerCount;
    public double inflationRatio;
    public String inflationLevel = "NORMAL";
    public int changedPrices;
    public int activePlayerCount;
    public int wealthyPlayerCount;
    public double wealthyShare;
    public long smoothedMedianBalance;
    public long smoothedAverageBalance;
    public double economyMultiplier = 1.0;
    public int repairedPrices;
    public Map<String, Long> pricesBefore = new LinkedHashMap<>();
    public Map<String, Long> pricesAfter = new LinkedHashMap<>();
    public List<PriceChangeResult> changes = new ArrayList<>();
}
