/*
 * Handles the economy plugin's chat commands: register binds one shared instance as executor and
 * tab completer for a fixed list of command names, onCommand dispatches on the command's name, and
 * /eco dispatches again on its first argument. Most handlers run the same gate sequence through
 * Commands and PermissionUtil (player-only, module enabled, permission) and then hand off to
 * SimpleEco, EcoMenu, TeleportManager or the sell utilities. Several handlers write to the shared
 * SimpleEco.DATA maps directly, calling fixNulls first and SimpleEco.save afterwards. Home
 * commands work on numbered slots 1 to 3, and slot 1 is also mirrored into the separate
 * single-home map.
 */
package tamir.simpleeco;

import java.io.IOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * One instance serves every registered command, and it keeps no per-command state, so all
 * behaviour comes from the command name and arguments.
 */
public final class EcoCommands implements CommandExecutor, TabCompleter {
    /**
     * First-argument suggestions for /eco tab completion. Every entry is offered regardless of the
     * sender's permissions; the permission checks happen only when the subcommand runs.
     */
    private static final String[] ECO_SUB = {
            "menu", "help", "top", "profile", "bank", "daily", "market", "history", "placeholders", "hud",
            "admin", "give", "remove", "set", "reset", "resetall", "reload", "save", "backup"
    };

