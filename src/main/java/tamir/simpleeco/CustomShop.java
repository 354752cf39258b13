/*
 * Shop definition with a currency and an item list. fix normalizes the id and currency id the same
 * way currency ids are normalized, and drops list entries that are null or have no stack or item
 * id before fixing each remaining item.
 */
package tamir.simpleeco;

import java.util.ArrayList;
import java.util.List;

public class CustomShop {
    public String id = "shop";
    public String name = "Shop";
    public String currencyId = "money";
    public List<CustomShopItem> items = new ArrayList<>();

    public void fix() {
        if (id == null || id.isBlank()) id = "shop";
        id = id.toLowerCase().replace(' ', '_');
        if (name == null || name.isBlank()) name = id;
        if (currencyId == null || currencyId.isBlank()) currencyId = "money";
        currencyId = currencyId.toLowerCase().replace(' ', '_');
        if (items == null) items = new ArrayList<>();
        items.removeIf(i -> i == null || i.item == null || i.item.itemId == null);
        for (CustomShopItem item : items) item.fix();
    }
}
