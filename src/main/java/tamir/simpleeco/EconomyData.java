/*
 * Holds the whole saved economy state as public, mutable fields, most of them maps keyed by player
 * UUID strings. A JSON loader fills these fields directly, and then fixNulls repairs them.
 * fixNulls replaces missing collections and configs with empty ones, raises counters to their
 * floors, trims both log lists to the configured per-player transaction limit, asks nested objects
 * to repair themselves, and copies single homes into the multi-home map. getOrCreateBalance and
 * transferBalance are synchronized on this object and run fixNulls before touching balances.
 */
package tamir.simpleeco;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class EconomyData {
    /**
     * Balance per UUID string. getOrCreateBalance creates each entry on first use, and
     * transferBalance changes two entries together.
     */
    public Map<String, Long> balances = new HashMap<>();
    public Map<String, String> playerNames = new HashMap<>();
    public Map<String, Long> totalEarned = new HashMap<>();
    public Map<String, Long> totalSpent = new HashMap<>();
    public Map<String, Long> moneySent = new HashMap<>();
    public Map<String, Long> moneyReceived = new HashMap<>();
    public Map<String, Long> itemsSold = new HashMap<>();
    public Map<String, Long> bankBalances = new HashMap<>();
    public Map<String, String> currentJobs = new HashMap<>();
    public Map<String, Long> jobXp = new HashMap<>();
    public Map<String, Long> auctionsCompleted = new HashMap<>();
    public Map<String, Long> ordersCompleted = new HashMap<>();
    public Map<String, Long> dailyStreak = new HashMap<>();
    public Map<String, Long> lastDailyClaim = new HashMap<>();
    public Map<String, Boolean> hudEnabled = new HashMap<>();
    public Map<String, Long> lastSaleValue = new HashMap<>();
    public Map<String, String> lastSaleItem = new HashMap<>();
    public Map<String, Long> todayEarned = new HashMap<>();
    public Map<String, Long> weeklyEarned = new HashMap<>();
    public Map<String, Long> firstSeen = new HashMap<>();
    public Map<String, Long> lastSeen = new HashMap<>();
    public Set<String> systemAccounts = new HashSet<>();
    public String todayKey = "";
    public String weekKey = "";
    public String economyName = "Simple Eco";
    public List<Auction> auctions = new ArrayList<>();
    public List<Order> orders = new ArrayList<>();
    /**
     * Two levels of string keys map to amounts. fixNulls checks only the outer map for null and
     * leaves inner maps as they were loaded.
     */
    public Map<String, Map<String, Long>> currencyBalances = new HashMap<>();
    public Map<String, CurrencyDefinition> currencies = new HashMap<>();
    public Map<String, CustomShop> customShops = new HashMap<>();
    public Map<String, FriendProfile> friends = new HashMap<>();
    public Map<String, TeamData> teams = new HashMap<>();
    public Map<String, String> playerTeams = new HashMap<>();
    public Map<String, Boolean> teamChatMode = new HashMap<>();
    public Map<String, String> privateChatTargets = new HashMap<>();
    public SidebarConfig sidebar = new SidebarConfig();
    public TeleportConfig teleport = new TeleportConfig();
    public boolean sellingEnabled = true;
    public boolean shopEnabled = true;
    public List<String> recentTransactions = new ArrayList<>();
    public List<String> adminActions = new ArrayList<>();
    /**
     * One home per key, kept alongside multiHomes. fixNulls copies each non-null entry here into
     * multiHomes under the name "1".
     */
    public Map<String, HomePosition> homes = new HashMap<>();
    public Map<String, Map<String, HomePosition>> multiHomes = new HashMap<>();
    /**
     * Next ids to hand out. fixNulls raises any stored value below 1 to 1, so a saved 0 or -5
     * becomes 1.
     */
    public int nextAuctionId = 1;
    public int nextOrderId = 1;
    public int nextCustomShopId = 1;
    public int nextTeamId = 1;
    public int maxTeamMembers = 5;
    public long lastAutoPriceAdjustmentMillis = 0L;
    public long lastAutoPriceAverageBalance = 0L;
    public int lastAutoPricePlayerCount = 0;
    /**
     * These two start at -1. Unlike the auto-price fields above, fixNulls leaves them unclamped,
     * so a negative value survives a load.
     */
    public long smoothedMedianBalance = -1L;
    public long smoothedAverageBalance = -1L;
    public boolean smartBalanceMigrated = false;

    /**
     * A JSON null for a field overwrites its initializer, so every field is checked here again and
     * given the same default its declaration uses. Null entries inside the collections are skipped
     * rather than removed.
     */
    public void fixNulls() {
        if (balances == null)
            balances = new HashMap<>();
        if (playerNames == null)
            playerNames = new HashMap<>();
        if (systemAccounts == null)
            systemAccounts = new HashSet<>();
        if (totalEarned == null)
            totalEarned = new HashMap<>();
        if (totalSpent == null)
            totalSpent = new HashMap<>();
        if (moneySent == null)
            moneySent = new HashMap<>();
        if (moneyReceived == null)
            moneyReceived = new HashMap<>();
        if (itemsSold == null)
            itemsSold = new HashMap<>();
        if (bankBalances == null)
            bankBalances = new HashMap<>();
        if (currentJobs == null)
            currentJobs = new HashMap<>();
        if (jobXp == null)
            jobXp = new HashMap<>();
        if (auctionsCompleted == null)
            auctionsCompleted = new HashMap<>();
        if (ordersCompleted == null)
            ordersCompleted = new HashMap<>();
        if (dailyStreak == null)
            dailyStreak = new HashMap<>();
        if (lastDailyClaim == null)
            lastDailyClaim = new HashMap<>();
        if (hudEnabled == null)
            hudEnabled = new HashMap<>();
        if (lastSaleValue == null)
            lastSaleValue = new HashMap<>();
        if (lastSaleItem == null)
            lastSaleItem = new HashMap<>();
        if (todayEarned == null)
            todayEarned = new HashMap<>();
        if (weeklyEarned == null)
            weeklyEarned = new HashMap<>();
        if (firstSeen == null)
            firstSeen = new HashMap<>();
        if (lastSeen == null)
            lastSeen = new HashMap<>();
        if (todayKey == null)
            todayKey = "";
        if (weekKey == null)
            weekKey = "";
        // A blank name is reset as well as a null one, so whitespace-only names fall back to the
        // default.
        if (economyName == null || economyName.isBlank())
            economyName = "Simple Eco";
        if (auctions == null)
            auctions = new ArrayList<>();
        if (orders == null)
            orders = new ArrayList<>();
        if (currencyBalances == null)
            currencyBalances = new HashMap<>();
        if (currencies == null)
            currencies = new HashMap<>();
        if (customShops == null)
            customShops = new HashMap<>();
        if (friends == null)
            friends = new HashMap<>();
        if (teams == null)
            teams = new HashMap<>();
        if (playerTeams == null)
            playerTeams = new HashMap<>();
        if (teamChatMode == null)
            teamChatMode = new HashMap<>();
        if (privateChatTargets == null)
            privateChatTargets = new HashMap<>();
        if (sidebar == null)
            sidebar = new SidebarConfig();
        if (teleport == null)
            teleport = new TeleportConfig();
        if (recentTransactions == null)
            recentTransactions = new ArrayList<>();
        if (adminActions == null)
            adminActions = new ArrayList<>();
        if (homes == null)
            homes = new HashMap<>();
        if (multiHomes == null)
            multiHomes = new HashMap<>();
        if (nextAuctionId < 1)
            nextAuctionId = 1;
        if (nextOrderId < 1)
            nextOrderId = 1;
        if (nextCustomShopId < 1)
            nextCustomShopId = 1;
        if (nextTeamId < 1)
            nextTeamId = 1;
        // At least one member per team is kept, so a stored 0 or negative limit becomes 1.
        if (maxTeamMembers < 1)
            maxTeamMembers = 1;
        if (lastAutoPriceAdjustmentMillis < 0L)
            lastAutoPriceAdjustmentMillis = 0L;
        if (lastAutoPriceAverageBalance < 0L)
            lastAutoPriceAverageBalance = 0L;
        if (lastAutoPricePlayerCount < 0)
            lastAutoPricePlayerCount = 0;
        // These calls come after the null checks above, so sidebar and teleport are never null
        // here.
        sidebar.fix();
        teleport.fix();
        // The limit is read from the current config on each call, so a lowered limit shrinks the
        // lists on the next call. Items are removed from the end, keeping the lowest indices. For
        // example, with limit 50 and 53 entries, the last three go.
        int limit = EcoConfig.current().performance.maxTransactionsPerPlayer;
        while (recentTransactions.size() > limit)
            recentTransactions.remove(recentTransactions.size() - 1);
        while (adminActions.size() > limit)
            adminActions.remove(adminActions.size() - 1);
        for (CurrencyDefinition currency : currencies.values())
            if (currency != null)
                currency.fix();
        for (CustomShop shop : customShops.values())
            if (shop != null)
                shop.fix();
        for (FriendProfile profile : friends.values())
            if (profile != null)
                profile.fix();
        for (TeamData team : teams.values())
            if (team != null)
                team.fix();
        // Moves old single-home data into the multi-home layout without overwriting. If a player
        // already has a home named "1", the old home is ignored. Repeated calls add nothing new.
        for (Map.Entry<String, HomePosition> entry : homes.entrySet()) {
            if (entry.getValue() == null)
                continue;
            Map<String, HomePosition> map = multiHomes.computeIfAbsent(entry.getKey(), k -> new HashMap<>());
            map.putIfAbsent("1", entry.getValue());
        }
    }

    /**
     * A null UUID returns 0 and creates nothing. Otherwise the entry is created on first use with
     * startingBalance floored at 0, so -100 is stored as 0. An existing balance is returned
     * unchanged whatever startingBalance is passed.
     */
    public synchronized long getOrCreateBalance(UUID uuid, long startingBalance) {
        if (uuid == null)
            return 0L;
        fixNulls();
        return balances.computeIfAbsent(uuid.toString(), k -> Math.max(0L, startingBalance));
    }

    /**
     * Rejects null accounts, transfers to oneself and non-positive amounts before touching any
     * data. Both accounts are created if missing, even when the transfer then fails for lack of
     * funds. The reentrant lock keeps the reads and both writes together.
     */
    public synchronized boolean transferBalance(UUID from, UUID to, long amount, long startingBalance) {
        if (from == null || to == null || from.equals(to) || amount <= 0)
            return false;
        long fromBalance = getOrCreateBalance(from, startingBalance);
        long toBalance = getOrCreateBalance(to, startingBalance);
        // Fails with no change if the sender is short or the receiver would pass Long.MAX_VALUE.
        // For example, a sender with 50 cannot send 60, while a sender with 100 is left with 40.
        if (fromBalance < amount || toBalance > Long.MAX_VALUE - amount)
            return false;
        balances.put(from.toString(), fromBalance - amount);
        balances.put(to.toString(), toBalance + amount);
        return true;
    }
}