    /**
     * Must run once the plugin's commands exist. Names not declared for the plugin return null
     * from getCommand and are skipped, so leaving one out of the plugin's command list only
     * disables that command.
     */
    public static void register(JavaPlugin plugin) {
        EcoCommands handler = new EcoCommands();
        String[] commands = {
                "eco", "menu", "shop", "profile", "bank", "daily", "balance", "pay", "sell", "worth",
                "prices", "baltop", "home", "sethome", "delhome", "tpa", "tpaccept", "tpdeny",
                "auction", "orders"
        };
        // getCommand is looked up three times per name; the null check guards the first lookup
        // only.
        for (String name : commands) {
            if (plugin.getCommand(name) != null) {
                plugin.getCommand(name).setExecutor(handler);
                plugin.getCommand(name).setTabCompleter(handler);
            }
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Of the registered names, only home, sethome and delhome end in "home". slotArg returns 0
        // for a bad slot, e.g. "/home 4" or "/home x", and returning false makes Bukkit show the
        // command's usage text. With no argument the slot is 1.
        if (command.getName().toLowerCase().endsWith("home") && slotArg(args) == 0) return false;
        // Dispatch uses the command's registered name rather than the typed label, so aliases
        // reach the same case. The label is still passed on where a handler uses it in messages or
        // to pick behaviour.
        switch (command.getName().toLowerCase()) {
            case "eco" -> eco(sender, args);
            case "menu" -> openMenu(sender);
            case "shop" -> openShopMenu(sender, label);
            case "profile" -> openProfile(sender);
            case "bank" -> openBank(sender);
            case "daily" -> openDaily(sender);
            case "balance" -> balance(sender);
            case "pay" -> pay(sender, args);
            case "sell" -> sell(sender, label, args);
            case "worth" -> worth(sender, args);
            case "prices" -> openPrices(sender);
            case "baltop" -> moneyTop(sender);
            case "home" -> goHome(sender, slotArg(args));
            case "sethome" -> setHome(sender, slotArg(args));
            case "delhome" -> deleteHome(sender, slotArg(args));
            case "tpa" -> tpa(sender, args);
            case "tpaccept" -> tpAccept(sender);
            case "tpdeny" -> tpDeny(sender);
            case "auction" -> openAuctions(sender, label);
            case "orders" -> openOrders(sender, label);
            // Only a command name missing from this switch returns false, which makes Bukkit print
            // usage; every handled case returns true, even when the handler rejected the input.
            default -> { return false; }
        }
        return true;
    }

    /**
     * Maps the optional slot argument to 1..3. A missing argument gives the default slot 1, and
     * anything that does not parse or falls outside 1..3 gives 0, which onCommand treats as
     * invalid.
     */
    private static int slotArg(String[] args) {
        if (args.length >= 1) {
            Integer slot = Commands.parseInt(args[0]);
            return slot != null && slot >= 1 && slot <= 3 ? slot : 0;
        }
        return 1;
    }

    /**
     * Every /eco subcommand, including the admin ones, first needs the player menu permission.
     * Admin subcommands then also check their own admin node, so an admin lacking the menu node is
     * refused here.
     */
    private void eco(CommandSender sender, String[] args) {
        if (!PermissionUtil.player(sender, PermissionNodes.COMMAND_MENU)) {
            Commands.send(sender, EcoMessages.get("no_permission"));
            return;
        }
        // A bare /eco behaves like /eco menu.
        if (args.length == 0) {
            openMenu(sender);
            return;
        }
        switch (args[0].toLowerCase()) {
            case "menu" -> openMenu(sender);
            case "help" -> ecoHelp(sender);
            case "top" -> moneyTop(sender);
            case "profile" -> openProfile(sender);
            case "bank" -> openBank(sender);
            case "daily" -> openDaily(sender);
            case "market" -> openMarket(sender);
            case "history" -> openTransactions(sender);
            case "placeholders" -> placeholderDebug(sender);
            // Anything other than on or off as the second argument, or no second argument, only
            // prints usage and changes nothing.
            case "hud" -> {
                if (args.length >= 2 && args[1].equalsIgnoreCase("on")) setHud(sender, true);
                else if (args.length >= 2 && args[1].equalsIgnoreCase("off")) setHud(sender, false);
                else Commands.send(sender, "Usage: /eco hud <on|off>");
            }
            case "admin" -> openAdmin(sender);
            // give, remove and set share argument parsing and permission checks in adminAmount;
            // each passes the matching handler as the action, so the gate and the action stay
            // separate.
            case "give" -> adminAmount(sender, args, PermissionNodes.ADMIN_BALANCE, this::ecoGive);
            case "remove" -> adminAmount(sender, args, PermissionNodes.ADMIN_BALANCE, this::ecoRemove);
            case "set" -> adminAmount(sender, args, PermissionNodes.ADMIN_BALANCE, this::ecoSet);
            // reset takes no amount, so it checks its own permission and argument count instead of
            // going through adminAmount.
            case "reset" -> {
                if (!PermissionUtil.admin(sender, PermissionNodes.ADMIN_RESET)) {
                    noAdmin(sender);
                    return;
                }
                if (args.length < 2) {
                    Commands.send(sender, "Usage: /eco reset <player>");
                    return;
                }
                ecoReset(sender, args[1]);
            }
            case "resetall" -> {
                if (!PermissionUtil.admin(sender, PermissionNodes.ADMIN_RESET)) {
                    noAdmin(sender);
                    return;
                }
                // The literal word confirm is required as a second argument, so a bare /eco
                // resetall only prints the warning and never resets.
                if (args.length >= 2 && args[1].equalsIgnoreCase("confirm")) {
                    ecoResetAll(sender);
                } else {
                    Commands.send(sender, "Type /eco resetall confirm to reset every balance.");
                }
            }
            case "reload" -> {
                if (!PermissionUtil.admin(sender, PermissionNodes.ADMIN_RELOAD)) {
                    noAdmin(sender);
                    return;
                }
                ecoReload(sender);
            }
            case "save" -> {
                // save is gated by the reload node, not a separate save node.
                if (!PermissionUtil.admin(sender, PermissionNodes.ADMIN_RELOAD)) {
                    noAdmin(sender);
                    return;
                }
                ecoSave(sender);
            }
            case "backup" -> {
                if (!PermissionUtil.admin(sender, PermissionNodes.ADMIN_BACKUP)) {
                    noAdmin(sender);
                    return;
                }
                if (args.length >= 2 && args[1].equalsIgnoreCase("create")) {
                    createBackup(sender);
                } else {
                    Commands.send(sender, "Usage: /eco backup create");
                }
            }
            // Unknown subcommands fall back to the help listing instead of an error.
            default -> ecoHelp(sender);
        }
    }

    /**
     * Expects args laid out as subcommand, player, amount; e.g. "/eco give Steve 500" gives
     * args[0]="give", args[1]="Steve", args[2]="500". The amount must parse as a long and not be
     * negative, so zero passes through to the action.
     */
    private void adminAmount(CommandSender sender, String[] args, String node, AmountAction action) {
        if (!PermissionUtil.admin(sender, node)) {
            noAdmin(sender);
            return;
        }
        if (args.length < 3) {
            // args[0] is the subcommand name, which keeps the usage line accurate for give, remove
            // and set alike.
            Commands.send(sender, "Usage: /eco " + args[0] + " <player> <amount>");
            return;
        }
        Long amount = Commands.parseLong(args[2]);
        if (amount == null || amount < 0) {
            Commands.send(sender, EcoMessages.get("invalid_amount"));
            return;
        }
        action.run(sender, args[1], amount);
    }

    private static void noAdmin(CommandSender sender) {
        Commands.send(sender, EcoMessages.get("admin_no_permission"));
    }

    /**
     * Package-private and static, so it needs no handler instance. A rank of zero or below is
     * shown as "None" rather than as a number.
     */
    static void balance(CommandSender sender) {
        Player player = Commands.requirePlayer(sender, "balance");
        if (player == null) return;
        long balance = SimpleEco.balance(player.getUniqueId());
        int rank = SimpleEco.rank(player.getUniqueId());
        player.sendMessage(SimpleEco.prefix(EcoMessages.format("balance", Map.of("balance", MoneyUtil.money(balance)))));
        player.sendMessage(SimpleEco.prefix(EcoMessages.format("rank", Map.of("rank", rank <= 0 ? "None" : "#" + rank))));
    }

    /**
     * Checks run in a fixed order: player sender, permission, argument count, an online target by
     * exact name, amount range, paying oneself, then funds. Each failure sends one message and
     * stops.
     */
    private void pay(CommandSender sender, String[] args) {
        Player player = Commands.requirePlayer(sender, "pay");
        if (player == null) return;
        if (!PermissionUtil.player(sender, PermissionNodes.COMMAND_PAY)) {
            Commands.send(sender, EcoMessages.get("no_permission"));
            return;
        }
        if (args.length < 2) {
            Commands.send(sender, "Usage: /pay <player> <amount>");
            return;
        }
        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null) {
            player.sendMessage(SimpleEco.prefix(EcoMessages.get("player_not_found")));
            return;
        }
        Long maybeAmount = Commands.parseLong(args[1]);
        // The amount must be at least 1 and no more than the configured maxPaymentAmount, read
        // fresh on each call so a config reload applies at once.
        if (maybeAmount == null || maybeAmount <= 0 || maybeAmount > EcoConfig.current().maxPaymentAmount) {
            player.sendMessage(SimpleEco.prefix(EcoMessages.get("invalid_amount")));
            return;
        }
        long amount = maybeAmount;
        if (player.getUniqueId().equals(target.getUniqueId())) {
            player.sendMessage(SimpleEco.prefix(EcoMessages.get("pay_self")));
            return;
        }
        // The balance is checked before transfer, and transfer's own false result is also reported
        // as not enough money, so both paths give the payer the same message.
        if (SimpleEco.balance(player.getUniqueId()) < amount) {
            player.sendMessage(SimpleEco.prefix(EcoMessages.get("not_enough_money")));
            return;
        }
        if (!SimpleEco.transfer(player, target, amount)) {
            player.sendMessage(SimpleEco.prefix(EcoMessages.get("not_enough_money")));
            return;
        }
        player.sendMessage(SimpleEco.prefix(EcoMessages.format("pay_success", Map.of(
                "player", target.getName(),
                "amount", MoneyUtil.money(amount)
        ))));
        target.sendMessage(SimpleEco.prefix(EcoMessages.format("pay_received", Map.of(
                "player", player.getName(),
                "amount", MoneyUtil.money(amount)
        ))));
    }

