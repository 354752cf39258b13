/*
 * Drives the admin and market menus through scripted player lines, clicking numbered menu slots
 * and answering chat prompts. It then checks chat output, stored prices, saved config and
 * placeholder values. Players start on the default $1k balance and diamond on 1250, so the
 * direction the bot moves prices depends on how rich the players are made.
 */
package tamir.simpleeco;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

class AdminPanelTest extends ServerTest {
    /**
     * Sets all three players to 5,000,000 so the market bot sees high balances and pushes prices
     * up rather than down.
     */
    private void richPlayers() {
        run("join alice op", "join bob", "join carol");
        for (String name : new String[]{"alice", "bob", "carol"}) run("console /eco set " + name + " 5000000");
    }

    @Test
    void marketShowsEconomyAndLatestPriceChanges() {
        run("join alice op", "join bob", "join carol");
        // Three default $1k balances give the $3k total, with an average and median of $1k.
        has(run("alice /eco market", "alice view"),
                "\"Economy now\" | Total money: $3k | Average: $1k | Median: $1k | Players: 3 | Inflation: LOW", "\"No price changes yet\"");
        run("alice /eco admin", "alice click 19");
        // Running the bot at default balances drops diamond by 2%: 1250 becomes 1225, shown
        // rounded as $1.23k.
        has(run("alice /eco market", "alice view"), "\"Diamond\" | Old price: $1.25k | New price: $1.23k | Trend: Down");
    }

    @Test
    void moduleToggleTurnsAuctionOnAndIsLogged() throws IOException {
        run("join alice op", "join bob");
        has(run("bob /eco admin"), "[bob] [Eco] You do not have permission to use this administrative command.");
        has(run("alice /auction"), "This feature is disabled on this server.");
        // Slot 0 opens the module list, where auction_house sits in slot 3 and starts off,
        // matching the earlier refusal of /auction.
        has(run("alice /eco admin", "alice click 0", "alice view"), "3 minecraft:red_wool x1 \"auction_house\" | Off");
        has(run("alice click 3"), "[alice] [Eco] Turned module auction_house on.");
        has(run("alice /auction"), "[alice] [Eco] Opening the Simple Eco auction...");
        // The toggle is written to config.json, not only held in memory.
        assertTrue(Files.readString(data("config.json")).contains("\"auction_house\": true"));
        has(run("alice /eco admin", "alice view"), "\"Latest admin actions\" | ", " alice: Turned module auction_house on");
    }

    @Test
    void runNowRaisesPricesAfterBalancesRiseAndSimulateChangesNone() {
        richPlayers();
        // Slot 20 only previews the change: the diamond price is still 1250 afterwards.
        has(run("alice /eco admin", "alice click 20"), "prices would change. Nothing was applied.");
        assertEquals(1250, PriceManager.getPrice(Material.DIAMOND));
        // With rich players the real run raises diamond by the 5% cap: 1250 times 1.05 is 1312.5,
        // stored as 1313.
        has(run("alice click 19"), "[alice] [Eco] Ran the market bot: ");
        assertEquals(1313, PriceManager.getPrice(Material.DIAMOND)); // up the 5% a cycle allows
    }

    @Test
    void frozenItemKeepsItsPriceThroughRunNow() {
        richPlayers();
        has(run("alice hand diamond 1", "alice /eco admin", "alice click 27"), "[alice] [Eco] Froze the price of minecraft:diamond.");
        run("alice click 19");
        // Frozen diamond stays at 1250 while the unfrozen emerald still moves, so a freeze covers
        // only the held item.
        assertEquals(1250, PriceManager.getPrice(Material.DIAMOND));
        assertEquals(893, PriceManager.getPrice(Material.EMERALD));
    }

    @Test
    void maximumBelowMinimumIsRaisedAndReportedAsStored() {
        run("join alice op", "alice hand diamond 1", "alice /eco admin", "alice click 29", "alice chat 1240");
        // The minimum was set to 1240 above; a maximum of 1100 below it is stored as 1240, and the
        // message reports that stored value.
        has(run("alice /eco admin", "alice click 30", "alice chat 1100"), "[alice] [Eco] Set the maximum price of minecraft:diamond to $1.24k.");
    }

    @Test
    void badIntervalIsRefusedAndResetRestoresPrices() {
        run("join alice op");
        // The rejected answer leaves the update interval at its 60-minute value.
        has(run("alice /eco admin", "alice click 22", "alice chat x"), "[alice] [Eco] Please enter a valid amount.");
        assertEquals(60, EconomyBotManager.config().updateIntervalMinutes);
        PriceManager.setPrice("minecraft:diamond", 777);
        has(run("alice /eco admin", "alice click 45"), "[alice] [Eco] Reset every price to its default.");
        assertEquals(1250, PriceManager.getPrice(Material.DIAMOND));
    }

    @Test
    void systemAccountLeavesServerTotals() {
        run("join alice op", "join bob");
        // Both joined players are tracked at first; marking bob as a system account drops him,
        // leaving alice's $1k as the server total.
        assertEquals("2\n", run("papi alice %simpleeco_server_players_tracked%"));
        has(run("alice /eco admin", "alice click 1", "alice chat bob"), "[alice] [Eco] Marked bob as a system account.");
        assertEquals("1\n", run("papi alice %simpleeco_server_players_tracked%"));
        assertEquals("$1k\n", run("papi alice %simpleeco_server_total_money%"));
    }
}
