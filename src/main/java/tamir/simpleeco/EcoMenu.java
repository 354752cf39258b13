/*
 * Builds the plugin's chest menus. Each static open method creates an EcoMenu inside open(), fills
 * slots with icons and registers a click action per button slot. A menu is the InventoryHolder of
 * its own inventory, and handleClick later runs the action stored for a clicked raw slot. Buttons
 * either run a command as the player or call the private helpers below, which change
 * SimpleEco.DATA, save it and usually reopen the screen so it shows fresh values. Long lists go
 * through page(), which uses 45 item slots and arrows in slots 45 and 53. Numbers typed in chat
 * are read through askAmount.
 */
package tamir.simpleeco;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Chest menus. Each menu holds its inventory and an action for each button slot.
 */
public final class EcoMenu implements InventoryHolder {
    /**
     * Five rows of nine slots. In a six-row menu this leaves the bottom row (slots 45-53) for the
     * page arrows and each screen's own buttons, such as slot 49.
     */
    private static final int PAGE_SIZE = 45;

    /**
     * Created with this menu as its holder, so the inventory can be traced back to the menu that
     * built it.
     */
    private final Inventory inventory;
    /**
     * Slot index to click action. Only slots given a non-null action by set() appear here; every
     * other slot only displays an icon and ignores clicks.
     */
    private final Map<Integer, Consumer<Player>> actions = new HashMap<>();

    /**
     * The size is rows * 9, so it is always a whole number of chest rows. The callers pass between
     * 1 and 6 rows, and openPlaceholders clamps its count to that range. The constructor is
     * private, so menus are only built by the open methods below.
     */
    private EcoMenu(String title, int rows) {
        inventory = Bukkit.createInventory(this, rows * 9, title);
    }

    @Override
    public Inventory getInventory() { return inventory; }

    /**
     * Clicks in the player's own inventory have raw slots at or above the menu size, and so are
     * ignored, as is any menu slot with no action. A RuntimeException thrown by an action is
     * caught, logged with the slot and the player's name, and answered with the
     * "menu_action_failed" message, so a failing button does not pass the exception on to the
     * caller.
     */
    public void handleClick(int rawSlot, Player player) {
        Consumer<Player> action = actions.get(rawSlot);
        if (action == null) return;
        try {
            action.accept(player);
        } catch (RuntimeException e) {
            SimpleEco.LOGGER.error("Menu action in slot {} failed for {}.", rawSlot, player.getName(), e);
            SimpleEco.msg(player, EcoMessages.get("menu_action_failed"));
        }
    }

    /**
     * The builder runs inside the try, so an exception while filling the menu is handled the same
     * way as one from openInventory. It returns true when both steps finish without throwing;
     * otherwise it logs the screen name and returns false after messaging the player.
     */
    private static boolean open(Player player, String screen, Supplier<EcoMenu> build) {
        try {
            player.openInventory(build.get().inventory);
            return true;
        } catch (RuntimeException e) {
            SimpleEco.LOGGER.error("Could not open the {} menu for {}.", screen, player.getName(), e);
            SimpleEco.msg(player, EcoMessages.get("menu_open_failed"));
            return false;
        }
    }

    private static ItemStack icon(Material material, int amount, String name, List<String> lore) {
        // The stack size is clamped to 1 up to the material's maximum. For example, an amount of
        // 100 for a 64-stack item shows 64, and an amount of 0 or a negative amount shows 1. This
        // lets callers pass raw counts as the icon size.
        ItemStack item = new ItemStack(material, Math.max(1, Math.min(amount, material.getMaxStackSize())));
        ItemMeta meta = item.getItemMeta();
        // getItemMeta can return null, for example for AIR. In that case the icon keeps its
        // default name and has no lore.
        if (meta != null) {
            meta.setDisplayName(name);
            meta.setLore(lore);
            item.setItemMeta(meta);
        }
        return item;
    }

    static ItemStack icon(Material material, String name, String... lore) {
        // List.of copies the varargs into an immutable list and rejects null lore strings.
        return icon(material, 1, name, List.of(lore));
    }

    /**
     * An icon with a null action is display-only. A non-null action replaces any earlier action
     * for the same slot.
     */
    private void set(int slot, ItemStack icon, Consumer<Player> action) {
        inventory.setItem(slot, icon);
        if (action != null) actions.put(slot, action);
    }

    private void button(int slot, Material material, String name, Consumer<Player> action, String... lore) {
        set(slot, icon(material, name, lore), action);
    }

    /** A button that runs a command as the player, so its module and permission checks apply. */
    private static Consumer<Player> command(String command) {
        // The command text has no leading slash. Its boolean result is ignored, so a refused
        // command only gives the player whatever feedback the command itself sends.
        return player -> player.performCommand(command);
    }

    /** Shows page {@code page} of {@code entries} in slots 0-44, with previous/next buttons in slots 45 and 53. */
    private <T> void page(List<T> entries, int page, BiConsumer<Integer, T> show, BiConsumer<Player, Integer> reopen) {
        // For example, page 2 shows entries 90 to 134 in slots 0 to 44, and show is given the slot
        // (i - from) and the entry.
        int from = page * PAGE_SIZE;
        for (int i = from; i < Math.min(entries.size(), from + PAGE_SIZE); i++) show.accept(i - from, entries.get(i));
        // The arrow buttons only call reopen with the neighbouring page number. Each screen
        // supplies the method that rebuilds itself for that page.
        if (page > 0) button(45, Material.ARROW, "§ePrevious page", player -> reopen.accept(player, page - 1));
        // The next arrow appears only when entries lie beyond this page. With 100 entries, page 1
        // (45-89) gets one because 90 < 100, but page 2 does not because 135 is not below 100. A
        // page past the end shows no entries and only the previous arrow.
        if (from + PAGE_SIZE < entries.size()) button(53, Material.ARROW, "§eNext page", player -> reopen.accept(player, page + 1));
    }

    /** Asks a positive whole number in chat; anything else is answered with "invalid_amount". */
    private static void askAmount(Player player, String question, Consumer<Long> onAmount) {
        // The menu is closed so the player can type in chat. The answer arrives later through the
        // ChatPrompts callback.
        player.closeInventory();
        ChatPrompts.prompt(player, question, input -> {
            Long amount = Commands.parseLong(input);
            // A null result, zero or a negative number is refused with "invalid_amount". onAmount
            // is not called and no menu is reopened, so callers can rely on getting a value of at
            // least 1.
            if (amount == null || amount <= 0) {
                SimpleEco.msg(player, EcoMessages.get("invalid_amount"));
                return;
            }
            onAmount.accept(amount);
        });
    }