    /**
     * Reads the precomputed LeaderboardCache list and prints at most its first ten entries,
     * numbered from 1; an empty cache gives a single notice.
     */
    private void moneyTop(CommandSender sender) {
        if (!Commands.requireModule(sender, "leaderboards")) {
            return;
        }
        List<LeaderboardCache.Entry> entries = LeaderboardCache.entries();
        if (entries.isEmpty()) {
            Commands.send(sender, "No balances are tracked yet.");
            return;
        }
        Commands.send(sender, "Money leaderboard:");
        int limit = Math.min(10, entries.size());
        for (int i = 0; i < limit; i++) {
            LeaderboardCache.Entry entry = entries.get(i);
            Commands.send(sender, "#" + (i + 1) + " " + entry.name() + " - " + MoneyUtil.money(entry.balance()));
        }
    }

    /**
     * With no arguments, the sellgui label opens the selling menu and every other label opens the
     * sell box. hand sells the held stack, all or inventory goes through the sell-all preview, and
     * any other argument opens the selling menu.
     */
    private void sell(CommandSender sender, String label, String[] args) {
        Player player = Commands.requirePlayer(sender, "sell");
        if (player == null) return;
        if (args.length == 0) {
            if (label != null && label.equalsIgnoreCase("sellgui")) {
                openSellMenu(sender, label);
                return;
            }
            if (!Commands.requireModule(sender, "selling")) {
                return;
            }
            SellBoxMenu.open(player);
            return;
        }
        switch (args[0].toLowerCase()) {
            case "hand" -> sellHand(sender);
            // Selling the whole inventory needs its own permission node on top of the selling
            // module.
            case "all", "inventory" -> {
                if (!PermissionUtil.player(sender, PermissionNodes.COMMAND_SELL_ALL)) {
                    Commands.send(sender, EcoMessages.get("no_permission"));
                    return;
                }
                sellAll(sender);
            }
            default -> openSellMenu(sender, label);
        }
    }

