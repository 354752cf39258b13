/*
 * Settings for one extra currency, with defaults; fix fills blank names, lowercases the id and
 * turns its spaces into underscores, and enforces an earn amount of at least 1 and an interval of
 * at least 10 seconds.
 */
package tamir.simpleeco;

public class CurrencyDefinition {
    public String id = "shards";
    public String name = "Shards";
    public String symbol = "shards";
    public boolean afkEarnEnabled = false;
    public long afkEarnAmount = 1L;
    public int afkEarnSeconds = 300;

    public void fix() {
        if (id == null || id.isBlank()) id = "shards";
        id = id.toLowerCase().replace(' ', '_');
        if (name == null || name.isBlank()) name = id;
        if (symbol == null || symbol.isBlank()) symbol = name;
        if (afkEarnAmount < 1) afkEarnAmount = 1;
        if (afkEarnSeconds < 10) afkEarnSeconds = 10;
    }
}
