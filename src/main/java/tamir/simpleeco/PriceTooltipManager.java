/*
 * Keeps the one active tooltip configuration and its file path; load must run before reload or
 * save do anything. config() hands out copies, so callers change shared settings only through
 * setEnabled, load or reload.
 */
package tamir.simpleeco;

import java.nio.file.Path;

public class PriceTooltipManager {
    private static PriceTooltipConfig config = new PriceTooltipConfig();
    private static Path file;

    public static void load(Path configFile) {
        file = configFile;
        config = PriceTooltipConfig.load(configFile);
    }

    public static void reload() {
        if (file != null) {
            config = PriceTooltipConfig.load(file);
        }
    }

    public static void save() {
        if (file != null) {
            config.save(file);
        }
    }

    public static PriceTooltipConfig config() {
        return config.copy();
    }

    public static void setEnabled(boolean enabled) {
        config.tooltipsEnabled = enabled;
        save();
    }
}