    /**
     * Prices the held stack before removing it, and returns early on an empty hand or a value of
     * zero or below, so the item is only removed once a positive total is known.
     */
    static void sellHand(CommandSender sender) {
        Player player = Commands.requirePlayer(sender, "sell hand");
        if (player == null) return;
        if (!Commands.requireModule(sender, "selling")) {
            return;
        }
        ItemStack hand = player.getInventory().getItemInMainHand();
        if (Materials.isEmpty(hand)) {
            player.sendMessage(SimpleEco.prefix(EcoMessages.get("hold_item")));
            return;
        }
        long total = SellUtil.stackValue(hand);
        if (total <= 0) {
            player.sendMessage(SimpleEco.prefix(EcoMessages.get("not_sellable")));
            return;
        }
        String itemId = Materials.idOf(hand);
        String itemName = SellUtil.cleanName(itemId);
        // The count, id and name are read before the hand slot is cleared; reading them afterwards
        // would describe the empty slot.
        int count = hand.getAmount();
        player.getInventory().setItemInMainHand(null);
        player.updateInventory();
        // The market sale record and the player sale record both use the same count and the total
        // computed before removal.
        SimpleEco.recordMarketSale(itemId, count);
        SimpleEco.recordSale(player, itemId, count, total);
        player.sendMessage(SimpleEco.prefix(EcoMessages.format("sell_hand", Map.of(
                "count", Integer.toString(count),
                "item", itemName,
                "amount", MoneyUtil.money(total)
        ))));
    }

    /**
     * Does not sell anything itself; it opens EcoMenu's sell preview and reports the result, while
     * the actual sale happens in sellAllNow.
     */
    void sellAll(CommandSender sender) {
        Player player = Commands.requirePlayer(sender, "sell all");
        if (player == null) return;
        if (!Commands.requireModule(sender, "selling")) {
            return;
        }
        Commands.menuResult(player, "sell all", "sell preview", EcoMenu.openSellPreview(player));
    }

    /**
     * Unlike the command handlers, a disabled selling module returns silently with no message to
     * the player.
     */
    public static void sellAllNow(Player player) {
        if (!SimpleEco.moduleEnabled("selling")) {
            return;
        }
        List<SellUtil.SaleLine> sales = SellUtil.inventorySales(player);
        if (sales.isEmpty()) {
            player.sendMessage(SimpleEco.prefix(EcoMessages.get("sell_none")));
            return;
        }
        long total = 0;
        long itemsSold = 0;
        String lastItem = "Items";
        // Each sale line is counted, recorded for the market and its slot cleared one by one.
        // Totals use addNonNegative; e.g. lines of 64 items worth 128 and 10 items worth 30 give
        // total 158 and itemsSold 74.
        for (SellUtil.SaleLine sale : sales) {
            total = StackValueCalculator.addNonNegative(total, sale.total());
            itemsSold = StackValueCalculator.addNonNegative(itemsSold, sale.count());
            // Only the last line's item name survives the loop and is used as the item in the
            // single combined sale record.
            lastItem = sale.itemName();
            SimpleEco.recordMarketSale(sale.itemId(), sale.count());
            player.getInventory().setItem(sale.slot(), null);
        }
        // One inventory update after all slots are cleared, then one combined sale record and one
        // summary message.
        player.updateInventory();
        SimpleEco.recordSale(player, lastItem, itemsSold, total);
        player.sendMessage(SimpleEco.prefix(EcoMessages.format("sell_all", Map.of(
                "count", Long.toString(itemsSold),
                "amount", MoneyUtil.money(total)
        ))));
    }

    /**
     * With no argument the held item is priced; otherwise the argument is resolved as a material
     * name, and a result of AIR is treated as not sellable.
     */
    private void worth(CommandSender sender, String[] args) {
        Player player = Commands.requirePlayer(sender, "worth");
        if (player == null) return;
        if (!Commands.requireModule(sender, "selling")) {
            return;
        }
        if (args.length == 0) {
            ItemStack hand = player.getInventory().getItemInMainHand();
            if (Materials.isEmpty(hand)) {
                player.sendMessage(SimpleEco.prefix(EcoMessages.get("hold_item")));
                return;
            }
            sendWorth(player, hand.getType(), SellUtil.cleanName(Materials.idOf(hand)));
            return;
        }
        Material material = Materials.material(args[0]);
        if (material == Material.AIR) {
            player.sendMessage(SimpleEco.prefix(EcoMessages.get("not_sellable")));
            return;
        }
        sendWorth(player, material, SellUtil.cleanName(Materials.idOf(material)));
    }

    /**
     * Same hand lookup as worth with no arguments, but takes a Player directly and is static so it
     * can be used without a command.
     */
    static void worthHand(Player player) {
        if (!Commands.requireModule(player, "selling")) {
            return;
        }
        ItemStack hand = player.getInventory().getItemInMainHand();
        if (Materials.isEmpty(hand)) {
            player.sendMessage(SimpleEco.prefix(EcoMessages.get("hold_item")));
            return;
        }
        sendWorth(player, hand.getType(), SellUtil.cleanName(Materials.idOf(hand)));
    }

