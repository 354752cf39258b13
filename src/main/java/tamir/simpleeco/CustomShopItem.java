/*
 * One shop entry; fix restores a default stone stack when the stack is missing, forces a count of
 * at least 1, and keeps the price non-negative.
 */
package tamir.simpleeco;

public class CustomShopItem {
    public SimpleStack item = new SimpleStack("minecraft:stone", 1);
    public long price = 1L;

    public void fix() {
        if (item == null) item = new SimpleStack("minecraft:stone", 1);
        if (item.count < 1) item.count = 1;
        if (price < 0) price = 0;
    }
}
