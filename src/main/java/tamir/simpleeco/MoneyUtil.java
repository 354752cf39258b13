/*
 * Formats amounts in short form with k, m, b, t or q suffixes. money prefixes the configured
 * currency symbol and falls back to $ when the symbol is null or blank.
 */
package tamir.simpleeco;

import java.util.Locale;

public class MoneyUtil {
    public static String format(long amount) {
        long abs = Math.abs(amount);
        String suffix = "";
        double value = amount;
        if (abs >= 1_000_000_000_000_000L) {
            value = amount / 1_000_000_000_000_000.0;
            suffix = "q";
        } else if (abs >= 1_000_000_000_000L) {
            value = amount / 1_000_000_000_000.0;
            suffix = "t";
        } else if (abs >= 1_000_000_000L) {
            value = amount / 1_000_000_000.0;
            suffix = "b";
        } else if (abs >= 1_000_000L) {
            value = amount / 1_000_000.0;
            suffix = "m";
        } else if (abs >= 1_000L) {
            value = amount / 1_000.0;
            suffix = "k";
        } else {
            // Amounts under 1000 in size, negatives included, are printed as plain integers.
            return Long.toString(amount);
        }
        // Values of 100 or more, and whole values, print with no decimals: 250000 gives 250k and
        // 2000 gives 2k.
        if (Math.abs(value) >= 100.0 || value == Math.rint(value)) {
            return String.format(Locale.US, "%.0f%s", value, suffix);
        }
        if (Math.abs(value) >= 10.0) {
            // Values from 10 to under 100 keep one decimal, so 12345 gives 12.3k.
            return String.format(Locale.US, "%.1f%s", value, suffix).replace(".0", "");
        }
        // Values under 10 keep up to two decimals, with trailing zeros dropped. 1234 gives 1.23k,
        // and 1500 formats as 1.50k before the trailing 0 is removed, giving 1.5k.
        return String.format(Locale.US, "%.2f%s", value, suffix).replace(".00", "").replace("0" + suffix, suffix);
    }

    public static String shortFormat(long amount) {
        return format(amount);
    }

    public static String money(long amount) {
        String symbol = EcoConfig.current().currencySymbol;
        if (symbol == null || symbol.isBlank())
            symbol = "$";
        return symbol + format(amount);
    }
}