    /**
     * Reports the price PriceManager holds for the material, not the value of any held stack
     * amount. A price of zero or below is reported as not sellable.
     */
    static void sendWorth(Player player, Material material, String name) {
        long price = PriceManager.getPrice(material);
        if (price <= 0) {
            player.sendMessage(SimpleEco.prefix(EcoMessages.get("not_sellable")));
            return;
        }
        player.sendMessage(SimpleEco.prefix(EcoMessages.format("worth", Map.of("item", name, "amount", MoneyUtil.money(price)))));
    }

    /**
     * The menu helpers below share one shape: they gate, resolve the player, then pass EcoMenu's
     * open result to Commands.menuResult with the command name and menu name used in its
     * reporting.
     */
    private void openMenu(CommandSender sender) {
        Player player = Commands.requirePlayer(sender, "eco");
        if (player == null) return;
        Commands.menuResult(player, "eco", "main hub", EcoMenu.openMain(player));
    }

    private void openProfile(CommandSender sender) {
        Player player = Commands.requirePlayer(sender, "eco profile");
        if (player == null) return;
        Commands.menuResult(player, "eco profile", "profile", EcoMenu.openProfile(player));
    }

    /**
     * Here the module check comes before the player check, so a console sender with the module
     * disabled gets the module message rather than the player-only one.
     */
    private void openBank(CommandSender sender) {
        if (!Commands.requireModule(sender, "bank")) {
            return;
        }
        Player player = Commands.requirePlayer(sender, "eco bank");
        if (player == null) return;
        Commands.menuResult(player, "eco bank", "bank", EcoMenu.openBank(player));
    }

    private void openDaily(CommandSender sender) {
        if (!Commands.requireModule(sender, "daily_rewards")) {
            return;
        }
        Player player = Commands.requirePlayer(sender, "eco daily");
        if (player == null) return;
        Commands.menuResult(player, "eco daily", "daily rewards", EcoMenu.openDaily(player));
    }

    private void openMarket(CommandSender sender) {
        if (!Commands.requireModule(sender, "dynamic_market")) {
            return;
        }
        Player player = Commands.requirePlayer(sender, "eco market");
        if (player == null) return;
        Commands.menuResult(player, "eco market", "market trends", EcoMenu.openMarket(player));
    }

    private void openTransactions(CommandSender sender) {
        if (!Commands.requireModule(sender, "transaction_history")) {
            return;
        }
        Player player = Commands.requirePlayer(sender, "eco history");
        if (player == null) return;
        Commands.menuResult(player, "eco history", "transactions", EcoMenu.openTransactions(player));
    }

    /**
     * The admin panel needs the admin permission first, then the admin_panel module, then a player
     * sender.
     */
    private void openAdmin(CommandSender sender) {
        if (!PermissionUtil.admin(sender, PermissionNodes.ADMIN)) {
            noAdmin(sender);
            return;
        }
        if (!Commands.requireModule(sender, "admin_panel")) {
            return;
        }
        Player player = Commands.requirePlayer(sender, "eco admin");
        if (player == null) return;
        Commands.menuResult(player, "eco admin", "admin panel", EcoMenu.openAdmin(player));
    }

    /**
     * Checks SimpleEco.isReady before anything else, and uses the shopEnabled flag stored in DATA
     * rather than a named module to turn the shop off.
     */
    static void openShopMenu(CommandSender sender, String command) {
        if (!SimpleEco.isReady()) {
            Commands.send(sender, EcoMessages.get("not_initialized"));
            return;
        }
        Player player = Commands.requirePlayer(sender, command);
        if (player == null) return;
        if (!SimpleEco.DATA.shopEnabled) {
            player.sendMessage(SimpleEco.prefix("The shop is currently disabled on this server."));
            return;
        }
        Commands.menuResult(player, command, "shop", EcoMenu.openShops(player));
    }

    private void openSellMenu(CommandSender sender, String command) {
        if (!Commands.requireModule(sender, "selling")) {
            return;
        }
        Player player = Commands.requirePlayer(sender, command);
        if (player == null) return;
        Commands.menuResult(player, command, "selling", EcoMenu.openSell(player));
    }

    private void openAuctions(CommandSender sender, String command) {
        if (!Commands.requireModule(sender, "auction_house")) {
            return;
        }
        Player player = Commands.requirePlayer(sender, command);
        if (player == null) return;
        Commands.menuResult(player, command, "auction", EcoMenu.openAuctions(player));
    }

    private void openOrders(CommandSender sender, String command) {
        if (!Commands.requireModule(sender, "buy_orders")) {
            return;
        }
        Player player = Commands.requirePlayer(sender, command);
        if (player == null) return;
        Commands.menuResult(player, command, "orders", EcoMenu.openOrders(player));
    }