    public static boolean openMain(Player player) {
        return open(player, "main hub", () -> {
            // rank() results of zero or below are shown as "None"; anything else as "#rank".
            int rank = SimpleEco.rank(player.getUniqueId());
            EcoMenu menu = new EcoMenu("§8Simple Eco", 4);
            // Slot 4 is a display-only summary and gets no action.
            menu.set(4, icon(Material.GOLD_BLOCK, "§6" + player.getName(),
                    "§7Balance: §f" + SimpleEco.balanceText(player.getUniqueId()),
                    "§7Rank: §f" + (rank <= 0 ? "None" : "#" + rank)), null);
            // Every hub button runs a command instead of opening a menu directly, so the command's
            // own checks decide what the player may open.
            menu.button(10, Material.PLAYER_HEAD, "§eProfile", command("eco profile"));
            menu.button(11, Material.ENDER_CHEST, "§eBank", command("eco bank"));
            menu.button(12, Material.SUNFLOWER, "§eDaily reward", command("eco daily"));
            menu.button(13, Material.GOLD_INGOT, "§eSell", command("sellgui"));
            menu.button(14, Material.BOOK, "§ePrices", command("prices"));
            menu.button(15, Material.CHEST, "§eShop", command("shop"));
            menu.button(16, Material.SPYGLASS, "§eMarket trends", command("eco market"));
            menu.button(19, Material.PAPER, "§eHistory", command("eco history"));
            menu.button(20, Material.ANVIL, "§eAuction house", command("auction"));
            menu.button(21, Material.WRITABLE_BOOK, "§eBuy orders", command("orders"));
            menu.button(22, Material.NAME_TAG, "§eTeam", command("team"));
            menu.button(23, Material.EMERALD, "§eFriends", command("friend"));
            menu.button(24, Material.MAP, "§ePlaceholders", command("eco placeholders"));
            menu.button(25, Material.KNOWLEDGE_BOOK, "§eHelp", command("eco help"));
            // The admin panel button is added only for players passing the PermissionNodes.ADMIN
            // check. Other players see an empty slot 31.
            if (PermissionUtil.admin(player, PermissionNodes.ADMIN)) menu.button(31, Material.COMMAND_BLOCK, "§cAdmin panel", command("eco admin"));
            return menu;
        });
    }

    public static boolean openProfile(Player player) {
        return open(player, "profile", () -> {
            UUID id = player.getUniqueId();
            EconomyData data = SimpleEco.DATA;
            // fixNulls runs before the data maps below are read.
            data.fixNulls();
            int rank = SimpleEco.rank(id);
            long firstSeen = SimpleEco.stat(data.firstSeen, id);
            long session = SimpleEco.sessionStartedAt(id);
            // sessionStartedAt values of zero or below mean no session is known and count as 0
            // minutes. Otherwise the elapsed milliseconds are divided down to whole minutes.
            long minutes = session <= 0 ? 0 : (System.currentTimeMillis() - session) / 60_000L;
            TeamData team = SocialManager.teamFor(player);
            EcoMenu menu = new EcoMenu("§8Simple Eco - Profile", 3);
            menu.set(4, icon(Material.PLAYER_HEAD, "§6" + player.getName(),
                    "§7Balance: §f" + SimpleEco.balanceText(id),
                    "§7Bank: §f" + MoneyUtil.money(SimpleEco.stat(data.bankBalances, id)),
                    "§7Rank: §f" + (rank <= 0 ? "None" : "#" + rank)), null);
            menu.set(10, icon(Material.GOLD_INGOT, "§eEarnings",
                    "§7Total earned: §f" + MoneyUtil.money(SimpleEco.stat(data.totalEarned, id)),
                    "§7Total spent: §f" + MoneyUtil.money(SimpleEco.stat(data.totalSpent, id)),
                    "§7Earned today: §f" + MoneyUtil.money(SimpleEco.stat(data.todayEarned, id)),
                    "§7Earned this week: §f" + MoneyUtil.money(SimpleEco.stat(data.weeklyEarned, id))), null);
            menu.set(12, icon(Material.EMERALD, "§eTransfers",
                    "§7Money sent: §f" + MoneyUtil.money(SimpleEco.stat(data.moneySent, id)),
                    "§7Money received: §f" + MoneyUtil.money(SimpleEco.stat(data.moneyReceived, id))), null);
            menu.set(14, icon(Material.CHEST, "§eSelling",
                    "§7Items sold: §f" + SimpleEco.stat(data.itemsSold, id),
                    "§7Last sale: §f" + SimpleEco.stringStat(data.lastSaleItem, id, "None")
                            + " (" + MoneyUtil.money(SimpleEco.stat(data.lastSaleValue, id)) + ")"), null);
            menu.set(16, icon(Material.CLOCK, "§eActivity",
                    "§7First seen: §f" + (firstSeen <= 0 ? "Unknown" : Instant.ofEpochMilli(firstSeen).atZone(ZoneId.systemDefault()).toLocalDate()),
                    "§7Online this session: §f" + (minutes / 60) + "h " + (minutes % 60) + "m",
                    "§7Daily streak: §f" + SimpleEco.stat(data.dailyStreak, id),
                    "§7Auctions completed: §f" + SimpleEco.stat(data.auctionsCompleted, id),
                    "§7Orders completed: §f" + SimpleEco.stat(data.ordersCompleted, id)), null);
            // teamFor returning null means the player has no team.
            menu.set(22, icon(Material.NAME_TAG, "§eTeam", "§f" + (team == null ? "None" : team.name)), null);
            return menu;
        });
    }

    public static boolean openBank(Player player) {
        return open(player, "bank", () -> {
            UUID id = player.getUniqueId();
            EcoMenu menu = new EcoMenu("§8Simple Eco - Bank", 3);
            menu.set(4, icon(Material.GOLD_BLOCK, "§6Bank",
                    "§7Wallet: §f" + SimpleEco.balanceText(id),
                    "§7Bank: §f" + MoneyUtil.money(SimpleEco.stat(SimpleEco.DATA.bankBalances, id))), null);
            // The wallet balance is read when the button is clicked, not when the menu was built,
            // so the current wallet is deposited in full.
            menu.button(10, Material.LIME_CONCRETE, "§aDeposit all", p -> bankMove(p, true, SimpleEco.balance(id)));
            menu.button(12, Material.LIME_DYE, "§aDeposit an amount",
                    p -> askAmount(p, "How much do you want to deposit?", amount -> bankMove(p, true, amount)));
            menu.button(14, Material.RED_DYE, "§cWithdraw an amount",
                    p -> askAmount(p, "How much do you want to withdraw?", amount -> bankMove(p, false, amount)));
            // Long.MAX_VALUE is passed as the requested amount. The amount actually moved is
            // whatever withdrawFromBank returns, and that is the value reported.
            menu.button(16, Material.RED_CONCRETE, "§cWithdraw all", p -> bankMove(p, false, Long.MAX_VALUE));
            return menu;
        });
    }

    private static void bankMove(Player player, boolean deposit, long amount) {
        // The message uses the returned amount moved, not the amount requested.
        long moved = deposit ? SimpleEco.depositToBank(player.getUniqueId(), amount) : SimpleEco.withdrawFromBank(player.getUniqueId(), amount);
        SimpleEco.msg(player, (deposit ? "Deposited " : "Withdrew ") + MoneyUtil.money(moved) + ".");
        // The bank screen is reopened so the wallet and bank figures in slot 4 are rebuilt from
        // the new balances.
        openBank(player);
    }

    public static boolean openDaily(Player player) {
        return open(player, "daily rewards", () -> {
            UUID id = player.getUniqueId();
            // Days are calendar dates in the server's default time zone, so "today" changes at
            // local midnight.
            LocalDate today = LocalDate.now(ZoneId.systemDefault());
            LocalDate last = lastDailyClaim(id);
            long streak = SimpleEco.stat(SimpleEco.DATA.dailyStreak, id);
            // The streak continues only when the last claim was yesterday. Otherwise, including
            // when the player has never claimed (last is null), the next claim starts again at 1.
            long next = today.minusDays(1).equals(last) ? streak + 1 : 1;
            EcoMenu menu = new EcoMenu("§8Simple Eco - Daily Reward", 3);
            menu.set(11, icon(Material.CLOCK, "§6Daily streak", "§7Streak: §f" + streak + " day(s)"), null);
            if (today.equals(last)) menu.set(15, icon(Material.GRAY_DYE, "§7Claimed today", "§7Come back tomorrow."), null);
            else menu.button(15, Material.SUNFLOWER, "§aClaim today's reward", EcoMenu::claimDaily,
                    "§7Reward: §f" + MoneyUtil.money(100L * Math.min(next, 7)));
            return menu;
        });
    }

