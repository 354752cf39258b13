/*
 * A buy order for an item. remaining is the quantity still wanted, claimable starts at zero, and
 * reservedMoney is set when the order is made to priceEach times amount through
 * StackValueCalculator.multiplyNonNegative. The no-argument constructor leaves every field at its
 * Java default.
 */
package tamir.simpleeco;

public class Order {
    public int id;
    public String ownerUuid;
    public String ownerName;
    public String itemId;
    public int remaining;
    public int claimable;
    public long priceEach;
    public long reservedMoney;

    public Order() {
    }

    public Order(int id, String ownerUuid, String ownerName, String itemId, int amount, long priceEach) {
        this.id = id;
        this.ownerUuid = ownerUuid;
        this.ownerName = ownerName;
        this.itemId = itemId;
        this.remaining = amount;
        this.claimable = 0;
        this.priceEach = priceEach;
        this.reservedMoney = StackValueCalculator.multiplyNonNegative(priceEach, amount);
    }

    public String displayName() {
        return itemId + " need " + remaining + " for " + MoneyUtil.money(priceEach) + " each";
    }
}
