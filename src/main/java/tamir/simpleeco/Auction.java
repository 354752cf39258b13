/*
 * Plain data holder for one auction listing: an id, the seller's UUID string and name, the offered
 * stack and its asking price.
 */
package tamir.simpleeco;

public class Auction {
    public int id;
    public String sellerUuid;
    public String sellerName;
    public SimpleStack stack;
    public long price;

    public Auction() {}
    public Auction(int id, String sellerUuid, String sellerName, SimpleStack stack, long price) {
        this.id = id;
        this.sellerUuid = sellerUuid;
        this.sellerName = sellerName;
        this.stack = stack;
        this.price = price;
    }
}