    private void openPrices(CommandSender sender) {
        Player player = Commands.requirePlayer(sender, "prices");
        if (player == null) return;
        if (!Commands.requireModule(sender, "selling")) {
            return;
        }
        Commands.menuResult(player, "prices", "prices", EcoMenu.openPrices(player));
    }

    /**
     * Players get the placeholder menu; any other sender gets two placeholder values printed as
     * text, taken from LeaderboardCache.
     */
    private void placeholderDebug(CommandSender sender) {
        if (!Commands.requireModule(sender, "placeholders")) {
            return;
        }
        if (sender instanceof Player player) {
            Commands.menuResult(player, "eco placeholders", "placeholder debug", EcoMenu.openPlaceholders(player));
            return;
        }
        Commands.send(sender, "%simpleeco_server_total_money% -> " + MoneyUtil.money(LeaderboardCache.totalMoney()));
        Commands.send(sender, "%simpleeco_server_players_tracked% -> " + LeaderboardCache.playersTracked());
    }

    /**
     * Static so other code can print it without a handler instance. The admin line appears only
     * for senders holding the admin node.
     */
    static void ecoHelp(CommandSender sender) {
        Commands.send(sender, "Simple Eco commands:");
        Commands.send(sender, "/eco or /menu - open the economy menu");
        Commands.send(sender, "/bal - show your balance and rank");
        Commands.send(sender, "/pay <player> <amount>");
        Commands.send(sender, "/sell hand");
        Commands.send(sender, "/sell all");
        Commands.send(sender, "/price [item]");
        Commands.send(sender, "/baltop");
        if (PermissionUtil.admin(sender, PermissionNodes.ADMIN)) {
            Commands.send(sender, "Admin: /eco admin, /eco give/remove/set/reset, /eco save, /eco reload, /eco backup create");
        }
    }

    /**
     * The choice is stored per player under the UUID string in DATA.hudEnabled and saved before
     * the sidebar is redrawn or cleared, so the stored value and the sidebar shown agree.
     */
    private void setHud(CommandSender sender, boolean value) {
        Player player = Commands.requirePlayer(sender, "eco hud");
        if (player == null) return;
        if (!SimpleEco.moduleEnabled("hud")) {
            player.sendMessage(SimpleEco.prefix(EcoMessages.get("feature_disabled")));
            return;
        }
        // fixNulls runs before each direct DATA map access in this class, here before hudEnabled
        // is written.
        SimpleEco.DATA.fixNulls();
        SimpleEco.DATA.hudEnabled.put(player.getUniqueId().toString(), value);
        SimpleEco.save();
        if (value) {
            SidebarManager.update(player);
        } else {
            SidebarManager.clear(player);
        }
        player.sendMessage(SimpleEco.prefix("HUD " + (value ? "enabled." : "disabled.")));
    }

    /**
     * resolveTarget can find players who are offline, in which case online() is null; the balance
     * is still changed by UUID and only the in-game notice is skipped.
     */
    private void ecoGive(CommandSender sender, String targetName, long amount) {
        Commands.PlayerTarget target = Commands.resolveTarget(targetName);
        if (target == null) {
            Commands.send(sender, EcoMessages.get("player_not_found"));
            return;
        }
        SimpleEco.add(target.uuid(), amount);
        Commands.updateOnlineTarget(target);
        SimpleEco.recordAdminAction(sender, "Added " + MoneyUtil.money(amount) + " to " + target.name());
        Commands.send(sender, "Added " + MoneyUtil.money(amount) + " to " + target.name() + "'s balance.");
        if (target.online() != null) {
            target.online().sendMessage(SimpleEco.prefix("Added " + MoneyUtil.money(amount) + " to your balance."));
        }
    }

    private void ecoRemove(CommandSender sender, String targetName, long amount) {
        Commands.PlayerTarget target = Commands.resolveTarget(targetName);
        if (target == null) {
            Commands.send(sender, EcoMessages.get("player_not_found"));
            return;
        }
        // Messages report the amount SimpleEco.remove returns rather than the requested amount.
        long removed = SimpleEco.remove(target.uuid(), amount);
        Commands.updateOnlineTarget(target);
        SimpleEco.recordAdminAction(sender, "Removed " + MoneyUtil.money(removed) + " from " + target.name());
        Commands.send(sender, "Removed " + MoneyUtil.money(removed) + " from " + target.name() + "'s balance.");
        if (target.online() != null) {
            target.online().sendMessage(SimpleEco.prefix("Removed " + MoneyUtil.money(removed) + " from your balance."));
        }
    }

