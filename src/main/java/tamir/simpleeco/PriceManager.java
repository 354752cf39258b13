/*
 * Keeps one shared, in-memory table of item id to sell price, mirrored to a JSON file, and answers
 * price, list and search queries from it. load must run first: it sets the file, merges what the
 * file holds, fills every listed item that is missing or priced at zero or below from
 * defaultPrice's rule table, and saves. Most edits and repairs pass through addMissingVanillaItems
 * and priceEveryItem and then save, and the explicit edits also run the single change listener.
 * adjustPricesForEconomy moves prices a bounded step toward the defaults scaled by the players'
 * average balance.
 */
package tamir.simpleeco;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class PriceManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * The TypeToken keeps the generic String-to-Long map type, which Gson cannot recover from a
     * plain class object, so loaded values come back as Long.
     */
    private static final Type PRICE_MAP_TYPE = new TypeToken<LinkedHashMap<String, Long>>() {}.getType();
    /**
     * Shared by every static method; insertion order is kept, so the saved JSON lists file entries
     * first and newly added items after them. Keys are ids as produced by Materials.idOf or
     * normalizeItemId.
     */
    private static final LinkedHashMap<String, Long> prices = new LinkedHashMap<>();
    /**
     * Null until load runs; save does nothing while it is null, so prices changed before load live
     * only in memory.
     */
    private static Path file;
    /**
     * Only one listener is held at a time, and it runs only after explicit edits, never after load
     * or the lazy fill in getPrice.
     */
    private static Runnable changeListener;

    /**
     * Filled on first use by itemMaterials and never rebuilt, so the item list stays fixed for the
     * life of the process.
     */
    private static List<Material> itemMaterialsCache;

    public static void load(Path pricesFile) {
        file = pricesFile;
        // Clearing first means a second load drops any in-memory prices that the file does not
        // hold.
        prices.clear();

        try {
            if (Files.exists(file)) {
                String json = Files.readString(file, StandardCharsets.UTF_8);
                Map<String, Long> loaded = GSON.fromJson(json, PRICE_MAP_TYPE);
                if (loaded != null) {
                    prices.putAll(loaded);
                }
            }

            // The |= still calls priceEveryItem when items were already added, so both repairs run
            // on every load.
            boolean changed = addMissingVanillaItems();
            changed |= priceEveryItem();
            // Also writes when there was no file yet, so the first run leaves a full default table
            // on disk.
            if (!Files.exists(file) || changed) {
                save();
            }
        } catch (Exception e) {
            // Any failure, including malformed JSON or a read error, lands here; the file is
            // backed up before defaults overwrite it, and the backup path is logged.
            Path backup = FileRecovery.backupCorrupt(file, "prices");

            SimpleEco.LOGGER.error(
                    "Failed to load prices from {}. Rebuilding safe defaults. Backup: {}",
                    file,
                    backup,
                    e
            );

            // Entries merged before the failure are discarded, so the rebuilt table holds only
            // default prices.
            prices.clear();
            addMissingVanillaItems();
            priceEveryItem();
            save();
        }
    }

    /**
     * Keeps only materials that are items, skipping legacy and air entries; this list drives every
     * place that enumerates items.
     */
    private static List<Material> itemMaterials() {
        if (itemMaterialsCache != null) {
            return itemMaterialsCache;
        }

        List<Material> out = new ArrayList<>();
        for (Material material : Material.values()) {
            if (material.isLegacy() || material.isAir() || !material.isItem()) {
                continue;
            }
            out.add(material);
        }

        itemMaterialsCache = out;
        return out;
    }

    /**
     * Returns 0 for null, air or non-item materials. A missing or non-positive entry is replaced
     * by its default and saved at once, without calling the change listener.
     */
    public static long getPrice(Material material) {
        if (material == null || material.isAir() || !material.isItem()) {
            return 0;
        }

        String id = Materials.idOf(material);
        Long price = prices.get(id);

        if (price == null || price <= 0) {
            price = defaultPrice(id);
            prices.put(id, price);
            save();
        }

        // The floor of 1 means a priced item never reads as free, even if its default came out as
        // 0.
        return Math.max(1, price);
    }

    public static long getPrice(ItemStack stack) {
        if (Materials.isEmpty(stack)) {
            return 0;
        }

        return getPrice(stack.getType());
    }

    /**
     * Prices below 1, including 0 and negatives, are stored as 1; null, air or non-items return
     * false and change nothing. Each successful call saves and notifies.
     */
    public static boolean setPrice(Material material, long price) {
        if (material == null || material.isAir() || !material.isItem()) {
            return false;
        }

        String id = Materials.idOf(material);
        prices.put(id, Math.max(1, price));
        save();
        notifyPricesChanged();
        return true;
    }

    public static boolean setPrice(String itemId, long price) {
        // The id is resolved to a material and back through Materials.idOf, so the key matches the
        // one the Material overload uses however the caller spelled it.
        Material material = Materials.material(itemId);

        if (material == Material.AIR || !material.isItem()) {
            return false;
        }

        String id = Materials.idOf(material);
        prices.put(id, Math.max(1, price));
        save();
        notifyPricesChanged();

        return true;
    }

    /**
     * Discards all custom prices, rebuilds every item from defaultPrice, then saves and notifies
     * once.
     */
    public static void resetToDefaults() {
        prices.clear();
        addMissingVanillaItems();
        priceEveryItem();
        save();
        notifyPricesChanged();
    }

    /**
     * Returns how many prices changed. Example: an average balance four times START_MONEY gives
     * multiplier 2, so a diamond with default and current price 1,250 targets 2,500; the step is
     * round(312.5) = 313, giving 1,563 on this call.
     */
    public static int adjustPricesForEconomy(Map<String, Long> balances) {
        long averageBalance = averageBalance(balances);
        double multiplier = priceMultiplier(averageBalance);

        boolean changed = addMissingVanillaItems();
        int adjusted = 0;

        // Only materials from itemMaterials are adjusted; ids in the table outside that list keep
        // their price.
        for (Material material : itemMaterials()) {
            String id = Materials.idOf(material);

            // The target comes from defaultPrice, not the current price, so repeated calls
            // converge on the scaled default instead of compounding.
            long basePrice = defaultPrice(id);
            // Negative stored values count as 0, which moveToward treats as a jump straight to the
            // target.
            long currentPrice = Math.max(0, prices.getOrDefault(id, basePrice));
            long targetPrice = scaledPrice(basePrice, multiplier);
            long newPrice = moveToward(currentPrice, targetPrice);

            if (newPrice != currentPrice) {
                prices.put(id, newPrice);
                adjusted++;
                changed = true;
            }
        }

        changed |= priceEveryItem();

        // Saves and notifies at most once per call, and only when something changed.
        if (changed) {
            save();
            notifyPricesChanged();
        }

        return adjusted;
    }

    /**
     * Returns a copy, so callers may modify it without touching the shared table; missing and
     * non-positive entries are repaired and saved first.
     */
    public static Map<String, Long> allPrices() {
        boolean changed = addMissingVanillaItems();
        changed |= priceEveryItem();

        if (changed) {
            save();
        }

        return new LinkedHashMap<>(prices);
    }

    /**
     * Gives the rule-table default, ignoring stored edits and economy scaling; a bare name such as
     * "diamond" gets the "minecraft:" namespace first, and null or blank gives 0.
     */
    public static long getBasePrice(String itemId) {
        itemId = normalizeItemId(itemId);

        if (itemId == null || !itemId.contains(":")) {
            return 0;
        }

        return defaultPrice(itemId);
    }

    /**
     * The buy price is derived from the current sell price through a copy of the tooltip settings,
     * so it follows both price edits and the configured multiplier.
     */
    public static long getBuyPrice(Material material) {
        long sellPrice = getPrice(material);
        return TooltipPriceFormatter.buyPrice(sellPrice, PriceTooltipManager.config());
    }

    /**
     * A null value resets that id to its default, null or blank keys are skipped, and keys are
     * normalized, so "Diamond" and "minecraft:diamond" reach the same entry. Ids outside the
     * listed items are stored as given.
     */
    public static void applyPriceChanges(Map<String, Long> newPrices) {
        if (newPrices == null || newPrices.isEmpty()) {
            return;
        }

        boolean changed = addMissingVanillaItems();

        for (Map.Entry<String, Long> entry : newPrices.entrySet()) {
            if (entry.getKey() == null) {
                continue;
            }

            String id = normalizeItemId(entry.getKey());

            if (id == null) {
                continue;
            }

            long newPrice = Math.max(1, entry.getValue() == null ? defaultPrice(id) : entry.getValue());
            // For an id still absent after the fill, a new price equal to its default counts as no
            // change and is not stored.
            long oldPrice = Math.max(0, prices.getOrDefault(id, defaultPrice(id)));

            if (oldPrice != newPrice) {
                prices.put(id, newPrice);
                changed = true;
            }
        }

        changed |= priceEveryItem();

        if (changed) {
            save();
            notifyPricesChanged();
        }
    }

    /**
     * A second call replaces the first listener, and null removes it.
     */
    public static void setChangeListener(Runnable listener) {
        changeListener = listener;
    }

    /**
     * Copies the cached list before sorting so the cache's own order is left untouched; order is
     * by full id string.
     */
    public static List<Material> sortedItems() {
        List<Material> items = new ArrayList<>();

        for (Material material : itemMaterials()) {
            items.add(material);
        }

        items.sort((a, b) -> Materials.idOf(a).compareTo(Materials.idOf(b)));
        return items;
    }

    public static List<Material> searchItems(String query) {
        // A null query becomes "", which every id contains, so all items match.
        String q = query == null ? "" : query.toLowerCase();
        List<Material> items = new ArrayList<>();

        for (Material material : sortedItems()) {
            String id = Materials.idOf(material);
            // Matching also tries the part after the colon with underscores as spaces, so "golden
            // apple" finds "minecraft:golden_apple".
            String name = id.substring(id.indexOf(':') + 1).replace('_', ' ');

            if (id.toLowerCase().contains(q) || name.toLowerCase().contains(q)) {
                items.add(material);
            }
        }

        return items;
    }

    /**
     * Writes the JSON to a sibling ".tmp" file, then moves it over the target, so a crash during
     * writing leaves the previous file intact. Failures are logged, not thrown, and the in-memory
     * table keeps its values.
     */
    public static void save() {
        if (file == null) {
            return;
        }

        try {
            Files.createDirectories(file.getParent());

            Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
            Files.writeString(tmp, GSON.toJson(prices), StandardCharsets.UTF_8);

            try {
                Files.move(
                        tmp,
                        file,
                        StandardCopyOption.REPLACE_EXISTING,
                        StandardCopyOption.ATOMIC_MOVE
                );
            } catch (IOException ignored) {
                // Reached when the file system refuses an atomic move; a plain replacing move is
                // tried instead.
                Files.move(
                        tmp,
                        file,
                        StandardCopyOption.REPLACE_EXISTING
                );
            }
        } catch (IOException e) {
            SimpleEco.LOGGER.error("Failed to save prices to {}.", file, e);
        }
    }

    private static void notifyPricesChanged() {
        if (changeListener != null) {
            changeListener.run();
        }
    }

    /**
     * Adds default prices for listed items not in the table, leaving existing entries untouched,
     * and reports whether any were added.
     */
    private static boolean addMissingVanillaItems() {
        boolean changed = false;

        for (Material material : itemMaterials()) {
            String id = Materials.idOf(material);

            if (!prices.containsKey(id)) {
                prices.put(id, defaultPrice(id));
                changed = true;
            }
        }

        return changed;
    }

    /**
     * Replaces null, zero or negative prices with defaults for every key, including ids outside
     * the item list.
     */
    private static boolean priceEveryItem() {
        boolean changed = false;

        for (String id : new ArrayList<>(prices.keySet())) {
            Long price = prices.get(id);

            if (price == null || price <= 0) {
                prices.put(id, defaultPrice(id));
                changed = true;
            }
        }

        return changed;
    }

    /**
     * Suffix match on tool and armor names, used only to separate netherite gear from other
     * netherite items.
     */
    private static boolean isGear(String name) {
        return name.endsWith("_sword")
                || name.endsWith("_pickaxe")
                || name.endsWith("_axe")
                || name.endsWith("_shovel")
                || name.endsWith("_hoe")
                || name.endsWith("_spear")
                || name.endsWith("_helmet")
                || name.endsWith("_chestplate")
                || name.endsWith("_leggings")
                || name.endsWith("_boots");
    }

    /**
     * Mean of player balances, skipping null values and system accounts; negative balances count
     * as 0. With no eligible accounts it returns START_MONEY, which yields multiplier 1.
     */
    private static long averageBalance(Map<String, Long> balances) {
        if (balances == null || balances.isEmpty()) {
            return SimpleEco.START_MONEY;
        }

        double total = 0.0;
        int count = 0;

        for (Map.Entry<String, Long> entry : balances.entrySet()) {
            Long balance = entry.getValue();

            if (balance == null || SimpleEco.isSystemAccount(entry.getKey())) {
                continue;
            }

            total += Math.max(0, balance);
            count++;
        }

        if (count == 0) {
            return SimpleEco.START_MONEY;
        }

        return Math.max(0, Math.round(total / count));
    }

    /**
     * The square root damps growth: an average four times START_MONEY gives 2, nine times gives 3.
     * The clamp keeps prices between half and eight times the default.
     */
    private static double priceMultiplier(long averageBalance) {
        double ratio = (double) averageBalance / SimpleEco.START_MONEY;

        double multiplier = Math.sqrt(Math.max(0.0, ratio));

        return Math.max(0.5, Math.min(8.0, multiplier));
    }

    private static long scaledPrice(long basePrice, double multiplier) {
        if (basePrice <= 0) {
            return 0;
        }

        // Positive bases stay at least 1 after rounding, e.g. base 1 times 0.5 gives 1.
        return Math.max(1, Math.round(basePrice * multiplier));
    }

    /**
     * Example: from 100 toward 200 the step is 25, giving 125; from 3 toward 1 the step rounds to
     * 1, giving 2, so small prices still move one unit per call.
     */
    private static long moveToward(long currentPrice, long targetPrice) {
        if (currentPrice == targetPrice) {
            return currentPrice;
        }

        if (currentPrice <= 0) {
            return targetPrice;
        }

        // Step at most 25% of the current price per adjustment.
        long maxMove = Math.max(1, Math.round(currentPrice * 0.25));

        if (targetPrice > currentPrice) {
            return Math.min(targetPrice, currentPrice + maxMove);
        }

        return Math.max(targetPrice, currentPrice - maxMove);
    }

    /**
     * Rules run in order and the first match wins, so specific names sit before broad contains
     * checks. Example: "diamond_block" hits its own rule at 11,250 before the "diamond_" prefix
     * rule at 4,500, and "netherite_sword" is gear at 40,000 before the general netherite rule at
     * 18,000.
     */
    private static long defaultPrice(String id) {
        id = normalizeItemId(id);

        // Only null or blank input reaches here, since normalizeItemId otherwise always adds a
        // namespace.
        if (id == null || !id.contains(":")) {
            return 0;
        }

        // Rules match on the path after the first colon, so the namespace does not affect the
        // price.
        String name = id.substring(id.indexOf(':') + 1);

        if (name.contains("spawn_egg")) {
            return 2_500;
        }

        if (name.endsWith("command_block")
                || name.equals("structure_block")
                || name.equals("structure_void")
                || name.equals("jigsaw")
                || name.equals("barrier")
                || name.equals("light")
                || name.equals("debug_stick")
                || name.equals("bedrock")
                || name.equals("knowledge_book")) {
            // These names are priced at 1, the lowest positive price.
            return 1;
        }

        if (name.equals("dragon_egg")) {
            return 1_000_000;
        }

        if (name.equals("elytra")) {
            return 250_000;
        }

        if (name.equals("nether_star")) {
            return 125_000;
        }

        if (name.equals("beacon")) {
            return 90_000;
        }

        if (name.equals("enchanted_golden_apple")) {
            return 75_000;
        }

        if (name.equals("totem_of_undying")) {
            return 45_000;
        }

        if (name.equals("heart_of_the_sea")) {
            return 30_000;
        }

        if (name.equals("trident")) {
            return 25_000;
        }

        if (name.equals("mace")) {
            return 22_000;
        }

        if (name.equals("end_crystal")) {
            return 8_000;
        }

        if (name.equals("netherite_ingot")) {
            return 35_000;
        }

        if (name.equals("netherite_scrap")) {
            return 8_000;
        }

        if (name.equals("ancient_debris")) {
            return 7_500;
        }

        if (name.equals("netherite_block")) {
            return 315_000;
        }

        if (name.startsWith("netherite_") && isGear(name)) {
            return 40_000;
        }

        if (name.contains("netherite")) {
            return 18_000;
        }

        if (name.equals("diamond")) {
            return 1_250;
        }

        if (name.equals("diamond_block")) {
            return 11_250;
        }

        if (name.startsWith("diamond_")) {
            return 4_500;
        }

        if (name.equals("emerald")) {
            return 850;
        }

        if (name.equals("emerald_block")) {
            return 7_650;
        }

        if (name.equals("gold_ingot")) {
            return 260;
        }

        if (name.equals("gold_block")) {
            return 2_340;
        }

        if (name.equals("raw_gold")) {
            return 210;
        }

        if (name.equals("iron_ingot")) {
            return 120;
        }

        if (name.equals("iron_block")) {
            return 1_080;
        }

        if (name.equals("raw_iron")) {
            return 95;
        }

        if (name.equals("copper_ingot")) {
            return 35;
        }

        if (name.equals("copper_block")) {
            return 315;
        }

        if (name.equals("coal")) {
            return 20;
        }

        if (name.equals("charcoal")) {
            return 12;
        }

        if (name.equals("coal_block")) {
            return 180;
        }

        if (name.equals("redstone")) {
            return 18;
        }

        if (name.equals("redstone_block")) {
            return 162;
        }

        if (name.equals("lapis_lazuli")) {
            return 35;
        }

        if (name.equals("lapis_block")) {
            return 315;
        }

        if (name.equals("quartz")) {
            return 22;
        }

        if (name.equals("amethyst_shard")) {
            return 40;
        }

        if (name.endsWith("_ore") || name.contains("_ore")) {
            // Catches names containing "_ore" that no earlier rule took, e.g. "iron_ore" gets 130.
            return 130;
        }

        if (name.equals("shulker_shell")) {
            return 6_000;
        }

        if (name.endsWith("shulker_box")) {
            return 14_000;
        }

        if (name.equals("ender_pearl")) {
            return 120;
        }

        if (name.equals("blaze_rod")) {
            return 220;
        }

        if (name.equals("ghast_tear")) {
            return 950;
        }

        if (name.equals("phantom_membrane")) {
            return 350;
        }

        if (name.equals("slime_ball")) {
            return 55;
        }

        if (name.equals("magma_cream")) {
            return 90;
        }

        if (name.equals("gunpowder")) {
            return 65;
        }

        if (name.equals("bone")) {
            return 15;
        }

        if (name.equals("string")) {
            return 12;
        }

        if (name.equals("rotten_flesh")) {
            return 4;
        }

        if (name.equals("spider_eye")) {
            return 20;
        }

        if (name.equals("leather")) {
            return 28;
        }

        if (name.equals("rabbit_foot")) {
            return 500;
        }

        if (name.equals("nautilus_shell")) {
            return 1_200;
        }

        if (name.equals("golden_apple")) {
            return 4_500;
        }

        if (name.equals("apple")) {
            return 15;
        }

        if (name.equals("bread")) {
            return 20;
        }

        if (name.equals("wheat")) {
            return 6;
        }

        if (name.equals("carrot")) {
            return 7;
        }

        if (name.equals("potato")) {
            return 7;
        }

        if (name.equals("beetroot")) {
            return 6;
        }

        if (name.equals("sugar_cane")) {
            return 10;
        }

        if (name.equals("pumpkin")) {
            return 35;
        }

        if (name.equals("melon_slice")) {
            return 4;
        }

        if (name.equals("cactus")) {
            return 8;
        }

        if (name.equals("bamboo")) {
            return 3;
        }

        if (name.equals("kelp")) {
            return 2;
        }

        if (name.equals("cooked_beef") || name.equals("cooked_porkchop")) {
            return 35;
        }

        if (name.equals("beef") || name.equals("porkchop")) {
            return 22;
        }

        if (name.equals("cooked_chicken")
                || name.equals("cooked_mutton")
                || name.equals("cooked_rabbit")) {
            return 25;
        }

        if (name.equals("chicken")
                || name.equals("mutton")
                || name.equals("rabbit")) {
            return 16;
        }

        if (name.contains("fish") || name.equals("cod") || name.equals("salmon")) {
            return 18;
        }

        if (name.endsWith("_log") || name.endsWith("_stem") || name.endsWith("_wood") || name.endsWith("_hyphae")) {
            return 12;
        }

        if (name.endsWith("_planks")) {
            return 4;
        }

        if (name.endsWith("_sapling")) {
            return 18;
        }

        if (name.contains("leaves")) {
            return 2;
        }

        if (name.equals("obsidian")) {
            return 180;
        }

        if (name.equals("crying_obsidian")) {
            return 220;
        }

        if (name.equals("end_stone")) {
            return 25;
        }

        if (name.equals("netherrack")) {
            return 2;
        }

        if (name.equals("dirt")
                || name.equals("coarse_dirt")
                || name.equals("rooted_dirt")) {
            return 1;
        }

        if (name.equals("sand")
                || name.equals("red_sand")
                || name.equals("gravel")) {
            return 2;
        }

        if (name.contains("stone") || name.contains("deepslate") || name.contains("blackstone")) {
            // Broad substring rule: any name containing "stone" that reaches this point, such as
            // "cobblestone", gets 3.
            return 3;
        }

        if (name.contains("glass")) {
            return 6;
        }

        if (name.contains("terracotta")) {
            return 10;
        }

        if (name.contains("concrete")) {
            return 8;
        }

        if (name.contains("wool")) {
            return 7;
        }

        if (name.contains("music_disc")) {
            return 2_500;
        }

        if (name.contains("potion")) {
            return 60;
        }

        if (name.contains("sword")
                || name.contains("axe")
                || name.contains("pickaxe")
                || name.contains("shovel")
                || name.contains("hoe")) {
            // Tools reaching this point, e.g. "iron_sword", get 150.
            return 150;
        }

        if (name.contains("helmet")
                || name.contains("chestplate")
                || name.contains("leggings")
                || name.contains("boots")) {
            return 200;
        }

        // Fallback: a stable price derived from the item name.
        int hash = Math.abs(name.hashCode());
        // String.hashCode is fixed for a given string, so an unlisted item keeps the same default
        // across restarts.
        return 3 + (hash % 33);
    }

    /**
     * Trims and lowercases, and adds "minecraft:" when no colon is present; e.g. " Diamond "
     * becomes "minecraft:diamond". Null or blank returns null.
     */
    private static String normalizeItemId(String itemId) {
        if (itemId == null || itemId.isBlank()) {
            return null;
        }

        String id = itemId.trim().toLowerCase();

        if (!id.contains(":")) {
            id = "minecraft:" + id;
        }

        return id;
    }
}
