/*
 * Exercises the /currency and per-currency commands. An op creates a currency, sets its symbol and
 * changes a player's balance in it. Refusals cover unknown ids, non-admins, negative amounts and
 * the built-in money id.
 */
package tamir.simpleeco;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.junit.jupiter.api.Test;

class CurrencyTest extends ServerTest {
    /**
     * Reads a player's stored shards balance directly, so checks do not depend on chat output.
     */
    private long shards(String name) {
        return CurrencyManager.balance(server.player(name).getUniqueId(), "shards");
    }

    @Test
    void adminCreatesACurrencyAndMovesItsBalances() {
        run("join alice op", "join bob");
        // Before it is created, /shards answers as an unknown currency.
        assertEquals("[bob] [Eco] Currency not found.\n", run("bob /shards"));
        assertTrue(run("alice /currency create shards Shards").contains("[alice] [Eco] Currency Shards created."));
        assertTrue(run("alice /currency symbol shards ✦").contains("Currency symbol updated."));
        assertTrue(run("alice /currency give bob shards 50").contains("[alice] [Eco] Gave bob 50 ✦."));
        assertEquals("[bob] [Eco] Balance: 50 ✦.\n", run("bob /shards"));

        // Taking more than bob holds is refused, and his 50 stays untouched.
        assertTrue(run("alice /currency take bob shards 80").contains("That player does not have enough shards."));
        assertEquals(50, shards("bob"));
        // The capitalised name works here as well as the id; 50 minus 20 leaves 30.
        assertTrue(run("alice /currency take bob Shards 20").contains("[alice] [Eco] Took 20 ✦ from bob."));
        assertEquals(30, shards("bob"));
        assertTrue(run("alice /currency set bob shards 7").contains("Set bob to 7 ✦."));
        assertEquals("[bob] [Eco] Balance: 7 ✦.\n", run("bob /currency balance shards"));
        assertEquals("[alice] Currencies: money, shards\n", run("alice /currency list"));
        // Money stays at the default 1000, so extra currencies keep balances separate from money.
        assertEquals(1000, SimpleEco.balance(server.player("bob").getUniqueId()));
    }

    @Test
    void currencyRefusesUnknownIdsNonAdminsAndBadAmounts() {
        run("join alice op", "join bob", "alice /currency create shards Shards");
        assertTrue(run("alice /currency give bob gems 5").contains("[alice] [Eco] Currency not found."));
        assertTrue(run("alice /currency symbol gems G").contains("Currency not found. Use /currency create gems <name>."));
        assertTrue(run("bob /currency balance gems").contains("[bob] [Eco] Currency not found."));
        for (String line : new String[]{"bob /currency create gems Gems", "bob /currency give bob shards 5", "bob /currency symbol shards X"})
            assertTrue(run(line).contains("[bob] [Eco] You do not have permission to use this administrative command."), line);
        assertTrue(run("alice /currency give bob shards -5").contains("Please enter a valid amount."));
        assertTrue(run("alice /currency create money M").contains("money is the built-in currency."));
        assertEquals(0, shards("bob"));
        // The refused money creation adds nothing: only shards is stored as a custom currency, and
        // the negative give never reached bob.
        assertEquals(Set.of("shards"), SimpleEco.DATA.currencies.keySet());
    }
}