    private static LocalDate lastDailyClaim(UUID id) {
        long millis = SimpleEco.stat(SimpleEco.DATA.lastDailyClaim, id);
        // Stored values of zero or below mean the player has never claimed, and null is returned.
        // equals(null) is false, so callers treat that as neither today nor yesterday.
        return millis <= 0 ? null : Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static void claimDaily(Player player) {
        UUID id = player.getUniqueId();
        LocalDate today = LocalDate.now(ZoneId.systemDefault());
        LocalDate last = lastDailyClaim(id);
        // The date is checked again at click time because the menu may have been opened before
        // midnight, or the reward claimed elsewhere since.
        if (today.equals(last)) {
            SimpleEco.msg(player, "You already claimed today's reward. Come back tomorrow.");
            return;
        }
        // Same rule as openDaily: yesterday's claim extends the stored streak by one, anything
        // else restarts at 1. The reward is then 100 per streak day up to 7, so a streak of 9
        // still pays 700.
        long streak = today.minusDays(1).equals(last) ? SimpleEco.stat(SimpleEco.DATA.dailyStreak, id) + 1 : 1;
        long reward = 100L * Math.min(streak, 7);
        // fixNulls runs before the puts so the streak and claim-time maps can be written.
        SimpleEco.DATA.fixNulls();
        // The streak and claim time are stored before the money is added, so a second click now
        // hits the already-claimed check above.
        SimpleEco.DATA.dailyStreak.put(id.toString(), streak);
        SimpleEco.DATA.lastDailyClaim.put(id.toString(), System.currentTimeMillis());
        SimpleEco.add(id, reward);
        SimpleEco.recordTransaction(player.getName() + " claimed a daily reward of " + MoneyUtil.money(reward));
        SimpleEco.save();
        SimpleEco.msg(player, "Claimed " + MoneyUtil.money(reward) + " (streak: " + streak + " day(s)).");
        // Reopening shows the grey "Claimed today" icon in place of the claim button.
        openDaily(player);
    }

    public static boolean openTransactions(Player player) { return openTransactions(player, 0); }

    private static boolean openTransactions(Player player, int page) {
        return open(player, "transactions", () -> {
            SimpleEco.DATA.fixNulls();
            // \b around the quoted name matches whole words only. A player named ab matches "ab
            // paid 5" but not "abc paid 5". Pattern.quote keeps any regex characters in the name
            // literal.
            Pattern name = Pattern.compile("\\b" + Pattern.quote(player.getName()) + "\\b");
            List<String> entries = SimpleEco.DATA.recentTransactions.stream()
                    .filter(line -> line != null && name.matcher(line.substring(line.indexOf(' ') + 1)).find()).toList();
            EcoMenu menu = new EcoMenu("§8Simple Eco - History", 6);
            menu.page(entries, page, (slot, line) -> {
                int space = line.indexOf(' ');
                // The part after the first space becomes the icon name, and the part before it
                // becomes the grey lore line. With no space the lore is empty.
                menu.set(slot, icon(Material.PAPER, "§f" + line.substring(space + 1), "§7" + (space < 0 ? "" : line.substring(0, space))), null);
            }, EcoMenu::openTransactions);
            // The empty marker is placed only when the filtered list is empty. In that case every
            // page has no entries, so slot 22 is free.
            if (entries.isEmpty()) menu.set(22, icon(Material.BARRIER, "§7No transactions yet"), null);
            return menu;
        });
    }

    public static boolean openPlaceholders(Player player) {
        // The example list is read before open(), and the lambda captures it.
        List<String> params = EcoPlaceholders.EXAMPLES;
        return open(player, "placeholder debug", () -> {
            // The row count is size divided by 9, rounded up, then kept between 1 and 6. For
            // example, 10 placeholders give (10 + 8) / 9 = 2 rows, 0 give 1 row, and 60 give 6.
            EcoMenu menu = new EcoMenu("§8Simple Eco - Placeholders", Math.max(1, Math.min(6, (params.size() + 8) / 9)));
            // At most 54 entries, one per slot of a six-row menu. Any further examples are not
            // shown.
            for (int i = 0; i < Math.min(54, params.size()); i++) {
                String value = EcoPlaceholders.value(player, params.get(i));
                menu.set(i, icon(Material.NAME_TAG, "§e%" + SimpleEco.PLACEHOLDER_ID + "_" + params.get(i) + "%",
                        "§7Value: §f" + (value == null ? "(no answer)" : value)), null);
            }
            return menu;
        });
    }

    public static boolean openSell(Player player) {
        return open(player, "selling", () -> {
            EcoMenu menu = new EcoMenu("§8Simple Eco - Sell", 3);
            menu.button(10, Material.GOLD_NUGGET, "§eSell hand", command("sell hand"), "§7Sell the stack in your hand.");
            menu.button(11, Material.GOLD_INGOT, "§eSell all", command("sell all"), "§7Preview and sell your inventory.");
            menu.button(13, Material.CHEST, "§eSell box", command("sell"), "§7Put items in a box; closing it sells them.");
            // Worth calls EcoCommands.worthHand directly instead of going through a command.
            menu.button(15, Material.SPYGLASS, "§eWorth", EcoCommands::worthHand, "§7The price of the item in your hand.");
            menu.button(16, Material.BOOK, "§ePrice list", command("prices"));
            return menu;
        });
    }

    public static boolean openSellPreview(Player player) {
        // The sale lines are computed before open(), so an inventory with nothing to sell gets the
        // "sell_none" message and no menu, and the method returns false.
        List<SellUtil.SaleLine> sales = SellUtil.inventorySales(player);
        if (sales.isEmpty()) {
            player.sendMessage(SimpleEco.prefix(EcoMessages.get("sell_none")));
            return false;
        }
        return open(player, "sell preview", () -> {
            EcoMenu menu = new EcoMenu("§8Simple Eco - Sell All", 6);
            long total = 0;
            long count = 0;
            for (int i = 0; i < sales.size(); i++) {
                SellUtil.SaleLine sale = sales.get(i);
                // The totals add every sale line, including lines beyond the 45 that get an icon,
                // so the confirm text and slot 49 cover the whole inventory.
                total = StackValueCalculator.addNonNegative(total, sale.total());
                count = StackValueCalculator.addNonNegative(count, sale.count());
                // Lines from index 45 on are counted but not shown. The icon amount is clamped by
                // icon(), so a line of 300 items shows at most a full stack.
                if (i < 45) menu.set(i, icon(Materials.material(sale.itemId()), sale.count(), "§e" + sale.itemName(),
                        List.of("§7Amount: §f" + sale.count(), "§7Value: §f" + MoneyUtil.money(sale.total()))), null);
            }
            menu.button(48, Material.LIME_WOOL, "§aConfirm", p -> {
                // sellAllNow gets only the player, not the preview lines, so it works on the
                // inventory as it is when Confirm is clicked.
                EcoCommands.sellAllNow(p);
                p.closeInventory();
            }, "§7Sell " + count + " items for " + MoneyUtil.money(total) + ".");
            menu.set(49, icon(Material.GOLD_BLOCK, "§6Total: " + MoneyUtil.money(total), "§7" + count + " items"), null);
            menu.button(50, Material.RED_WOOL, "§cCancel", Player::closeInventory);
            return menu;
        });
    }

    public static boolean openPrices(Player player) { return openPrices(player, 0, null); }

    private static boolean openPrices(Player player, int page, String search) {
        return open(player, "prices", () -> {
            // With no search term the full sorted price list is shown; otherwise only the matches
            // from searchItems.
            List<Material> items = search == null ? PriceManager.sortedItems() : PriceManager.searchItems(search);
            // Admin rights are checked once while the menu is built. They decide both the extra
            // lore line and whether each item gets a click action.
            boolean admin = PermissionUtil.admin(player, PermissionNodes.ADMIN_PRICES);
            EcoMenu menu = new EcoMenu(search == null ? "§8Simple Eco - Prices" : "§8Simple Eco - Price Search", 6);
            menu.page(items, page, (slot, material) -> {
                String name = SellUtil.cleanName(Materials.idOf(material));
                List<String> lore = new ArrayList<>(List.of(
                        "§7Sell: §f" + MoneyUtil.money(PriceManager.getPrice(material)),
                        "§7Buy: §f" + MoneyUtil.money(PriceManager.getBuyPrice(material))));
                if (admin) lore.add("§8Click to set the sell price.");
                // Non-admins get a null action, so their clicks do nothing. For admins the new
                // price comes from askAmount and so is at least 1. After saving it the same page
                // and search are reopened, so the admin returns to where they clicked.
                menu.set(slot, icon(material, 1, "§e" + name, lore), !admin ? null : p -> askAmount(p, "Type the new sell price for " + name + ".", price -> {
                    PriceManager.setPrice(material, price);
                    SimpleEco.recordAdminAction(p, "Set the sell price of " + Materials.idOf(material) + " to " + MoneyUtil.money(price));
                    SimpleEco.msg(p, "Set the sell price of " + name + " to " + MoneyUtil.money(price) + ".");
                    openPrices(p, page, search);
                }));
            }, (p, next) -> openPrices(p, next, search));
            // The "no items" marker is shown only for a search without hits, not for an empty
            // unfiltered list.
            if (search != null && items.isEmpty()) menu.set(22, icon(Material.BARRIER, "§7No items match \"" + search + "\""), null);
            menu.button(49, Material.COMPASS, "§eSearch", p -> {
                p.closeInventory();
                // A new search always starts at page 0, because the old page number may be past
                // the end of the new results.
                ChatPrompts.prompt(p, "Type a word to search the price list.", word -> openPrices(p, 0, word));
            }, search == null ? "§7Find items by name." : "§7Showing: §f" + search);
            return menu;
        });
    }

    /** The icon for an item id; unknown items show a barrier. */
    private static Material tradeIcon(String itemId) {
        Material material = Materials.material(itemId);
        // Materials.material gives AIR for this id in the unknown case, and AIR cannot be shown as
        // an icon, so a barrier stands in.
        return material == Material.AIR ? Material.BARRIER : material;
    }

    public static boolean openShops(Player player) { return openShops(player, 0); }

    private static boolean openShops(Player player, int page) {
        return open(player, "shops", () -> {
            SimpleEco.DATA.fixNulls();
            // The values are copied into a new list before sorting, so the stored map is not
            // reordered.
            List<CustomShop> shops = new ArrayList<>(SimpleEco.DATA.customShops.values());
            shops.sort(Comparator.comparing(shop -> shop.name));
            EcoMenu menu = new EcoMenu("§8Simple Eco - Shops", 6);
            if (shops.isEmpty()) menu.set(22, icon(Material.BARRIER, "§cNo shops yet", "§7Admins can create one with /market create."), null);
            // Each shop button runs "market open <id>" as the player, so opening a shop goes
            // through that command rather than calling openShop directly.
            menu.page(shops, page, (slot, shop) -> menu.button(slot, Material.CHEST, "§a" + shop.name, command("market open " + shop.id),
                    "§7Items: §e" + shop.items.size(), "§7Currency: §e" + shop.currencyId, "§eClick to open"), EcoMenu::openShops);
            return menu;
        });
    }

    public static boolean openShop(Player player, String shopId) { return openShop(player, shopId, 0); }

    private static boolean openShop(Player player, String shopId, int page) {
        // The shop is looked up before open(), so an unknown id only gets a chat message, without
        // a menu, and false is returned. The id is normalised with CurrencyManager.normalize
        // before the lookup.
        SimpleEco.DATA.fixNulls();
        CustomShop shop = SimpleEco.DATA.customShops.get(CurrencyManager.normalize(shopId));
        if (shop == null) { SimpleEco.msg(player, "Shop not found."); return false; }
        return open(player, "shop " + shop.id, () -> {
            EcoMenu menu = new EcoMenu("§8Simple Eco - " + shop.name, 6);
            // The icon shows the stored item count clamped by icon(). Each button captures this
            // shop and item object, so a click buys the entry as it was when the menu was built.
            menu.page(shop.items, page, (slot, item) -> menu.set(slot, icon(tradeIcon(item.item.itemId), item.item.count, "§f" + SellUtil.cleanName(item.item.itemId),
                    List.of("§7Amount: §e" + item.item.count, "§7Price: §a" + CurrencyManager.format(shop.currencyId, item.price), "§eClick to buy")),
                    p -> buyShopItem(p, shop, item)), (p, next) -> openShop(p, shop.id, next));
            return menu;
        });
    }

    private static void buyShopItem(Player player, CustomShop shop, CustomShopItem item) {
        ItemStack stack = item.item.toItemStack();
        // A null from toItemStack stops the purchase before any space check or payment.
        if (stack == null) { SimpleEco.msg(player, "§cThat item is not available."); return; }
        int room = 0;
        // Free room is counted over the storage slots. An empty slot adds a full stack of this
        // item, a similar stack adds its unused space, and any other stack adds nothing. For
        // example, buying 16 with one similar stack of 60 (max 64) and no empty slots gives room
        // 4, which is refused.
        for (ItemStack s : player.getInventory().getStorageContents())
            room += Materials.isEmpty(s) ? stack.getMaxStackSize() : s.isSimilar(stack) ? Math.max(0, s.getMaxStackSize() - s.getAmount()) : 0;
        // Space is checked before any currency is taken, so a refused purchase costs nothing.
        if (room < stack.getAmount()) { SimpleEco.msg(player, "§cYour inventory is full."); return; }
        // Items priced at zero or less skip the payment step and are handed out free.
        if (item.price > 0 && !CurrencyManager.take(player.getUniqueId(), shop.currencyId, item.price)) {
            SimpleEco.msg(player, "§cYou do not have enough " + shop.currencyId + ".");
            return;
        }
        player.getInventory().addItem(stack);
        SimpleEco.recordPurchase(player, item.item.itemId, item.item.count, item.price, shop.currencyId);
        SimpleEco.msg(player, "Bought " + item.item.count + "x " + SellUtil.cleanName(item.item.itemId) + " for " + CurrencyManager.format(shop.currencyId, item.price) + ".");
    }

    public static boolean openMarket(Player player) {
        return open(player, "market trends", () -> {
            EconomySnapshot now = EconomyBotManager.analyzeCurrent();
            // If the next update time has already passed, the minutes are clamped to 0. Integer
            // division rounds down, so 119 seconds shows 1 minute.
            long minutes = Math.max(0L, (EconomyBotManager.nextUpdateMillis() - System.currentTimeMillis()) / 60_000L);
            EcoMenu menu = new EcoMenu("§8Simple Eco - Market", 6);
            menu.set(2, icon(Material.GOLD_BLOCK, "§6Economy now", "§7Total money: §a" + MoneyUtil.money(now.totalMoney),
                    "§7Average: §e" + MoneyUtil.money(now.averageBalance), "§7Median: §e" + MoneyUtil.money(now.medianBalance),
                    "§7Players: §e" + now.playerCount, "§7Inflation: §e" + now.inflationLevel), null);
            menu.set(6, icon(Material.CLOCK, "§eNext price update", "§7In §e" + minutes + " minute(s)"), null);
            List<EconomySnapshot> latest = EconomyBotManager.recentHistory(1);
            // Only the newest history entry's price changes are listed. With no history at all the
            // list is empty.
            List<PriceChangeResult> changes = latest.isEmpty() ? List.of() : latest.get(0).changes;
            if (changes.isEmpty()) menu.set(31, icon(Material.PAPER, "§7No price changes yet"), null);
            // Up to 45 changes go into slots 9 to 53, that is rows two to six. There is no paging
            // here, so further changes are not shown.
            for (int i = 0; i < Math.min(changes.size(), 45); i++) {
                PriceChangeResult change = changes.get(i);
                menu.set(9 + i, icon(tradeIcon(change.itemId), "§f" + SellUtil.cleanName(change.itemId), "§7Old price: §e" + MoneyUtil.money(change.oldPrice),
                        "§7New price: §e" + MoneyUtil.money(change.newPrice), "§7Trend: §e" + change.trend), null);
            }
            return menu;
        });
    }

    public static boolean openAuctions(Player player) { return openAuctions(player, 0); }

    private static boolean openAuctions(Player player, int page) {
        return open(player, "auction", () -> {
            SimpleEco.DATA.fixNulls();
            // The viewer's UUID string is compared with each listing's sellerUuid to decide
            // between cancel and buy.
            String me = player.getUniqueId().toString();
            EcoMenu menu = new EcoMenu("§8Simple Eco - Auction House", 6);
            // page() walks the live auction list, so the slots follow its current order.
            menu.page(SimpleEco.DATA.auctions, page, (slot, auction) -> {
                boolean own = me.equals(auction.sellerUuid);
                menu.set(slot, icon(tradeIcon(auction.stack.itemId), auction.stack.count, "§f" + SellUtil.cleanName(auction.stack.itemId),
                        List.of("§7Amount: §e" + auction.stack.count, "§7Price: §a" + MoneyUtil.money(auction.price), "§7Seller: §e" + auction.sellerName,
                                own ? "§cClick to cancel" : "§eClick to buy")), p -> {
                    // The list is checked again at click time because the listing may have been
                    // bought or cancelled since the menu was built. Whatever happens, the same
                    // page is then rebuilt.
                    if (!SimpleEco.DATA.auctions.contains(auction)) SimpleEco.msg(p, "§cThat listing is no longer available.");
                    else if (own) cancelAuction(p, auction);
                    else buyAuction(p, auction);
                    openAuctions(p, page);
                });
            }, EcoMenu::openAuctions);
            menu.button(49, Material.EMERALD, "§aSell held item", EcoMenu::sellHeldItem, "§7Lists the item in your hand.");
            return menu;
        });
    }

    private static void sellHeldItem(Player player) {
        // The hand is checked before asking for a price, and again after the answer, because the
        // player can change the held item while typing.
        if (Materials.isEmpty(player.getInventory().getItemInMainHand())) { SimpleEco.msg(player, EcoMessages.get("hold_item")); return; }
        askAmount(player, "§7Enter the price for the item in your hand.", price -> {
            ItemStack hand = player.getInventory().getItemInMainHand();
            if (Materials.isEmpty(hand)) { SimpleEco.msg(player, EcoMessages.get("hold_item")); return; }
            String me = player.getUniqueId().toString();
            int max = EcoConfig.current().performance.maxAuctionListingsPerPlayer;
            // A player's current listings are counted by matching sellerUuid, and a new one is
            // refused once the count reaches the configured maximum.
            if (SimpleEco.DATA.auctions.stream().filter(a -> me.equals(a.sellerUuid)).count() >= max) {
                SimpleEco.msg(player, "§cYou already have " + max + " listings.");
                return;
            }
            // nextAuctionId++ hands out the current id and advances the counter, so each listing
            // gets a different id. The hand is cleared only after the stack is copied with
            // SimpleStack.from.
            Auction auction = new Auction(SimpleEco.DATA.nextAuctionId++, me, player.getName(), SimpleStack.from(hand), price);
            player.getInventory().setItemInMainHand(null);
            SimpleEco.DATA.auctions.add(auction);
            SimpleEco.save();
            SimpleEco.msg(player, "Listed " + auction.stack.count + "x " + SellUtil.cleanName(auction.stack.itemId) + " for " + MoneyUtil.money(price) + ".");
            openAuctions(player, 0);
        });
    }

    private static void buyAuction(Player player, Auction auction) {
        // firstEmpty returns -1 when no storage slot is free. The buyer needs one free slot before
        // any money moves.
        if (player.getInventory().firstEmpty() == -1) { SimpleEco.msg(player, "§cYour inventory is full."); return; }
        // Payment comes first. When take fails the listing, the seller and the inventory are all
        // left unchanged.
        if (!SimpleEco.take(player.getUniqueId(), auction.price)) { SimpleEco.msg(player, EcoMessages.get("not_enough_money")); return; }
        SimpleEco.DATA.auctions.remove(auction);
        SimpleEco.add(UUID.fromString(auction.sellerUuid), auction.price);
        player.getInventory().addItem(auction.stack.toItemStack());
        // The completed-auctions count is kept for the seller, not the buyer. merge starts it at 1
        // for a seller with no entry yet.
        SimpleEco.DATA.auctionsCompleted.merge(auction.sellerUuid, 1L, StackValueCalculator::addNonNegative);
        String item = auction.stack.count + "x " + SellUtil.cleanName(auction.stack.itemId);
        SimpleEco.recordTransaction(player.getName() + " bought " + item + " from " + auction.sellerName + " for " + MoneyUtil.money(auction.price));
        SimpleEco.save();
        SimpleEco.msg(player, "Bought " + item + " for " + MoneyUtil.money(auction.price) + ".");
        Player seller = Bukkit.getPlayer(UUID.fromString(auction.sellerUuid));
        // Bukkit.getPlayer returns null for a seller who is offline, so only an online seller is
        // told.
        if (seller != null) SimpleEco.msg(seller, player.getName() + " bought your " + item + " for " + MoneyUtil.money(auction.price) + ".");
    }

    private static void cancelAuction(Player player, Auction auction) {
        // The listing stays up if the seller has no free slot to take the item back.
        if (player.getInventory().firstEmpty() == -1) { SimpleEco.msg(player, "§cYour inventory is full."); return; }
        SimpleEco.DATA.auctions.remove(auction);
        player.getInventory().addItem(auction.stack.toItemStack());
        SimpleEco.save();
        SimpleEco.msg(player, "Cancelled your listing of " + auction.stack.count + "x " + SellUtil.cleanName(auction.stack.itemId) + ".");
    }

    public static boolean openOrders(Player player) { return openOrders(player, 0); }

    private static boolean openOrders(Player player, int page) {
        return open(player, "orders", () -> {
            SimpleEco.DATA.fixNulls();
            String me = player.getUniqueId().toString();
            EcoMenu menu = new EcoMenu("§8Simple Eco - Buy Orders", 6);
            menu.page(SimpleEco.DATA.orders, page, (slot, order) -> {
                boolean own = me.equals(order.ownerUuid);
                // The icon size is the remaining amount, clamped by icon(), so an order with
                // nothing remaining still shows one item.
                menu.set(slot, icon(tradeIcon(order.itemId), order.remaining, "§f" + order.displayName(),
                        List.of("§7Owner: §e" + order.ownerName, "§7Ready to claim: §e" + order.claimable,
                                own ? (order.claimable > 0 ? "§eClick to claim" : "§cClick to cancel") : "§eClick to deliver")), p -> {
                    // The order is looked up in the live list at click time, because it may have
                    // been cancelled or completed since the menu was built. The page is rebuilt
                    // afterwards.
                    if (!SimpleEco.DATA.orders.contains(order)) SimpleEco.msg(p, "§cThat order is no longer available.");
                    else if (own) claimOrder(p, order);
                    else fillOrder(p, order);
                    openOrders(p, page);
                });
            }, EcoMenu::openOrders);
            menu.button(49, Material.WRITABLE_BOOK, "§aCreate order", EcoMenu::createOrder, "§7Orders the item type in your hand.");
            return menu;
        });
    }

    private static void createOrder(Player player) {
        // The item id is taken from the hand when the button is clicked and is not read again
        // after the two prompts.
        ItemStack hand = player.getInventory().getItemInMainHand();
        if (Materials.isEmpty(hand)) { SimpleEco.msg(player, EcoMessages.get("hold_item")); return; }
        String itemId = Materials.idOf(hand);
        String name = SellUtil.cleanName(itemId);
        // The two prompts are chained: the second is asked only after a valid quantity, and both
        // numbers are at least 1.
        askAmount(player, "§7How many " + name + " do you want?", amount -> askAmount(player, "§7How much will you pay for each " + name + "?", priceEach -> {
            // The quantity is stored as an int, so values above Integer.MAX_VALUE are refused.
            if (amount > Integer.MAX_VALUE) { SimpleEco.msg(player, EcoMessages.get("invalid_amount")); return; }
            // The whole cost is taken up front, for example 64 items at 5 each takes 320.
            // Deliveries are then paid out of the order's reservedMoney.
            long total = StackValueCalculator.multiplyNonNegative(priceEach, amount.intValue());
            if (!SimpleEco.take(player.getUniqueId(), total)) { SimpleEco.msg(player, EcoMessages.get("not_enough_money")); return; }
            // nextOrderId++ gives this order the current id and advances the counter.
            SimpleEco.DATA.orders.add(new Order(SimpleEco.DATA.nextOrderId++, player.getUniqueId().toString(), player.getName(), itemId, amount.intValue(), priceEach));
            SimpleEco.save();
            SimpleEco.msg(player, "Ordered " + amount + "x " + name + " for " + MoneyUtil.money(priceEach) + " each (" + MoneyUtil.money(total) + " reserved).");
            openOrders(player, 0);
        }));
    }

    private static void fillOrder(Player player, Order order) {
        String name = SellUtil.cleanName(order.itemId);
        ItemStack[] contents = player.getInventory().getStorageContents();
        int have = 0;
        // Stacks are matched by item id only, so any stack whose id equals the order's counts
        // toward delivery.
        for (ItemStack stack : contents) if (!Materials.isEmpty(stack) && order.itemId.equals(Materials.idOf(stack))) have += stack.getAmount();
        // The player delivers what they have, up to what the order still needs. Holding 40 against
        // 25 remaining delivers 25.
        int count = Math.min(have, order.remaining);
        if (count <= 0) { SimpleEco.msg(player, order.remaining <= 0 ? "§cThis order needs nothing more." : "§cYou have no " + name + " to deliver."); return; }
        int left = count;
        // Stacks are taken slot by slot until count items are removed. Each changed stack is
        // written back with setItem, and a stack reduced to 0 becomes an empty slot.
        for (int slot = 0; slot < contents.length && left > 0; slot++) {
            ItemStack stack = contents[slot];
            if (Materials.isEmpty(stack) || !order.itemId.equals(Materials.idOf(stack))) continue;
            int used = Math.min(left, stack.getAmount());
            left -= used;
            stack.setAmount(stack.getAmount() - used);
            player.getInventory().setItem(slot, stack.getAmount() > 0 ? stack : null);
        }
        // The payment is priceEach times count, but never more than is still reserved, so
        // reservedMoney cannot go below zero.
        long pay = Math.min(order.reservedMoney, StackValueCalculator.multiplyNonNegative(order.priceEach, count));
        order.reservedMoney -= pay;
        order.remaining -= count;
        // Delivered items move from remaining to claimable and wait there for the owner.
        order.claimable += count;
        // Each delivery adds one to the deliverer's orders-completed count, however many items it
        // held.
        SimpleEco.DATA.ordersCompleted.merge(player.getUniqueId().toString(), 1L, StackValueCalculator::addNonNegative);
        SimpleEco.recordTransaction(player.getName() + " delivered " + count + "x " + name + " to " + order.ownerName + " for " + MoneyUtil.money(pay));
        SimpleEco.add(player.getUniqueId(), pay);
        SimpleEco.save();
        SimpleEco.msg(player, "Delivered " + count + "x " + name + " to " + order.ownerName + " for " + MoneyUtil.money(pay) + ".");
    }

    private static void claimOrder(Player player, Order order) {
        String name = SellUtil.cleanName(order.itemId);
        // With nothing to claim, the click cancels the order. It is removed and all of its
        // reserved money is refunded, including money for items never delivered.
        if (order.claimable <= 0) {
            SimpleEco.DATA.orders.remove(order);
            SimpleEco.add(player.getUniqueId(), order.reservedMoney);
            SimpleEco.save();
            SimpleEco.msg(player, "Cancelled your order for " + name + " and got " + MoneyUtil.money(order.reservedMoney) + " back.");
            return;
        }
        int left = 0;
        // addItem returns the stacks that did not fit, and their sizes are summed. With 100
        // claimable and room for 70, left is 30, given is 70 and 30 stay claimable.
        for (ItemStack rest : player.getInventory().addItem(Materials.toStack(order.itemId, order.claimable)).values()) left += rest.getAmount();
        int given = order.claimable - left;
        order.claimable = left;
        // The order is removed only when nothing remains to deliver and nothing is left to claim.
        if (order.remaining <= 0 && order.claimable <= 0) SimpleEco.DATA.orders.remove(order);
        SimpleEco.save();
        SimpleEco.msg(player, given <= 0 ? "§cYour inventory is full." : "Claimed " + given + "x " + name + (left > 0 ? "; " + left + " still waiting." : "."));
    }

    public static boolean openTeam(Player player) { return openTeam(player, 0); }

    private static boolean openTeam(Player player, int page) {
        return open(player, "team", () -> {
            EcoMenu menu = new EcoMenu("§8Simple Eco - Team", 6);
            String uuid = player.getUniqueId().toString();
            TeamData team = SocialManager.teamFor(player);
            if (team == null) {
                List<TeamData> invites = new ArrayList<>();
                // Null entries in the teams map are skipped. Each team that lists this player's
                // UUID as invited is added three times, one entry for each of its three slots.
                for (TeamData invite : SimpleEco.DATA.teams.values()) {
                    if (invite != null && invite.invites.contains(uuid)) invites.addAll(List.of(invite, invite, invite));
                }
                // Three slots per invite (a page of 45 holds whole invites): the team, accept, deny.
                menu.page(invites, page, (slot, invite) -> {
                    // slot % 3 picks the part of the invite: 0 is the team info, 1 is accept and 2
                    // is deny. Because 45 is a multiple of 3, every page starts on an info slot.
                    if (slot % 3 == 0) menu.set(slot, icon(Material.NAME_TAG, invite.color + invite.name, "§7Invited you to join", "§7Members: §f" + invite.members.size()), null);
                    else if (slot % 3 == 1) menu.button(slot, Material.LIME_WOOL, "§aAccept " + invite.name, command("team accept " + invite.id).andThen(EcoMenu::openTeam));
                    else menu.button(slot, Material.RED_WOOL, "§cDeny " + invite.name, command("team deny " + invite.id).andThen(EcoMenu::openTeam));
                }, EcoMenu::openTeam);
                menu.set(49, icon(Material.OAK_SIGN, "§eYou are not in a team", invites.isEmpty() ? "§7You have no team invites." : "§7Accept or deny an invite above.",
                        "§7Use §e/team create NAME §7to start one."), null);
                return menu;
            }
            // Players with no stored chat mode count as having team chat off.
            boolean chatOn = SimpleEco.DATA.teamChatMode.getOrDefault(uuid, false);
            // Members are shown green when online and grey when not. A member with no stored role
            // is listed as "member".
            menu.page(team.members, page, (slot, member) -> menu.set(slot, icon(Material.PLAYER_HEAD, (SimpleEco.isOnline(member) ? "§a" : "§7") + SimpleEco.nameFor(member),
                    "§7Role: §f" + team.roles.getOrDefault(member, "member"), SimpleEco.isOnline(member) ? "§aOnline" : "§8Offline"), null), EcoMenu::openTeam);
            menu.set(46, icon(Material.BOOK, team.color + team.name, "§7Members: §f" + team.members.size(), "§7Bank: §a" + MoneyUtil.money(team.bank),
                    "§7Home: " + (team.home == null ? "§cnot set" : "§aset")), null);
            menu.button(47, Material.RED_BED, "§eGo to the team home", command("team home go").andThen(p -> p.closeInventory()));
            // The button runs the opposite of the current mode and then reopens, so its label and
            // dye are rebuilt from the new setting.
            menu.button(48, chatOn ? Material.LIME_DYE : Material.GRAY_DYE, "§eTeam chat: " + (chatOn ? "§aON" : "§cOFF"),
                    command("team chatmode " + (chatOn ? "off" : "on")).andThen(EcoMenu::openTeam), "§7Click to turn it " + (chatOn ? "off" : "on"));
            menu.button(49, Material.GOLD_INGOT, "§eTeam leaderboard", command("team top").andThen(p -> p.closeInventory()));
            menu.button(50, Material.OAK_DOOR, "§cLeave the team", command("team leave").andThen(EcoMenu::openTeam));
            // The disband button is added only for the leader, by comparing the viewer's UUID with
            // leaderUuid.
            if (uuid.equals(team.leaderUuid)) menu.button(51, Material.BARRIER, "§4Disband the team", command("team disband").andThen(EcoMenu::openTeam));
            return menu;
        });
    }

    public static boolean openFriends(Player player) { return openFriends(player, 0); }

    private static boolean openFriends(Player player, int page) {
        return open(player, "friends", () -> {
            EcoMenu menu = new EcoMenu("§8Simple Eco - Friends", 6);
            String uuid = player.getUniqueId().toString();
            FriendProfile profile = SocialManager.profile(uuid);
            List<String> entries = new ArrayList<>();
            // Online friends come first, followed by the stored friends that are not already
            // listed. friends records where friends end and pending requests begin.
            for (Player friend : SocialManager.onlineFriends(player)) entries.add(friend.getUniqueId().toString());
            for (String friend : profile.friends) if (!entries.contains(friend)) entries.add(friend);
            int friends = entries.size();
            entries.addAll(profile.requests);
            menu.page(entries, page, (slot, entry) -> {
                String name = SimpleEco.nameFor(entry);
                // The index across all pages is page * 45 + slot. With 50 friends and 3 requests,
                // page 1 slot 5 is index 50 and so a request. Request buttons accept by name,
                // which is why the lore says the sender must be online.
                if (page * PAGE_SIZE + slot >= friends) menu.button(slot, Material.WRITABLE_BOOK, "§eRequest from " + name,
                        command("friend accept " + name).andThen(p -> openFriends(p, page)), "§aClick to accept", "§7They must be online.");
                else if (SimpleEco.isOnline(entry)) menu.button(slot, Material.PLAYER_HEAD, "§a" + name,
                        command("friend chat " + name).andThen(p -> p.closeInventory()), "§aOnline", "§7Click to start friend chat");
                else menu.set(slot, icon(Material.PLAYER_HEAD, "§7" + name, "§8Offline"), null);
            }, EcoMenu::openFriends);
            // The current chat partner, if any, is only used for the lore of the off button.
            String target = SimpleEco.DATA.privateChatTargets.get(uuid);
            menu.button(49, Material.GRAY_DYE, "§cTurn friend chat off", command("friend chat off").andThen(p -> openFriends(p, page)),
                    target == null ? "§7Friend chat is off." : "§7Chatting with §f" + SimpleEco.nameFor(target));
            return menu;
        });
    }

    public static boolean openAdmin(Player player) {
        return open(player, "admin panel", () -> {
            EcoMenu menu = new EcoMenu("§8Simple Eco - Admin", 6);
            SimpleEco.DATA.fixNulls();
            menu.button(0, Material.COMMAND_BLOCK, "§eModules", EcoMenu::openAdminModules, "§7Turn features on or off");
            menu.button(1, Material.NAME_TAG, "§eSystem account", p -> {
                p.closeInventory();
                ChatPrompts.prompt(p, "Type the player to mark or unmark as a system account.", input -> {
                    Commands.PlayerTarget target = Commands.resolveTarget(input);
                    if (target == null) { SimpleEco.msg(p, EcoMessages.get("player_not_found")); return; }
                    // The new status is the opposite of the target's current one, so the same
                    // button both marks and unmarks.
                    boolean system = !SimpleEco.isSystemAccount(target.uuid().toString());
                    SimpleEco.setSystemAccount(target.uuid(), system);
                    adminChange(p, (system ? "Marked " : "Unmarked ") + target.name() + " as a system account");
                });
            }, "§7System accounts are left out of server totals");
            List<String> log = new ArrayList<>();
            // The first five entries of adminActions, in stored order, go into the book's lore.
            for (String action : SimpleEco.DATA.adminActions.subList(0, Math.min(5, SimpleEco.DATA.adminActions.size()))) log.add("§7" + action);
            if (log.isEmpty()) log.add("§7No admin actions yet.");
            menu.set(2, icon(Material.BOOK, 1, "§eLatest admin actions", log), null);
            menu.button(6, Material.CHEST, "§eSave data", command("eco save"));
            menu.button(7, Material.KNOWLEDGE_BOOK, "§eReload config", command("eco reload"));
            menu.button(8, Material.ENDER_CHEST, "§eCreate backup", command("eco backup create"));
            // The market bot controls are added only for players with the ADMIN_INFLATION
            // permission.
            if (PermissionUtil.admin(player, PermissionNodes.ADMIN_INFLATION)) {
                EconomyBotConfig bot = EconomyBotManager.config();
                menu.button(18, bot.enabled ? Material.LIME_DYE : Material.GRAY_DYE, "§eMarket bot: " + (bot.enabled ? "§aON" : "§cOFF"), p -> {
                    // The state is read again from the live config at click time, so a menu opened
                    // before another change still flips the current setting.
                    boolean on = !EconomyBotManager.config().enabled;
                    EconomyBotManager.setEnabled(on);
                    adminChange(p, "Turned the market bot " + (on ? "on" : "off"));
                    openAdmin(p);
                });
                menu.button(19, Material.EMERALD, "§eRun the market bot now", p -> {
                    EconomySnapshot snapshot = EconomyBotManager.runNow();
                    // A null snapshot is reported as 0 changed prices.
                    adminChange(p, "Ran the market bot: " + (snapshot == null ? 0 : snapshot.changedPrices) + " prices changed");
                });
                menu.button(20, Material.SPYGLASS, "§eSimulate the market bot", p -> {
                    EconomySnapshot snapshot = EconomyBotManager.simulate();
                    // simulate() only reports how many prices would change; this button records no
                    // admin action.
                    SimpleEco.msg(p, "Simulation: " + (snapshot == null ? 0 : snapshot.changedPrices) + " prices would change. Nothing was applied.");
                });
                menu.button(21, Material.COMPASS, "§eMarket bot status", EconomyBotManager::sendStatus);
                menu.button(22, Material.CLOCK, "§eUpdate interval", p -> askAmount(p, "Minutes between market bot updates?", amount -> {
                    // Values above Integer.MAX_VALUE are capped before the int cast so they do not
                    // wrap. The message reads the interval back from the config after setting it.
                    EconomyBotManager.setIntervalMinutes((int) Math.min(amount, Integer.MAX_VALUE));
                    adminChange(p, "Set the market bot interval to " + EconomyBotManager.config().updateIntervalMinutes + " minutes");
                }), "§7Now: §f" + bot.updateIntervalMinutes + " minutes");
                menu.button(23, Material.GOLD_INGOT, "§eTarget average balance", p -> askAmount(p, "Target average balance?", amount -> {
                    EconomyBotManager.setTargetAverageBalance(amount);
                    adminChange(p, "Set the market bot target average balance to " + MoneyUtil.money(EconomyBotManager.config().targetAverageBalance));
                }), "§7Now: §f" + MoneyUtil.money(bot.targetAverageBalance));
                menu.button(24, Material.REDSTONE_TORCH, "§eLargest change per cycle", p -> {
                    p.closeInventory();
                    ChatPrompts.prompt(p, "Largest price change per cycle in percent?", input -> {
                        double percent;
                        try { percent = Double.parseDouble(input); } catch (NumberFormatException e) { percent = -1; }
                        // A parse failure becomes -1. The !(percent > 0) test also refuses NaN,
                        // which fails every comparison.
                        if (!(percent > 0)) { SimpleEco.msg(p, EcoMessages.get("invalid_amount")); return; }
                        EconomyBotManager.setMaxChangePercent(percent);
                        adminChange(p, "Set the market bot's largest change to " + EconomyBotManager.config().maxPriceChangePercentPerCycle + "%");
                    });
                }, "§7Now: §f" + bot.maxPriceChangePercentPerCycle + "%");
                menu.button(27, Material.RED_CONCRETE, "§eFreeze held item", p -> {
                    String id = adminHeldItem(p);
                    if (id == null) return;
                    EconomyBotManager.freeze(id);
                    adminChange(p, "Froze the price of " + id);
                });
                menu.button(28, Material.LIME_CONCRETE, "§eUnfreeze held item", p -> {
                    String id = adminHeldItem(p);
                    if (id == null) return;
                    EconomyBotManager.unfreeze(id);
                    adminChange(p, "Unfroze the price of " + id);
                });
                menu.button(29, Material.GOLD_NUGGET, "§eMinimum price of held item", p -> {
                    String id = adminHeldItem(p);
                    // With nothing held, adminHeldItem has already messaged the player, and no
                    // prompt is asked.
                    if (id != null) askAmount(p, "Minimum price for " + id + "?", amount -> {
                        EconomyBotManager.config().setMin(id, amount);
                        EconomyBotManager.saveConfig();
                        adminChange(p, "Set the minimum price of " + id + " to " + MoneyUtil.money(amount));
                    });
                });
                menu.button(30, Material.GOLD_BLOCK, "§eMaximum price of held item", p -> {
                    String id = adminHeldItem(p);
                    if (id != null) askAmount(p, "Maximum price for " + id + "?", amount -> {
                        EconomyBotManager.config().setMax(id, amount);
                        EconomyBotManager.saveConfig();
                        // The message reads the stored maximum back from itemRules for this id
                        // after setMax.
                        adminChange(p, "Set the maximum price of " + id + " to " + MoneyUtil.money(EconomyBotManager.config().itemRules.get(id).maximumPrice));
                    });
                });
            }
            // The price tools are added only for players with the ADMIN_PRICES permission.
            if (PermissionUtil.admin(player, PermissionNodes.ADMIN_PRICES)) {
                menu.button(45, Material.ANVIL, "§cReset every price", p -> {
                    PriceManager.resetToDefaults();
                    adminChange(p, "Reset every price to its default");
                });
                menu.button(46, Material.EMERALD_BLOCK, "§eAdjust prices to the economy",
                        p -> adminChange(p, "Adjusted prices to the economy: " + PriceManager.adjustPricesForEconomy(SimpleEco.playerBalances()) + " prices changed"));
                boolean tooltips = PriceTooltipManager.config().tooltipsEnabled;
                menu.button(47, tooltips ? Material.LIME_DYE : Material.GRAY_DYE, "§ePrice tooltips: " + (tooltips ? "§aON" : "§cOFF"), p -> {
                    // As with the bot toggle, the live setting is read at click time, and the
                    // panel is reopened so the button shows the new state.
                    boolean on = !PriceTooltipManager.config().tooltipsEnabled;
                    PriceTooltipManager.setEnabled(on);
                    adminChange(p, "Turned price tooltips " + (on ? "on" : "off"));
                    openAdmin(p);
                });
            }
            return menu;
        });
    }

    private static boolean openAdminModules(Player player) {
        return open(player, "admin modules", () -> {
            EcoMenu menu = new EcoMenu("§8Simple Eco - Modules", 3);
            // The 19 names fill slots 0 to 18 of this 27-slot menu. Slot 26 holds the back button.
            List<String> modules = List.of("economy", "selling", "dynamic_market", "auction_house", "buy_orders", "player_shops", "jobs",
                    "daily_rewards", "bank", "teams", "homes", "teleport", "leaderboards", "placeholders", "admin_panel", "backups",
                    "transaction_history", "economy_health", "hud");
            for (int i = 0; i < modules.size(); i++) {
                String module = modules.get(i);
                boolean on = SimpleEco.moduleEnabled(module);
                // on is captured when the menu is built. Each click asks for its opposite and then
                // rebuilds the menu, so the next click uses the new state.
                menu.button(i, on ? Material.LIME_WOOL : Material.RED_WOOL, (on ? "§a" : "§c") + module, p -> {
                    // A false result from setModuleEnabled is reported to the admin, and no admin
                    // action is recorded.
                    if (EcoConfig.setModuleEnabled(module, !on)) adminChange(p, "Turned module " + module + (on ? " off" : " on"));
                    else SimpleEco.msg(p, "Module " + module + " could not be changed. Check the server log for details.");
                    openAdminModules(p);
                }, on ? "§aOn" : "§cOff", "§7Click to turn it " + (on ? "off" : "on"));
            }
            // Back runs "eco admin" instead of calling openAdmin, so the command's permission
            // checks apply again.
            menu.button(26, Material.ARROW, "§eBack", command("eco admin"));
            return menu;
        });
    }

    /**
     * Returns the held item's id. With an empty hand it sends "hold_item" and returns null, and
     * callers stop.
     */
    private static String adminHeldItem(Player player) {
        ItemStack hand = player.getInventory().getItemInMainHand();
        if (!Materials.isEmpty(hand)) return Materials.idOf(hand);
        SimpleEco.msg(player, EcoMessages.get("hold_item"));
        return null;
    }

    /**
     * Logs the admin action and echoes the same text to the admin, adding a period.
     */
    private static void adminChange(Player player, String text) {
        SimpleEco.recordAdminAction(player, text);
        SimpleEco.msg(player, text + ".");
    }
}
