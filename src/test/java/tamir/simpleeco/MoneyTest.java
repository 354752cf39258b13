/*
 * Covers the money commands end to end: balance and rank, tab completion, payments and their
 * refusals, the leaderboard, and op-only balance changes. Each is checked against chat lines,
 * stored balances and the newest-first transaction and admin logs. A last test restarts the server
 * and finds an offline player by saved name.
 */
package tamir.simpleeco;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class MoneyTest extends ServerTest {
    /**
     * Permission refusal text shared by the admin refusal checks.
     */
    private static final String NO_ADMIN = "You do not have permission to use this administrative command.";

    @Test
    void balanceShowsMoneyAndRank() {
        run("join alice", "join bob", "console /eco set bob 5000");
        // bob's 5000 outranks alice's default 1000, so alice ranks second.
        assertEquals("[alice] [Eco] Your balance is $1k.\n[alice] [Eco] Your rank: #2\n", run("alice /balance"));
        assertEquals("[bob] [Eco] Your balance is $5k.\n[bob] [Eco] Your rank: #1\n", run("bob /bal"));
        // The console has no balance of its own and is refused.
        assertTrue(run("console /balance").contains("[console] [Eco] This command can only be used by a player."));
    }

    @Test
    void tabCompletesSubcommandsAndPlayerNamesForTheTypedPrefix() {
        run("join alice", "join bob");
        assertEquals("give\n", run("alice tab /eco gi"));
        // With nothing typed after /pay, every online player name is offered.
        assertEquals("alice bob\n", run("alice tab /pay "));
        assertEquals("invite\n", run("alice tab /team inv"));
        assertEquals("bob\n", run("alice tab /team invite b"));
    }

    @Test
    void payMovesMoneyAndTellsBoth() {
        run("join alice", "join bob");
        assertEquals("[alice] [Eco] You sent $250 to bob.\n[bob] [Eco] alice sent you $250.\n", run("alice /pay bob 250"));
        assertEquals(750, balance("alice"));
        assertEquals(1250, balance("bob"));
        // Index 0 holds the latest transaction.
        assertTrue(SimpleEco.DATA.recentTransactions.get(0).endsWith("alice paid bob $250"));
    }

    @Test
    void payRefusals() {
        run("join alice", "join bob", "join carol", "quit carol");
        assertEquals("[bob] [Eco] You do not have enough money.\n", run("bob /pay alice 1001"));
        EcoConfig.current().maxPaymentAmount = 500;
        // carol has quit, so an offline player cannot be paid and is reported as not found.
        assertEquals("[alice] [Eco] That player could not be found.\n", run("alice /pay carol 5"));
        assertEquals("[alice] [Eco] That player could not be found.\n", run("alice /pay nobody 5"));
        for (String amount : new String[]{"abc", "0", "-5", "501"})
            assertEquals("[alice] [Eco] Please enter a valid amount.\n", run("alice /pay bob " + amount), amount);
        assertEquals("[alice] [Eco] You cannot pay yourself.\n", run("alice /pay alice 5"));
        assertEquals(1000, balance("alice"));
        assertEquals(1000, balance("bob"));
        // 500 equals the cap and is accepted.
        assertTrue(run("alice /pay bob 500").contains("You sent $500 to bob."));
    }

    @Test
    void baltopListsTopTenInOrder() {
        // Each player joins with the default and is then set to i times 100, so p12 leads with
        // 1200.
        for (int i = 1; i <= 12; i++) run("join p" + i, "console /eco set p" + i + " " + i * 100);
        String[] shown = {"1.2k", "1.1k", "1k", "900", "800", "700", "600", "500", "400", "300"};
        StringBuilder expected = new StringBuilder("[p1] [Eco] Money leaderboard:\n");
        // Ranks 1 to 10 run from p12 down to p3; p1 and p2, at 100 and 200, fall outside the top
        // ten.
        for (int r = 1; r <= 10; r++) expected.append("[p1] [Eco] #" + r + " p" + (13 - r) + " - $" + shown[r - 1] + "\n");
        assertEquals(expected.toString(), run("p1 /baltop"));
        assertEquals(expected.toString(), run("p1 /eco top"));
    }

    @Test
    void adminChangesBalances() {
        run("join admin op", "join bob");
        assertEquals("[admin] [Eco] Added $100 to bob's balance.\n[bob] [Eco] Added $100 to your balance.\n", run("admin /eco give bob 100"));
        assertEquals(1100, balance("bob"));
        // Removing 5000 from 1100 stops at zero and reports the $1.1k actually removed.
        assertTrue(run("admin /eco remove bob 5000").contains("Removed $1.1k from bob's balance."));
        assertEquals(0, balance("bob"));
        assertTrue(run("admin /eco set bob 777").contains("[bob] [Eco] Your balance was set to $777."));
        assertEquals(777, balance("bob"));
        assertTrue(run("admin /eco reset bob").contains("[admin] [Eco] Reset bob's balance."));
        assertEquals(1000, balance("bob"));
        // The admin log is newest first: the reset is at index 0, the set at 1, and the give, made
        // first, at 3.
        assertTrue(SimpleEco.DATA.adminActions.get(0).endsWith(" admin: Reset bob's balance"));
        assertTrue(SimpleEco.DATA.adminActions.get(1).endsWith(" admin: Set bob to $777"));
        assertTrue(SimpleEco.DATA.adminActions.get(3).endsWith(" admin: Added $100 to bob"));

        run("admin /eco set admin 50", "admin /eco set bob 60");
        // Without confirm, resetall only asks and changes nothing, as bob's 60 shows.
        assertEquals("[admin] [Eco] Type /eco resetall confirm to reset every balance.\n", run("admin /eco resetall"));
        assertEquals(60, balance("bob"));
        // Once confirmed, it returns every tracked balance to the $1k default.
        assertTrue(run("admin /eco resetall confirm").contains("Reset every tracked balance to $1k."));
        assertEquals(1000, balance("admin"));
        assertEquals(1000, balance("bob"));
        assertTrue(SimpleEco.DATA.adminActions.get(0).endsWith(" admin: Reset every tracked balance"));
    }

    @Test
    void adminRefusals() {
        run("join admin op", "join bob");
        for (String cmd : new String[]{"give admin 5", "remove admin 5", "set admin 5", "reset admin", "resetall confirm"})
            assertEquals("[bob] [Eco] " + NO_ADMIN + "\n", run("bob /eco " + cmd), cmd);
        assertEquals(1000, balance("admin"));
        // None of the refused commands reaches the admin log.
        assertTrue(SimpleEco.DATA.adminActions.isEmpty());
        assertTrue(run("admin /eco give bob abc", "admin /eco set bob -5").matches("(\\[admin] \\[Eco] Please enter a valid amount.\n){2}"));
        assertTrue(run("admin /eco give nobody 5").contains("That player could not be found."));
    }

    @Test
    void adminFindsOfflinePlayerBySavedName() {
        run("join bob", "quit bob");
        String bob = server.player("bob").getUniqueId().toString();
        // Restarts the server, so bob is now known only from saved data.
        server.stop();
        server = start(true);
        // The capitalised name still matches bob's saved name, and the console appears as
        // "Console" in the admin log.
        assertTrue(run("console /eco give Bob 100").contains("[console] [Eco] Added $100 to bob's balance."));
        // Balances are stored under the UUID string: 1000 plus 100.
        assertEquals(1100L, SimpleEco.DATA.balances.get(bob));
        assertTrue(SimpleEco.DATA.adminActions.get(0).endsWith(" Console: Added $100 to bob"));
    }
}
