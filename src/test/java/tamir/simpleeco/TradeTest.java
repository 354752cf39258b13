/*
 * Tests the auction house and buy orders through simulated menu clicks and chat input. It checks
 * balances, inventories and the DATA lists after each step. Each test first turns its module on
 * with EcoConfig.setModuleEnabled. Clicking slot 49 starts a listing or order for the item in
 * hand, and the next chat lines give the amount or price.
 */
package tamir.simpleeco;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TradeTest extends ServerTest {
    @Test
    void auctionListsHeldItemAndAnotherPlayerBuysIt() {
        EcoConfig.setModuleEnabled("auction_house", true);
        run("join alice", "join bob", "alice hand diamond 3", "alice /auction", "alice click 49");
        has(run("alice chat 400"), "[alice] [Eco] Listed 3x Diamond for $400.");
        has(run("bob /auction", "bob view", "bob click 0"),
                "0 minecraft:diamond x3 \"Diamond\" | Amount: 3 | Price: $400 | Seller: alice | Click to buy",
                "[bob] [Eco] Bought 3x Diamond for $400.", "[alice] [Eco] bob bought your 3x Diamond for $400.");
        // The full price moves between the players: bob has 1000 − 400 = 600 and alice has 1000 +
        // 400 = 1400.
        assertEquals(600, balance("bob"));
        assertEquals(1400, balance("alice"));
        assertEquals("0 minecraft:diamond x3\n", run("bob inv"));
        assertTrue(SimpleEco.DATA.auctions.isEmpty());
    }

    @Test
    void auctionCancelsOwnAndRefusesBadPriceAndListingsOverLimit() {
        EcoConfig.setModuleEnabled("auction_house", true);
        EcoConfig.current().performance.maxAuctionListingsPerPlayer = 1;
        run("join alice", "alice hand gold_ingot 1", "alice /auction", "alice click 49");
        // A price that is not a number is refused, and nothing is listed.
        has(run("alice chat abc"), "[alice] [Eco] Please enter a valid amount.");
        assertTrue(SimpleEco.DATA.auctions.isEmpty());
        // Lists the gold for 10, then puts an emerald in hand and tries to list a second item.
        run("alice /auction", "alice click 49", "alice chat 10", "alice hand emerald 1", "alice click 49");
        has(run("alice chat 10"), "[alice] [Eco] You already have 1 listings.");
        assertEquals(1, SimpleEco.DATA.auctions.size());
        has(run("alice /auction", "alice view"), "0 minecraft:gold_ingot x1 \"Gold Ingot\" | Amount: 1 | Price: $10 | Seller: alice | Click to cancel");
        has(run("alice click 0"), "[alice] [Eco] Cancelled your listing of 1x Gold Ingot.");
        assertTrue(SimpleEco.DATA.auctions.isEmpty());
        // Cancelling gives the gold back, next to the emerald that was never listed.
        assertEquals("0 minecraft:emerald x1\n1 minecraft:gold_ingot x1\n", run("alice inv"));
    }

    @Test
    void buyOrderIsFilledClaimedAndCancelledForRefund() {
        EcoConfig.setModuleEnabled("buy_orders", true);
        run("join alice", "join bob", "alice hand wheat 1", "alice /orders", "alice click 49", "alice chat 10");
        // 10 × 5 = 50 is reserved, which leaves 1000 − 50 = 950.
        has(run("alice chat 5"), "[alice] [Eco] Ordered 10x Wheat for $5 each ($50 reserved).");
        assertEquals(950, balance("alice"));
        // bob fills 6 of the 10 and gets 6 × 5 = 30, so he ends with 1030.
        has(run("bob give wheat 6", "bob /orders", "bob click 0"), "[bob] [Eco] Delivered 6x Wheat to alice for $30.");
        assertEquals(1030, balance("bob"));
        assertEquals("(empty)\n", run("bob inv"));
        has(run("alice /orders", "alice view", "alice click 0"), "Owner: alice | Ready to claim: 6 | Click to claim", "[alice] [Eco] Claimed 6x Wheat.");
        // Cancelling refunds the 4 unfilled units: 4 × 5 = 20, so alice has 950 + 20 = 970.
        has(run("alice click 0"), "[alice] [Eco] Cancelled your order for Wheat and got $20 back.");
        assertEquals(970, balance("alice"));
        // 7 wheat: the one held at the start plus the 6 claimed.
        assertEquals("0 minecraft:wheat x7\n", run("alice inv"));
        assertTrue(SimpleEco.DATA.orders.isEmpty());
    }

    @Test
    void buyOrderBeyondBalanceIsRefused() {
        EcoConfig.setModuleEnabled("buy_orders", true);
        run("join alice", "console /eco set alice 40", "alice hand wheat 1", "alice /orders", "alice click 49", "alice chat 10");
        has(run("alice chat 5"), "[alice] [Eco] You do not have enough money.");
        assertEquals(40, balance("alice"));
        assertTrue(SimpleEco.DATA.orders.isEmpty());
    }
}