    private void ecoSet(CommandSender sender, String targetName, long amount) {
        Commands.PlayerTarget target = Commands.resolveTarget(targetName);
        if (target == null) {
            Commands.send(sender, EcoMessages.get("player_not_found"));
            return;
        }
        SimpleEco.setBalance(target.uuid(), amount);
        Commands.updateOnlineTarget(target);
        // The balance is read back after setBalance, so the log and the messages show the stored
        // value.
        long balance = SimpleEco.balance(target.uuid());
        SimpleEco.recordAdminAction(sender, "Set " + target.name() + " to " + MoneyUtil.money(balance));
        Commands.send(sender, "Set " + target.name() + "'s balance to " + MoneyUtil.money(balance) + ".");
        if (target.online() != null) {
            target.online().sendMessage(SimpleEco.prefix("Your balance was set to " + MoneyUtil.money(balance) + "."));
        }
    }

    private void ecoReset(CommandSender sender, String targetName) {
        Commands.PlayerTarget target = Commands.resolveTarget(targetName);
        if (target == null) {
            Commands.send(sender, EcoMessages.get("player_not_found"));
            return;
        }
        // Resetting one player sets the balance to the configured starting money, not to zero.
        SimpleEco.setBalance(target.uuid(), SimpleEco.startingMoney());
        Commands.updateOnlineTarget(target);
        SimpleEco.recordAdminAction(sender, "Reset " + target.name() + "'s balance");
        Commands.send(sender, "Reset " + target.name() + "'s balance.");
        if (target.online() != null) {
            target.online().sendMessage(SimpleEco.prefix("Your balance was reset."));
        }
    }

    /**
     * Only accounts already present in DATA.balances are reset. Because the map is written
     * directly rather than through SimpleEco setters, the leaderboard cache is invalidated
     * explicitly before saving.
     */
    private void ecoResetAll(CommandSender sender) {
        SimpleEco.DATA.fixNulls();
        for (String key : SimpleEco.DATA.balances.keySet()) {
            SimpleEco.DATA.balances.put(key, SimpleEco.startingMoney());
        }
        LeaderboardCache.invalidate();
        SimpleEco.recordAdminAction(sender, "Reset every tracked balance");
        SimpleEco.save();
        Commands.send(sender, "Reset every tracked balance to " + MoneyUtil.money(SimpleEco.startingMoney()) + ".");
    }

    private void ecoReload(CommandSender sender) {
        SimpleEco.reloadConfigs();
        SimpleEco.recordAdminAction(sender, "Reloaded config");
        Commands.send(sender, EcoMessages.get("reload"));
    }

    /**
     * Every store is saved even if the main economy save fails, but only SimpleEco.save's result
     * decides between the failure message and the logged success.
     */
    private void ecoSave(CommandSender sender) {
        boolean saved = SimpleEco.save();
        PriceManager.save();
        PriceTooltipManager.save();
        EcoConfig.save();
        EcoMessages.save();
        if (!saved) {
            Commands.send(sender, "Economy data could not be saved. Check the server log for details.");
            return;
        }
        SimpleEco.recordAdminAction(sender, "Forced data save");
        Commands.send(sender, EcoMessages.get("save"));
    }

    /**
     * An IOException from the backup is reported to the sender in short form and logged with the
     * full exception.
     */
    private void createBackup(CommandSender sender) {
        if (!Commands.requireModule(sender, "backups")) {
            return;
        }
        try {
            Path backup = BackupManager.createBackup();
            SimpleEco.recordAdminAction(sender, "Created backup " + backup.getFileName());
            Commands.send(sender, "Created backup: " + backup.getFileName());
        } catch (IOException exception) {
            Commands.send(sender, "Backup failed. Check the server console.");
            SimpleEco.LOGGER.error("Backup failed.", exception);
        }
    }

    /**
     * The current position, including world name, yaw and pitch, is stored under the slot number
     * as a string key in the player's multiHomes map, created on first use. Slot 1 is also written
     * to DATA.homes.
     */
    private void setHome(CommandSender sender, int slot) {
        Player player = Commands.requirePlayer(sender, "sethome");
        if (player == null) return;
        if (!Commands.requireModule(sender, "homes")) {
            return;
        }
        SimpleEco.DATA.fixNulls();
        Location loc = player.getLocation();
        HomePosition home = new HomePosition(player.getWorld().getName(), loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());
        SimpleEco.DATA.multiHomes.computeIfAbsent(player.getUniqueId().toString(), k -> new HashMap<>()).put(Integer.toString(slot), home);
        if (slot == 1) {
            SimpleEco.DATA.homes.put(player.getUniqueId().toString(), home);
        }
        SimpleEco.save();
        player.sendMessage(SimpleEco.prefix("Home " + slot + " set."));
    }

