/*
 * Carries one item's old and new price with its category and a trend label. The full constructor
 * derives the trend: 100 to 120 gives Up, 120 to 100 gives Down, and equal prices give Flat.
 */
package tamir.simpleeco;

public class PriceChangeResult {
    public String itemId;
    public long oldPrice;
    public long newPrice;
    public String category;
    public String trend;

    /**
     * Leaves every field at its default, so trend stays null here.
     */
    public PriceChangeResult() {}

    public PriceChangeResult(String itemId, long oldPrice, long newPrice, String category) {
        this.itemId = itemId;
        this.oldPrice = oldPrice;
        this.newPrice = newPrice;
        this.category = category;
        this.trend = newPrice > oldPrice ? "Up" : newPrice < oldPrice ? "Down" : "Flat";
    }
}
