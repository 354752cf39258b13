/*
 * Keeps a lazily rebuilt, sorted view of all balances, with the total and average taken over
 * non-system accounts. Every public method locks the class and rebuilds first if invalidate has
 * marked the cache dirty, so invalidate must follow balance changes or readers get stale figures.
 * Real players sort before system accounts, then by balance from highest down, then by name
 * ignoring case.
 */
package tamir.simpleeco;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;

public class LeaderboardCache {
    public record Entry(String uuid, String name, long balance, boolean online, boolean system) {
    }

    private static final List<Entry> entries = new ArrayList<>();
    private static boolean dirty = true;
    private static long totalMoney;
    private static int realPlayers;

    public static synchronized void invalidate() {
        dirty = true;
    }

    public static synchronized List<Entry> entries() {
        rebuildIfNeeded();
        // Returns an immutable copy, so callers cannot change the cached list.
        return List.copyOf(entries);
    }

    public static synchronized Entry top(int rank) {
        rebuildIfNeeded();
        // Ranks are 1-based, so rank 1 reads index 0. Rank 0, negative ranks and ranks past the
        // end return null.
        int index = rank - 1;
        return index >= 0 && index < entries.size() ? entries.get(index) : null;
    }

    public static synchronized int rank(UUID uuid) {
        if (uuid == null)
            return 0;
        rebuildIfNeeded();
        String key = uuid.toString();
        // A linear scan. System accounts are in the list too, so they get ranks after every real
        // player.
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).uuid().equals(key))
                return i + 1;
        }
        return 0;
    }

    public static synchronized long totalMoney() {
        rebuildIfNeeded();
        return totalMoney;
    }

    public static synchronized long averageBalance() {
        rebuildIfNeeded();
        // Rounded to the nearest whole amount. For example, a total of 10 over 3 players gives
        // 3.33, which becomes 3.
        return realPlayers == 0 ? 0L : Math.round((double) totalMoney / realPlayers);
    }

    public static synchronized int playersTracked() {
        rebuildIfNeeded();
        return realPlayers;
    }

    private static void rebuildIfNeeded() {
        if (!dirty)
            return;
        // Dirty is cleared before the null check. If DATA is null, the empty result stays cached
        // until the next invalidate.
        dirty = false;
        entries.clear();
        totalMoney = 0L;
        realPlayers = 0;
        if (SimpleEco.DATA == null)
            return;
        SimpleEco.DATA.fixNulls();
        for (Map.Entry<String, Long> e : SimpleEco.DATA.balances.entrySet()) {
            if (e.getKey() == null || e.getValue() == null)
                continue;
            long balance = e.getValue();
            boolean system = SimpleEco.isSystemAccount(e.getKey());
            if (!system) {
                // A negative balance adds 0 to the total but keeps its real value in its entry.
                totalMoney = StackValueCalculator.addNonNegative(totalMoney, Math.max(0L, balance));
                realPlayers++;
            }
            boolean online = false;
            try {
                // A key that is not a valid UUID throws here and is shown as offline.
                online = Bukkit.getPlayer(UUID.fromString(e.getKey())) != null;
            } catch (IllegalArgumentException ignored) {
            }
            entries.add(new Entry(e.getKey(), SimpleEco.nameFor(e.getKey()), balance, online, system));
        }
        entries.sort(Comparator.comparing(Entry::system)
                .thenComparing(Comparator.comparingLong(Entry::balance).reversed())
                .thenComparing(Entry::name, String.CASE_INSENSITIVE_ORDER));
    }
}