    /**
     * Needs both the homes and teleport modules. For slot 1, a missing multiHomes entry falls back
     * to DATA.homes; other slots have no fallback.
     */
    private void goHome(CommandSender sender, int slot) {
        Player player = Commands.requirePlayer(sender, "home");
        if (player == null) return;
        if (!Commands.requireModule(sender, "homes")) {
            return;
        }
        if (!Commands.requireModule(sender, "teleport")) {
            return;
        }
        SimpleEco.DATA.fixNulls();
        Map<String, HomePosition> homes = SimpleEco.DATA.multiHomes.get(player.getUniqueId().toString());
        HomePosition home = homes == null ? null : homes.get(Integer.toString(slot));
        if (home == null && slot == 1) {
            home = SimpleEco.DATA.homes.get(player.getUniqueId().toString());
        }
        if (home == null) {
            player.sendMessage(SimpleEco.prefix("Home " + slot + " is not set."));
            return;
        }
        // The teleport itself is started by TeleportManager.startHome.
        TeleportManager.startHome(player, home);
    }

    /**
     * Removes the slot from multiHomes and, for slot 1, from DATA.homes as well, then saves; the
     * deleted message is sent even if nothing was stored.
     */
    private void deleteHome(CommandSender sender, int slot) {
        Player player = Commands.requirePlayer(sender, "delhome");
        if (player == null) return;
        if (!Commands.requireModule(sender, "homes")) {
            return;
        }
        SimpleEco.DATA.fixNulls();
        Map<String, HomePosition> homes = SimpleEco.DATA.multiHomes.get(player.getUniqueId().toString());
        if (homes != null) {
            homes.remove(Integer.toString(slot));
        }
        if (slot == 1) {
            SimpleEco.DATA.homes.remove(player.getUniqueId().toString());
        }
        SimpleEco.save();
        player.sendMessage(SimpleEco.prefix("Home " + slot + " deleted."));
    }

    /**
     * The target must be online and match the exact name; the request itself is handled by
     * TeleportManager.
     */
    private void tpa(CommandSender sender, String[] args) {
        Player player = Commands.requirePlayer(sender, "tpa");
        if (player == null) return;
        if (!Commands.requireModule(sender, "teleport")) {
            return;
        }
        if (args.length < 1) {
            Commands.send(sender, "Usage: /tpa <player>");
            return;
        }
        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null) {
            player.sendMessage(SimpleEco.prefix(EcoMessages.get("player_not_found")));
            return;
        }
        TeleportManager.requestToPlayer(player, target);
    }

    /**
     * tpaccept and tpdeny take no arguments; TeleportManager resolves which pending request the
     * player answers.
     */
    private void tpAccept(CommandSender sender) {
        Player player = Commands.requirePlayer(sender, "tpaccept");
        if (player == null) return;
        if (!Commands.requireModule(sender, "teleport")) {
            return;
        }
        TeleportManager.accept(player);
    }

    private void tpDeny(CommandSender sender) {
        Player player = Commands.requirePlayer(sender, "tpdeny");
        if (player == null) return;
        if (!Commands.requireModule(sender, "teleport")) {
            return;
        }
        TeleportManager.deny(player);
    }

    /**
     * Suggestions follow the argument shapes the handlers read: position 1 for subcommands, names,
     * items and slots, and position 2 only for /eco player names and hud on/off. Any other
     * position gets an empty list.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        return switch (command.getName().toLowerCase()) {
            case "eco" -> args.length == 1
                    ? Commands.filter(List.of(ECO_SUB), args[0])
                    : args.length == 2 && isAdminBalanceSub(args[0])
                    ? Commands.knownPlayerNames(args[1])
                    : args.length == 2 && args[0].equalsIgnoreCase("hud")
                    ? Commands.filter(List.of("on", "off"), args[1])
                    : List.of();
            // pay and tpa need online targets, so only online names are offered, while /eco admin
            // subcommands offer known names, which can include offline players.
            case "pay", "tpa" -> args.length == 1 ? Commands.onlinePlayerNames(args[0]) : List.of();
            case "worth" -> args.length == 1 ? Commands.sellableItemIds(args[0]) : List.of();
            case "sell" -> args.length == 1
                    ? Commands.filter(List.of("hand", "all", "inventory"), args[0])
                    : List.of();
            case "home", "sethome", "delhome" -> args.length == 1
                    ? Commands.filter(List.of("1", "2", "3"), args[0])
                    : List.of();
            default -> List.of();
        };
    }

    /**
     * Includes reset even though reset does not go through adminAmount, because it also takes a
     * player name as its second argument for completion.
     */
    private static boolean isAdminBalanceSub(String value) {
        return value.equalsIgnoreCase("give")
                || value.equalsIgnoreCase("remove")
                || value.equalsIgnoreCase("set")
                || value.equalsIgnoreCase("reset");
    }

    /**
     * Matches ecoGive, ecoRemove and ecoSet so adminAmount can take them as method references
     * after it has validated the player name and amount.
     */
    private interface AmountAction {
        void run(CommandSender sender, String target, long amount);
    }
}
