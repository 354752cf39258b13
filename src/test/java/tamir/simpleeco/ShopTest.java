/*
 * Covers admin-made shops: ops create them with /market, add the held item at a price and choose a
 * currency, while players open them through /shop or /market open and buy by clicking. Each
 * purchase is checked by its message and by the change in balance and inventory, and each refusal
 * must leave both unchanged. Shops are stored in SimpleEco.DATA.customShops under an id formed
 * from the name, as 'Tool Shop' becomes tool_shop.
 */
package tamir.simpleeco;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.junit.jupiter.api.Test;

class ShopTest extends ServerTest {
    @Test
    void playerBuysFromAdminShopWithMoney() {
        // additem takes the held stack, here 2 diamonds, as one entry priced at 100; both the shop
        // list and the shop put their first entry in slot 0.
        run("join alice op", "join bob", "alice /market create Tool Shop", "alice hand diamond 2", "alice /market additem tool_shop 100");
        has(run("bob /shop", "bob view", "bob click 0", "bob view"),
                "0 minecraft:chest x1 \"Tool Shop\" | Items: 1 | Currency: money | Click to open",
                "0 minecraft:diamond x2 \"Diamond\" | Amount: 2 | Price: $100 | Click to buy");
        // One purchase pays the listed price once for the whole stack of 2, taking bob from 1000
        // to 900.
        has(run("bob click 0"), "[bob] [Eco] Bought 2x Diamond for $100.");
        assertEquals(900, balance("bob"));
        assertEquals("0 minecraft:diamond x2\n", run("bob inv"));

        run("console /eco set bob 50");
        // At 50 the price of 100 is refused, and neither the balance nor the inventory changes.
        has(run("bob click 0"), "[bob] [Eco] You do not have enough money.");
        assertEquals(50, balance("bob"));
        assertEquals("0 minecraft:diamond x2\n", run("bob inv"));
    }

    @Test
    void purchaseThatDoesNotFitWholeIsRefused() {
        // 2240 dirt is 35 full stacks of 64, leaving one of the 36 inventory slots free, which the
        // gems entry with its trailing 200 does not fit into.
        run("join alice op", "join bob", "alice /market create Gems", "alice hand diamond 1", "alice /market additem gems 100 200", "bob give dirt 2240");
        has(run("bob /shop", "bob click 0", "bob click 0"), "[bob] [Eco] Your inventory is full.");
        assertEquals(1000, balance("bob"));
        // Removing every full dirt stack line must leave nothing, so no diamond landed in the free
        // slot and bob still has 1000.
        assertEquals("", run("bob inv").replaceAll("\\d+ minecraft:dirt x64\n", ""));
    }

    @Test
    void shopInCustomCurrencyTakesThatCurrency() {
        run("join alice op", "join bob", "alice /currency create gems Gems", "alice /market create Gem Shop", "alice hand emerald 1",
                "alice /market additem gem_shop 30", "alice /currency give bob gems 40");
        // Once the shop uses gems, prices print as 30 Gems and purchases take bob's gems balance
        // instead of his money.
        has(run("alice /market currency gem_shop gems"), "[alice] [Eco] Shop currency set to gems.");
        // With 40 gems bob can buy once at 30; the second click finds only 10 and is refused, and
        // his money stays at 1000.
        has(run("bob /market open gem_shop", "bob view", "bob click 0", "bob click 0"),
                "0 minecraft:emerald x1 \"Emerald\" | Amount: 1 | Price: 30 Gems",
                "[bob] [Eco] Bought 1x Emerald for 30 Gems.", "[bob] [Eco] You do not have enough gems.");
        assertEquals(10, CurrencyManager.balance(server.player("bob").getUniqueId(), "gems"));
        assertEquals(1000, balance("bob"));
    }

    @Test
    void shopAdminCommandsRefuseBadInputAndNonOps() {
        run("join alice op", "join bob");
        has(run("bob /market create Bob Shop"), "[bob] [Eco] You do not have permission to use this administrative command.");
        has(run("alice /market list"), "[alice] [Eco] No custom shops exist yet.");
        // The list shows each shop's id, name and currency, which starts as money.
        has(run("alice /market create Tool Shop", "alice /market list", "alice /market", "alice view"),
                "[alice] - tool_shop (Tool Shop, currency money)", "0 minecraft:chest x1 \"Tool Shop\"");
        has(run("alice /market currency tool_shop gems"), "[alice] [Eco] Currency not found. Use /currency create first.");
        has(run("alice /market additem tool_shop 100"), "[alice] [Eco] Hold the item you want to add to the shop.");
        run("alice hand emerald 1", "alice /market additem tool_shop 5");
        // removeitem takes an entry number that starts at 1, so with one entry 2 is not found, a
        // non-number is refused and 1 removes it.
        has(run("alice /market removeitem tool_shop 2"), "[alice] [Eco] Shop item not found.");
        has(run("alice /market removeitem tool_shop x"), "[alice] [Eco] Please enter a valid amount.");
        assertEquals(1, SimpleEco.DATA.customShops.get("tool_shop").items.size());
        has(run("alice /market removeitem tool_shop 1"), "[alice] [Eco] Removed item #1 from Tool Shop.");
        has(run("alice /market delete tool_shop", "alice /market list"), "[alice] [Eco] Deleted shop Tool Shop.", "No custom shops exist yet.");
    }

    @Test
    void rightClickingBarrelAsksOpForShopName() {
        run("join alice op", "join bob");
        // Right-clicking a barrel does nothing for a non-op or for an op who is sneaking; a plain
        // click by an op asks for a shop name.
        assertEquals("", run("bob barrel", "alice barrel sneak"));
        has(run("alice barrel"), "[alice] [Eco] Type a name for the new shop.");
        // While the question is pending another barrel click prints nothing, and the next chat
        // line becomes the shop name.
        assertEquals("", run("alice barrel"));
        has(run("alice chat Corner Store"), "[alice] [Eco] Created shop Corner Store with id corner_store.");
        run("alice barrel");
        // Answering cancel drops the question without creating a shop, and the next click asks
        // again, so corner_store is the only shop at the end.
        has(run("alice chat cancel"), "[alice] [Eco] Cancelled.");
        has(run("alice barrel"), "[alice] [Eco] Type a name for the new shop.");
        assertEquals(Set.of("corner_store"), SimpleEco.DATA.customShops.keySet());
    }
}
