/*
 * Checks each way of selling items for money: /sell hand, the /sell all preview with its confirm
 * and cancel buttons, the sell box that pays when it closes, the /sellgui buttons and /worth
 * lookups. Expected amounts come from PriceManager's current prices and messages are rebuilt with
 * MoneyUtil.money, so the assertions hold whatever prices are configured. Every player starts with
 * 1000, the base of each balance check.
 */
package tamir.simpleeco;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Material;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SellingTest extends ServerTest {
    /**
     * Read before each test, so expected totals follow whatever sell price oak logs are configured
     * with.
     */
    private long oakLogPrice;

    @BeforeEach
    void readOakLogPrice() {
        oakLogPrice = PriceManager.getPrice(Material.OAK_LOG);
    }

    /**
     * Builds the message a multi-item sale prints, with the amount formatted the same way the
     * plug-in formats it.
     */
    private String sold(long count, long amount) {
        return "[alice] [Eco] Sold " + count + " items for " + MoneyUtil.money(amount) + ".";
    }

    @Test
    void sellHandPaysPriceTimesCountAndRecordsIt() {
        // Ten held oak logs pay ten times the unit price, empty the hand, raise itemsSold to 10
        // and put the sale at index 0 of recentTransactions.
        assertTrue(run("join alice", "alice hand oak_log 10", "alice /sell hand")
                .contains("Sold 10x Oak Log for " + MoneyUtil.money(10 * oakLogPrice) + "."));
        assertEquals("(empty)\n", run("alice inv"));
        assertEquals(1000 + 10 * oakLogPrice, balance("alice"));
        String id = server.player("alice").getUniqueId().toString();
        assertEquals(10L, SimpleEco.DATA.itemsSold.get(id));
        assertTrue(SimpleEco.DATA.recentTransactions.get(0).endsWith("alice sold 10 Oak Log for " + MoneyUtil.money(10 * oakLogPrice)));

        // With the hand now empty the command is refused and the balance does not change.
        assertEquals("[alice] [Eco] Hold an item to sell or check its price.\n", run("alice /sell hand"));
        assertEquals(1000 + 10 * oakLogPrice, balance("alice"));
    }

    @Test
    void sellAllSellsTheInventoryOnlyOnConfirm() {
        // The total for 5 oak logs and 2 diamonds, which the preview shows and the confirm button
        // pays.
        long total = 5 * oakLogPrice + 2 * PriceManager.getPrice(Material.DIAMOND);
        run("join alice", "alice give oak_log 5", "alice give diamond 2", "alice /sell all");
        String preview = run("alice view");
        assertTrue(preview.startsWith("Simple Eco - Sell All\n0 minecraft:oak_log x5 \"Oak Log\""), preview);
        // Slot 49 sums up the preview: 5 logs plus 2 diamonds make 7 items.
        assertTrue(preview.contains("49 minecraft:gold_block x1 \"Total: " + MoneyUtil.money(total) + "\" | 7 items"), preview);

        // Slot 50 cancels: the menu closes and the inventory and balance stay as they were.
        run("alice click 50");
        assertNull(server.player("alice").openMenu());
        assertEquals("0 minecraft:oak_log x5\n1 minecraft:diamond x2\n", run("alice inv"));
        assertEquals(1000, balance("alice"));

        run("alice /sell all");
        assertEquals(1000, balance("alice"));
        // Slot 48 confirms, selling all 7 items in one payment and emptying the inventory.
        assertTrue(run("alice click 48").contains(sold(7, total)));
        assertEquals("(empty)\n", run("alice inv"));
        assertEquals(1000 + total, balance("alice"));

        // With nothing sellable left the command is refused and no menu opens.
        assertEquals("[alice] [Eco] You do not have any sellable items.\n", run("alice /sell all"));
        assertNull(server.player("alice").openMenu());
    }

    @Test
    void sellBoxPaysForWhatWasPutInWhenClosed() {
        // The stone is never moved into the box, so only the 10 logs and 2 diamonds count toward
        // the total.
        long total = 10 * oakLogPrice + 2 * PriceManager.getPrice(Material.DIAMOND);
        run("join alice", "alice give oak_log 10", "alice give diamond 2", "alice give stone 4", "alice /sell");
        // In a 54-slot view the hotbar (player slots 0-8) is raw 81-89.
        run("alice shiftclick 81", "alice click 82", "alice click 5");
        // The clicks above shift the logs from hotbar slot 0 into the box and carry the diamonds
        // from hotbar slot 1 to box slot 5; nothing is paid until the box closes.
        assertEquals(1000, balance("alice"));
        assertEquals(sold(12, total) + "\n", run("alice close"));
        assertEquals(1000 + total, balance("alice"));
        // The stone stayed in player slot 2 the whole time, so it is returned unsold.
        assertEquals("2 minecraft:stone x4\n", run("alice inv"));
    }

    @Test
    void sellBoxControlRowCannotBeTakenOrDraggedInto() {
        run("join alice", "alice give stone 4", "alice /sell");
        // Keeps every line after the title, the control row of the empty box, to compare after the
        // clicks and drags below.
        String row = run("alice view").split("\n", 2)[1];
        // Clicking control slot 45 takes nothing, the stone is picked up from hotbar slot 0, and
        // clicking control slot 53 does not place it, so it stays on the cursor.
        run("alice click 45", "alice click 81", "alice click 53");
        assertEquals("cursor minecraft:stone x4\n", run("alice inv"));
        // A drag only across control slots places nothing, and a drag over box slot 44 and control
        // slot 52 places stone only in 44, splitting the four into two there and two left on the
        // cursor.
        run("alice drag 46 47", "alice drag 44 52");
        assertEquals("Simple Eco - Sell Box\n44 minecraft:stone x2\n" + row, run("alice view"));

        assertEquals(sold(2, 2 * PriceManager.getPrice(Material.STONE)) + "\n", run("alice close"));
        // Closing sells the two in the box and returns the two on the cursor to player slot 0.
        assertEquals("0 minecraft:stone x2\n", run("alice inv"));
    }

    @Test
    void sellBoxSellsOnlyOnceOnQuitOrSellButton() {
        run("join alice", "alice give oak_log 3", "alice /sell", "alice shiftclick 81");
        // Quitting with items in the box sells them the same way closing does.
        assertTrue(run("quit alice").contains(sold(3, 3 * oakLogPrice)));
        assertEquals(1000 + 3 * oakLogPrice, balance("alice"));

        run("join alice", "alice give oak_log 2", "alice /sell", "alice shiftclick 81");
        // Slot 49 sells the box contents at once, and the close after it prints nothing and pays
        // nothing, so the 2 logs are paid only once, 5 logs in all across both rounds.
        assertEquals(sold(2, 2 * oakLogPrice) + "\n", run("alice click 49"));
        assertEquals("", run("alice close"));
        assertEquals(1000 + 5 * oakLogPrice, balance("alice"));
    }

    @Test
    void sellingMenuButtonsDoTheirJobs() {
        String menu = run("join alice", "alice /sellgui", "alice view");
        for (String button : new String[]{"10 minecraft:gold_nugget x1 \"Sell hand\"", "11 minecraft:gold_ingot x1 \"Sell all\"",
                "13 minecraft:chest x1 \"Sell box\"", "15 minecraft:spyglass x1 \"Worth\"", "16 minecraft:book x1 \"Price list\""})
            assertTrue(menu.contains(button), button);

        run("alice hand oak_log 4");
        // The Worth button prices the held item without selling it, and the Sell hand button then
        // sells all 4.
        assertEquals("[alice] [Eco] Oak Log is worth " + MoneyUtil.money(oakLogPrice) + " each.\n", run("alice click 15"));
        assertTrue(run("alice click 10").contains("Sold 4x Oak Log"));
        assertEquals(1000 + 4 * oakLogPrice, balance("alice"));

        run("alice give diamond 1", "alice click 11");
        assertTrue(run("alice view").startsWith("Simple Eco - Sell All\n"));
        run("alice /sell other", "alice click 13");
        assertTrue(run("alice view").startsWith("Simple Eco - Sell Box\n"));
        run("alice /sellgui", "alice click 16");
        assertTrue(run("alice view").startsWith("Simple Eco - Prices\n"));
    }

    @Test
    void worthTellsThePriceEachAndRefusesUnknownItems() {
        run("join alice", "alice hand oak_log 3");
        // /worth with no argument prices the held item, with a name it looks that item up with or
        // without the minecraft: namespace, and /price gives the same answer.
        assertEquals("[alice] [Eco] Oak Log is worth " + MoneyUtil.money(oakLogPrice) + " each.\n", run("alice /worth"));
        assertEquals("[alice] [Eco] Diamond is worth " + MoneyUtil.money(PriceManager.getPrice(Material.DIAMOND)) + " each.\n",
                run("alice /worth diamond"));
        assertEquals("[alice] [Eco] Oak Log is worth " + MoneyUtil.money(oakLogPrice) + " each.\n", run("alice /price minecraft:oak_log"));
        // An unknown name is refused, and holding air counts as holding nothing.
        assertEquals("[alice] [Eco] This item does not have a sell price.\n", run("alice /worth nosuchitem"));
        assertEquals("[alice] [Eco] Hold an item to sell or check its price.\n", run("alice hand air", "alice /price"));
    }
}
