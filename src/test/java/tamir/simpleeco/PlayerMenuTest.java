/*
 * Drives the plug-in's chest menus through the scripted server from ServerTest: each test joins
 * players, runs commands, clicks by slot, then checks the printed menu view, chat output, balances
 * or the SimpleEco.DATA maps. A view prints a title line and then one line per filled slot, giving
 * the slot, the material, the count, the quoted name and the lore separated by '|', so assertions
 * match whole slot lines. The daily test writes lastDailyClaim directly to move a claim back in
 * time instead of waiting for days to pass.
 */
package tamir.simpleeco;

import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDate;
import java.time.ZoneId;
import org.junit.jupiter.api.Test;

class PlayerMenuTest extends ServerTest {
    /**
     * The tests read and write SimpleEco.DATA maps with a player's UUID string, so this turns a
     * joined player's name into that key.
     */
    private String id(String name) {
        return server.player(name).getUniqueId().toString();
    }

    /**
     * Returns noon of the calendar day that many days back, in the system time zone, as epoch
     * milliseconds, so daysAgo(1) falls on yesterday whatever hour the test runs.
     */
    private static long daysAgo(int days) {
        return LocalDate.now().minusDays(days).atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    @Test
    void pricesArePagedSearchedAndSetByOps() {
        run("join alice op", "join bob", "bob /prices");
        String first = run("bob view");
        // The page arrows sit in the bottom row, Next at 53 and Previous at 45, so the first page
        // shows only Next.
        assertTrue(first.contains("53 minecraft:arrow x1 \"Next page\"") && !first.contains("Previous page"), first);
        run("bob click 53");
        String second = run("bob view");
        // Index 1 of the split view is the first item line of page one, and its absence on page
        // two shows the page really moved.
        assertTrue(second.contains("45 minecraft:arrow x1 \"Previous page\"") && !second.contains(first.split("\n")[1]), second);
        // A non-op clicking an entry gets no price prompt, so '5' is ordinary chat; the regex
        // strips the copy each player receives, leaving nothing, and the unchanged view shows no
        // price was set and the page stayed.
        assertEquals("", run("bob click 0", "bob chat 5").replaceAll("\\[\\w+\\] <bob> 5\n", ""));
        assertEquals(second, run("bob view"));

        // Slot 49 starts a search prompt, and the next chat line is taken as the search word
        // instead of being broadcast.
        assertTrue(run("alice /prices", "alice click 49").contains("Type a word to search the price list."));
        run("alice chat log");
        // Searching 'log' leaves only the three log entries in slots 0 to 2, the search button
        // shows the active word, and as an op alice sees the set-price hint on each entry.
        assertEquals("""
                Simple Eco - Price Search
                0 minecraft:birch_log x1 "Birch Log" | Sell: $12 | Buy: $24 | Click to set the sell price.
                1 minecraft:oak_log x1 "Oak Log" | Sell: $12 | Buy: $24 | Click to set the sell price.
                2 minecraft:spruce_log x1 "Spruce Log" | Sell: $12 | Buy: $24 | Click to set the sell price.
                49 minecraft:compass x1 "Search" | Showing: log
                """, run("alice view"));
        // Clicking an entry as an op prompts for a price; 77 sets Oak Log's sell price, and /worth
        // then reports the new value.
        assertTrue(run("alice click 1", "alice chat 77").contains("Set the sell price of Oak Log to $77."));
        assertEquals("[alice] [Eco] Oak Log is worth $77 each.\n", run("alice /worth oak_log"));
    }

    @Test
    void hubHasAButtonForEachScreenAndAdminOnlyForOps() {
        run("join alice op", "join bob");
        String hub = run("alice /eco", "alice view");
        // The hub is opened by /eco for alice and by /menu for bob, and slot 31 holds the admin
        // panel only for the op.
        assertTrue(hub.contains("31 minecraft:command_block x1 \"Admin panel\""), hub);
        String bobHub = run("bob /menu", "bob view");
        // Both views are cut from the first slot line starting '10 '; once the slot 31 line is
        // removed from alice's view it must equal bob's exactly, so the admin button is the only
        // difference.
        assertEquals(hub.substring(hub.indexOf("\n10 ")).replaceAll("31 .*\n", ""), bobHub.substring(bobHub.indexOf("\n10 ")));

        // Each pair is a hub slot and the title of the menu it opens; titles carry a two-character
        // colour prefix, which substring(2) drops, as the §8 in the admin check shows.
        String[][] screens = {{"10", "Simple Eco - Profile"}, {"11", "Simple Eco - Bank"}, {"12", "Simple Eco - Daily Reward"},
                {"13", "Simple Eco - Sell"}, {"14", "Simple Eco - Prices"}, {"19", "Simple Eco - History"}, {"24", "Simple Eco - Placeholders"}};
        for (String[] s : screens) {
            run("bob /menu", "bob click " + s[0]);
            assertEquals(s[1], server.player("bob").openMenu().getTitle().substring(2));
        }
        run("alice /eco", "alice click 31");
        assertEquals("§8Simple Eco - Admin", server.player("alice").openMenu().getTitle());

        run("bob /menu");
        String help = run("bob click 25");
        // Slot 25 prints the command help to chat instead of opening a menu, and a non-op's help
        // has no Admin lines.
        assertTrue(help.startsWith("[bob] [Eco] Simple Eco commands:\n") && help.contains("/pay <player> <amount>") && !help.contains("Admin:"), help);
        String adminHelp = run("alice /eco help");
        assertTrue(adminHelp.contains("[alice] [Eco] Admin: /eco admin"), adminHelp);
        // Removing alice's Admin lines and swapping the name must give bob's help exactly, so ops
        // only gain lines.
        assertEquals(help.replace("[bob]", "[alice]"), adminHelp.replaceAll("\\[alice\\] \\[Eco\\] Admin:.*\n", ""));
    }

    @Test
    void profileShowsStatsThatChangeAfterAPay() {
        run("join alice", "join bob");
        String before = run("alice /profile", "alice view");
        // A new player starts with 1000 in the wallet and 0 in the bank, and amounts are
        // shortened, so 1000 prints as $1k.
        assertTrue(before.startsWith("[alice] [Eco] Opening the Simple Eco profile...\nSimple Eco - Profile\n4 minecraft:player_head x1 \"alice\" | Balance: $1k | Bank: $0"), before);
        assertTrue(before.contains("\"Transfers\" | Money sent: $0 | Money received: $0"), before);
        run("alice /pay bob 250");
        String after = run("alice /eco profile", "alice view");
        // After paying 250, alice has 750 against bob's 1250, which puts her at rank #2.
        assertTrue(after.contains("\"alice\" | Balance: $750 | Bank: $0 | Rank: #2"), after);
        assertTrue(after.contains("\"Transfers\" | Money sent: $250 | Money received: $0"), after);
        assertTrue(run("bob /profile", "bob view").contains("\"Transfers\" | Money sent: $0 | Money received: $250"));
    }

    @Test
    void bankDepositsAllAndWithdrawsATypedAmount() {
        // Slot 10 deposits the whole wallet at once, moving all 1000 to the bank.
        assertTrue(run("join alice", "alice /bank", "alice click 10").contains("[alice] [Eco] Deposited $1k."));
        assertTrue(run("alice view").contains("\"Bank\" | Wallet: $0 | Bank: $1k"));
        assertEquals(0, balance("alice"));

        // Slot 14 asks for a withdraw amount in chat; text that is not a number is refused and no
        // money moves.
        assertTrue(run("alice click 14").contains("How much do you want to withdraw?"));
        assertEquals("[alice] [Eco] Please enter a valid amount.\n", run("alice chat abc"));
        assertEquals(0, balance("alice"));

        run("alice /eco bank", "alice click 14");
        assertTrue(run("alice chat 300").contains("[alice] [Eco] Withdrew $300."));
        assertEquals(300, balance("alice"));
        // Withdrawing 300 of the 1000 banked leaves 700 in bankBalances and 300 in the wallet.
        assertEquals(700L, SimpleEco.DATA.bankBalances.get(id("alice")));
    }

    @Test
    void dailyRewardIsClaimedOnceADayAndTheStreakGrowsDayByDay() {
        // Slot 15 claims the reward: the first claim pays $100 with a streak of 1, and the button
        // then turns into a gray 'Claimed today'.
        assertTrue(run("join alice", "alice /daily", "alice click 15").contains("Claimed $100 (streak: 1 day(s))."));
        assertTrue(run("alice view").contains("15 minecraft:gray_dye x1 \"Claimed today\""));
        // Clicking again on the same day prints and pays nothing, whether the menu came from
        // /daily or /eco daily, so the balance stays at 1100.
        assertEquals("", run("alice click 15"));
        run("alice /eco daily");
        assertEquals("", run("alice click 15"));
        assertEquals(1100, balance("alice"));

        // A claim backdated to yesterday keeps the streak: day two pays $200, taking the balance
        // from 1100 to 1300.
        SimpleEco.DATA.lastDailyClaim.put(id("alice"), daysAgo(1));
        assertTrue(run("alice /daily", "alice view").contains("\"Claim today's reward\" | Reward: $200"));
        assertTrue(run("alice click 15").contains("Claimed $200 (streak: 2 day(s))."));
        assertEquals(1300, balance("alice"));

        // A claim two days back breaks the streak, so the reward falls back to $100 with a streak
        // of 1.
        SimpleEco.DATA.lastDailyClaim.put(id("alice"), daysAgo(2));
        assertTrue(run("alice /daily", "alice click 15").contains("Claimed $100 (streak: 1 day(s))."));
    }

    @Test
    void historyShowsOnlyThePlayersOwnTransactions() {
        // 'bobby' begins with 'bob', so a history matched by name prefix would show alice's
        // payment to bobby in bob's view; the assertions below check that it does not.
        run("join alice", "join bob", "join bobby", "alice /pay bob 5", "alice /pay bobby 7");
        String bob = run("bob /eco history", "bob view");
        assertTrue(bob.contains("0 minecraft:paper x1 \"alice paid bob $5\""), bob);
        assertFalse(bob.contains("bobby"), bob);
        // In alice's view the payment to bob sits in slot 1, after the later payment to bobby, so
        // the newest entry comes first.
        assertTrue(run("alice /eco history", "alice view").contains("1 minecraft:paper x1 \"alice paid bob $5\""));
        run("join carol", "carol /eco history");
        assertEquals("Simple Eco - History\n22 minecraft:barrier x1 \"No transactions yet\"\n", run("carol view"));
    }

    @Test
    void placeholdersMenuForPlayersAndTextForTheConsole() {
        String menu = run("join alice", "join bob", "alice /pay bob 100", "alice /eco placeholders", "alice view");
        assertTrue(menu.contains("0 minecraft:name_tag x1 \"%simpleeco_balance%\" | Value: $900"), menu);
        assertTrue(menu.contains("3 minecraft:name_tag x1 \"%simpleeco_top_1_name%\" | Value: bob"), menu);
        // From the console the command prints each server-wide placeholder and its value instead
        // of opening a menu: after the payment the two players still hold 2000 in total, and 2
        // players are tracked.
        assertEquals("""
                [console] [Eco] %simpleeco_server_total_money% -> $2k
                [console] [Eco] %simpleeco_server_players_tracked% -> 2
                """, run("console /eco placeholders"));
    }

    @Test
    void hudSidebarShowsTheBalanceEveryHundredTicks() {
        run("join alice");
        // With the hud module off the command is refused; enabling it through EcoConfig makes it
        // usable.
        assertEquals("[alice] [Eco] This feature is disabled on this server.\n", run("alice /eco hud on"));
        EcoConfig.setModuleEnabled("hud", true);
        // The sidebar is drawn on a 100-tick period, so nothing shows after 99 ticks and the
        // hundredth tick draws it.
        run("join bob", "tick 99");
        assertEquals("(no sidebar)\n", run("alice sidebar"));
        run("tick 1");
        // Each sidebar line ends with its score, 3 for Balance and 2 for Bank, which keeps the
        // lines in that order.
        assertTrue(run("alice sidebar").startsWith("Simple Eco\nBalance: $1k 3\nBank: $0 2\nRank: #"));
        run("alice /pay bob 100", "tick 100");
        assertTrue(run("alice sidebar").contains("Balance: $900 3"));

        // Turning the HUD off clears alice's sidebar at the next update while bob's shows his 1100
        // as $1.1k; turning it on again draws hers at once, with no tick run.
        assertEquals("[alice] [Eco] HUD disabled.\n", run("alice /eco hud off"));
        run("tick 100");
        assertEquals("(no sidebar)\n", run("alice sidebar"));
        assertTrue(run("bob sidebar").contains("Balance: $1.1k 3"));
        run("alice /eco hud on");
        assertTrue(run("alice sidebar").contains("Balance: $900 3"));
    }
}
