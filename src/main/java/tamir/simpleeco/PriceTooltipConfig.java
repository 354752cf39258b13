/*
 * Holds the tooltip display settings as public fields that Gson reads and writes as pretty-printed
 * JSON. load returns the file's settings after fix has cleaned them, or a fresh default instance
 * that it also writes back. copy and fix keep the currency symbol and buy multiplier usable.
 */
package tamir.simpleeco;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public class PriceTooltipConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * The initializers are the defaults; Gson builds the object through the no-argument
     * constructor, so fields absent from the file keep these values.
     */
    public boolean tooltipsEnabled = true;
    public boolean showBuyPrice = true;
    public boolean showSellPrice = true;
    public boolean showStackSellValue = true;
    public boolean showNotSellableItems = true;
    public String currencySymbol = "$";
    public boolean formatLargeNumbers = true;
    public boolean tooltipUpdateWithDynamicPrices = true;
    public boolean showUnavailableBuyPrice = false;
    /**
     * fix resets negative or non-finite values to 2.0, while 0 is kept.
     */
    public double buyPriceMultiplier = 2.0;

    /**
     * A readable file returns its settings without rewriting; a missing file or one parsing to
     * null gets defaults written; a failed read or parse backs up the file, then writes defaults
     * over it.
     */
    public static PriceTooltipConfig load(Path file) {
        try {
            if (Files.exists(file)) {
                String json = Files.readString(file, StandardCharsets.UTF_8);
                PriceTooltipConfig config = GSON.fromJson(json, PriceTooltipConfig.class);

                if (config != null) {
                    config.fix();
                    return config;
                }
            }
        } catch (Exception e) {
            FileRecovery.backupCorrupt(file, "tooltip");
            SimpleEco.LOGGER.error("Failed to load tooltip config from {}. Using defaults.", file, e);
        }

        PriceTooltipConfig config = new PriceTooltipConfig();
        config.save(file);
        return config;
    }

    public void save(Path file) {
        try {
            Files.createDirectories(file.getParent());

            // Temp file then move, falling back to a non-atomic replacing move when the atomic one
            // throws.
            Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
            Files.writeString(tmp, GSON.toJson(this), StandardCharsets.UTF_8);

            try {
                Files.move(
                        tmp,
                        file,
                        StandardCopyOption.REPLACE_EXISTING,
                        StandardCopyOption.ATOMIC_MOVE
                );
            } catch (IOException ignored) {
                Files.move(
                        tmp,
                        file,
                        StandardCopyOption.REPLACE_EXISTING
                );
            }
        } catch (IOException e) {
            SimpleEco.LOGGER.error("Failed to save tooltip config to {}.", file, e);
        }
    }

    /**
     * Field-by-field copy followed by fix, so edits to the copy never reach this instance. A new
     * setting needs a line here too, or copies will carry its default.
     */
    public PriceTooltipConfig copy() {
        PriceTooltipConfig copy = new PriceTooltipConfig();

        copy.tooltipsEnabled = tooltipsEnabled;
        copy.showBuyPrice = showBuyPrice;
        copy.showSellPrice = showSellPrice;
        copy.showStackSellValue = showStackSellValue;
        copy.showNotSellableItems = showNotSellableItems;
        copy.currencySymbol = currencySymbol;
        copy.formatLargeNumbers = formatLargeNumbers;
        copy.tooltipUpdateWithDynamicPrices = tooltipUpdateWithDynamicPrices;
        copy.showUnavailableBuyPrice = showUnavailableBuyPrice;
        copy.buyPriceMultiplier = buyPriceMultiplier;

        copy.fix();

        return copy;
    }

    public void fix() {
        // A blank symbol such as "  " also becomes "$".
        if (currencySymbol == null || currencySymbol.isBlank()) {
            currencySymbol = "$";
        }

        if (buyPriceMultiplier < 0 || Double.isNaN(buyPriceMultiplier) || Double.isInfinite(buyPriceMultiplier)) {
            buyPriceMultiplier = 2.0;
        }
    }
}
