/*
 * Formats tooltip prices with the configured currency symbol and derives a buy price from a sell
 * price.
 */
package tamir.simpleeco;

public final class TooltipPriceFormatter {
    private TooltipPriceFormatter() {
    }

    public static String money(long amount, PriceTooltipConfig config) {
        return config.currencySymbol + (config.formatLargeNumbers ? MoneyUtil.format(amount) : Long.toString(amount));
    }

    /** Math.round stops at Long.MAX_VALUE, so a huge product saturates. */
    public static long buyPrice(long sellPrice, PriceTooltipConfig config) {
        // For example, a sell price of 7 with a multiplier of 1.5 gives 10.5, which rounds to 11.
        return Math.round(sellPrice * config.buyPriceMultiplier);
    }
}
