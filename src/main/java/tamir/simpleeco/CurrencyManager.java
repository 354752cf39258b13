/*
 * Routes per-player balances by currency id: the id money maps to SimpleEco's main balance, and
 * every other id maps to a per-player map in SimpleEco.DATA.currencyBalances. Ids are normalized
 * as in CurrencyDefinition.fix, and a null or blank id means money.
 */
package tamir.simpleeco;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CurrencyManager {
    public static String normalize(String id) {
        if (id == null || id.isBlank()) return "money";
        return id.toLowerCase().replace(' ', '_');
    }

    public static boolean exists(String currencyId) {
        String id = normalize(currencyId);
        if (id.equals("money")) return true;
        SimpleEco.DATA.fixNulls();
        return SimpleEco.DATA.currencies.containsKey(id);
    }

    /**
     * Reading creates an empty balance map for an unseen player, and a negative stored value reads
     * as 0.
     */
    public static long balance(UUID uuid, String currencyId) {
        String id = normalize(currencyId);
        if (id.equals("money")) return SimpleEco.balance(uuid);
        SimpleEco.DATA.fixNulls();
        Map<String, Long> playerBalances = SimpleEco.DATA.currencyBalances.computeIfAbsent(uuid.toString(), k -> new HashMap<>());
        return Math.max(0L, playerBalances.getOrDefault(id, 0L));
    }

    /**
     * Setting an unknown currency creates a definition named after its id; the amount is clamped
     * at 0 and the data is saved immediately.
     */
    public static void set(UUID uuid, String currencyId, long amount) {
        String id = normalize(currencyId);
        if (id.equals("money")) {
            SimpleEco.setBalance(uuid, amount);
            return;
        }
        SimpleEco.DATA.fixNulls();
        SimpleEco.DATA.currencies.computeIfAbsent(id, k -> {
            CurrencyDefinition def = new CurrencyDefinition();
            def.id = id;
            def.name = id;
            def.symbol = id;
            return def;
        });
        Map<String, Long> playerBalances = SimpleEco.DATA.currencyBalances.computeIfAbsent(uuid.toString(), k -> new HashMap<>());
        playerBalances.put(id, Math.max(0L, amount));
        SimpleEco.save();
    }

    public static void add(UUID uuid, String currencyId, long amount) {
        if (amount <= 0) return;
        long current = balance(uuid, currencyId);
        // Saturates at Long.MAX_VALUE instead of wrapping: a balance of Long.MAX_VALUE minus 5,
        // plus 10, becomes Long.MAX_VALUE.
        long next = current > Long.MAX_VALUE - amount ? Long.MAX_VALUE : current + amount;
        set(uuid, currencyId, next);
    }

    /**
     * Returns false for a non-positive amount or insufficient funds, and leaves the balance
     * unchanged in both cases.
     */
    public static boolean take(UUID uuid, String currencyId, long amount) {
        if (amount <= 0) return false;
        long current = balance(uuid, currencyId);
        if (current < amount) return false;
        set(uuid, currencyId, current - amount);
        return true;
    }

    public static String format(String currencyId, long amount) {
        String id = normalize(currencyId);
        if (id.equals("money")) return MoneyUtil.money(amount);
        SimpleEco.DATA.fixNulls();
        CurrencyDefinition def = SimpleEco.DATA.currencies.get(id);
        // Undefined currencies show their id as the symbol, so format("gems", 5) gives the
        // formatted 5 followed by " gems".
        String symbol = def == null ? id : def.symbol;
        return MoneyUtil.format(amount) + " " + symbol;
    }

    public static void clearServerState() {}
}
