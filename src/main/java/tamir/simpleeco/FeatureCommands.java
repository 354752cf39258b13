/*
 * Runs the /market, /team, /friend, /currency and /shards commands, reading and changing the
 * shared SimpleEco.DATA store and calling SimpleEco.save() after each change. One handler instance
 * serves every command: onCommand picks a branch by command name, the branch checks the sender,
 * permissions and argument count, and then calls a private helper that does the change and reports
 * back. Shops and teams are found by an id string, and a new one gets a readable id from the name
 * the player typed. Tab completion offers only the first argument, plus player names in a few
 * places.
 */
package tamir.simpleeco;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Handles the market, team, friend, currency and shards commands.
 */
public final class FeatureCommands implements CommandExecutor, TabCompleter {
    /**
     * Only commands that plugin.yml declares are wired up, because getCommand returns null for the
     * others. All five share the single handler created here, so it must hold no per-player state.
     */
    public static void register(JavaPlugin plugin) {
        FeatureCommands handler = new FeatureCommands();
        for (String command : new String[]{"market", "team", "friend", "currency", "shards"}) {
            if (plugin.getCommand(command) != null) {
                plugin.getCommand(command).setExecutor(handler);
                plugin.getCommand(command).setTabCompleter(handler);
            }
        }
    }

    /**
     * Returns false only for a command name this class does not know, which lets Bukkit print the
     * plugin.yml usage. Every known command returns true, even after a usage error, because each
     * branch has already sent its own usage message.
     */
    @Override public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        switch (command.getName().toLowerCase()) {
            case "market" -> market(sender, label, args);
            case "team" -> team(sender, args);
            case "friend" -> friend(sender, args);
            case "currency" -> currency(sender, args);
            // /shards is a shortcut for a balance check on the fixed currency id "shards".
            case "shards" -> currencyBalance(sender, "shards");
            default -> { return false; }
        }
        return true;
    }

    /**
     * With no arguments the shop menu opens for any sender, console included. Every subcommand
     * needs a player, so that check is made only after the no-argument case.
     */
    private void market(CommandSender sender, String root, String[] args) {
        if (args.length == 0) {
            EcoCommands.openShopMenu(sender, root);
            return;
        }

        Player player = Commands.requirePlayer(sender, "market");
        if (player == null) return;
        switch (args[0].toLowerCase()) {
            case "list" -> marketList(player);
            case "open" -> {
                if (args.length < 2) { SimpleEco.msg(player, "Usage: /market open <shop>"); return; }
                marketOpenShop(player, args[1]);
            }
            case "create" -> {
                // Each admin subcommand checks the ADMIN_SHOPS permission before it checks the
                // argument count, so a player without the permission sees the denial message and
                // never the usage text.
                if (!PermissionUtil.admin(sender, PermissionNodes.ADMIN_SHOPS)) { adminDenied(player); return; }
                if (args.length < 2) { SimpleEco.msg(player, "Usage: /market create <name>"); return; }
                // The name is everything after "create", so spaces are kept. For example, "/market
                // create Red Shop" passes "Red Shop".
                marketCreate(player, join(args, 1));
            }
            case "delete" -> {
                if (!PermissionUtil.admin(sender, PermissionNodes.ADMIN_SHOPS)) { adminDenied(player); return; }
                if (args.length < 2) { SimpleEco.msg(player, "Usage: /market delete <shop>"); return; }
                marketDelete(player, args[1]);
            }
            case "currency" -> {
                if (!PermissionUtil.admin(sender, PermissionNodes.ADMIN_SHOPS)) { adminDenied(player); return; }
                if (args.length < 3) { SimpleEco.msg(player, "Usage: /market currency <shop> <currency>"); return; }
                marketCurrency(player, args[1], args[2]);
            }
            case "additem" -> {
                if (!PermissionUtil.admin(sender, PermissionNodes.ADMIN_SHOPS)) { adminDenied(player); return; }
                if (args.length < 3) { SimpleEco.msg(player, "Usage: /market additem <shop> <price> [amount]"); return; }
                Long price = Commands.parseLong(args[2]);
                // Amount 0 is a placeholder: marketAddItem then uses the size of the stack in the
                // player's hand. A non-numeric amount parses to null and is rejected on the next
                // line.
                Integer amount = args.length >= 4 ? Commands.parseInt(args[3]) : Integer.valueOf(0);
                // A price of 0 is accepted, so an item can be free. Negative amounts pass this
                // check and are later treated like 0.
                if (price == null || price < 0 || amount == null) { SimpleEco.msg(player, EcoMessages.get("invalid_amount")); return; }
                marketAddItem(player, args[1], price, amount);
            }
            case "removeitem" -> {
                if (!PermissionUtil.admin(sender, PermissionNodes.ADMIN_SHOPS)) { adminDenied(player); return; }
                if (args.length < 3) { SimpleEco.msg(player, "Usage: /market removeitem <shop> <index>"); return; }
                Integer index = Commands.parseInt(args[2]);
                if (index == null) { SimpleEco.msg(player, EcoMessages.get("invalid_amount")); return; }
                marketRemoveItem(player, args[1], index);
            }
            default -> SimpleEco.msg(player, "Usage: /market [list|open|create|delete|currency|additem|removeitem]");
        }
    }

    /**
     * Looks up the shop through shop() so the id is normalized first. The menu is then opened by
     * the stored id, not by the text the player typed.
     */
    private void marketOpenShop(Player player, String id) {
        CustomShop shop = shop(id);
        if (shop == null) { SimpleEco.msg(player, "Shop not found."); return; }
        EcoMenu.openShop(player, shop.id);
    }

    /**
     * Lists shops sorted by display name, but shows the id as the first field, because open and
     * delete take the id.
     */
    private void marketList(Player player) {
        SimpleEco.DATA.fixNulls();
        if (SimpleEco.DATA.customShops.isEmpty()) { SimpleEco.msg(player, "No custom shops exist yet."); return; }
        player.sendMessage("Custom shops:");
        for (CustomShop shop : sortedShops()) player.sendMessage("- " + shop.id + " (" + shop.name + ", currency " + shop.currencyId + ")");
    }

    /**
     * Builds the id from the name. For example, "My Shop!" becomes "my_shop" and then gets a
     * numbered suffix if that id is taken. A new shop always starts with the built-in "money"
     * currency.
     */
    private void marketCreate(Player player, String name) {
        SimpleEco.DATA.fixNulls();
        String id = uniqueShopId(normalizeId(name));
        CustomShop shop = new CustomShop(); shop.id = id;
        shop.name = (name == null || name.isBlank()) ? id : name;
        shop.currencyId = "money";
        SimpleEco.DATA.customShops.put(id, shop); SimpleEco.save();
        SimpleEco.msg(player, "Created shop " + shop.name + " with id " + shop.id + ".");
    }

    /**
     * Removes the shop by normalized id in one step. The map returns null when nothing was there,
     * and that null is what triggers the not-found message.
     */
    private void marketDelete(Player player, String id) {
        CustomShop shop = SimpleEco.DATA.customShops.remove(CurrencyManager.normalize(id));
        if (shop == null) { SimpleEco.msg(player, "Shop not found."); return; }
        SimpleEco.save(); SimpleEco.msg(player, "Deleted shop " + shop.name + ".");
    }

    private void marketCurrency(Player player, String id, String currency) {
        CustomShop shop = shop(id);
        if (shop == null) { SimpleEco.msg(player, "Shop not found."); return; }
        String currencyId = CurrencyManager.normalize(currency);
        // The currency id is normalized before the existence check, so the value that gets stored
        // is the normalized form.
        if (!CurrencyManager.exists(currencyId)) { SimpleEco.msg(player, "Currency not found. Use /currency create first."); return; }
        shop.currencyId = currencyId; shop.fix(); SimpleEco.save();
        SimpleEco.msg(player, "Shop currency set to " + currencyId + ".");
    }

    /**
     * Copies the material and the amount of the held item into a new shop entry. For example,
     * holding 16 items with no amount given stores 16, while an amount of 4 stores 4. New items go
     * to the end of the list, which fixes their 1-based index for removeitem.
     */
    private void marketAddItem(Player player, String id, long price, int amount) {
        CustomShop shop = shop(id);
        if (shop == null) { SimpleEco.msg(player, "Shop not found."); return; }
        ItemStack held = player.getInventory().getItemInMainHand();
        if (Materials.isEmpty(held)) { SimpleEco.msg(player, "Hold the item you want to add to the shop."); return; }
        CustomShopItem item = new CustomShopItem();
        item.item = new SimpleStack(Materials.idOf(held), amount <= 0 ? held.getAmount() : amount);
        item.price = price; item.fix(); shop.items.add(item); SimpleEco.save();
        SimpleEco.msg(player, "Added item to " + shop.name + " for " + CurrencyManager.format(shop.currencyId, price) + ".");
    }

    private void marketRemoveItem(Player player, String id, int index) {
        CustomShop shop = shop(id);
        // The index is 1-based, as shown to players. Index 3 removes items.get(2). Anything
        // outside 1..size, and a missing shop, give the same message.
        if (shop == null || index < 1 || index > shop.items.size()) { SimpleEco.msg(player, "Shop item not found."); return; }
        shop.items.remove(index - 1); SimpleEco.save();
        SimpleEco.msg(player, "Removed item #" + index + " from " + shop.name + ".");
    }

    /**
     * Every team subcommand needs a player. No arguments, "menu" or any unknown word opens the
     * team menu instead of showing a usage error.
     */
    private void team(CommandSender sender, String[] args) {
        Player player = Commands.requirePlayer(sender, "team"); if (player == null) return;
        if (args.length == 0) { EcoMenu.openTeam(player); return; }
        switch (args[0].toLowerCase()) {
            case "menu" -> EcoMenu.openTeam(player);
            case "info" -> teamStatus(player);
            case "create" -> { if (args.length < 2) { SimpleEco.msg(player, "Usage: /team create <name>"); return; } teamCreate(player, join(args, 1)); }
            case "invite" -> { Player target = arg1Player(player, args); if (target != null) teamInvite(player, target); }
            // Without a team id, accept and deny act on the first team found that holds an invite
            // for this player.
            case "accept" -> { if (args.length >= 2) teamAccept(player, args[1]); else teamAcceptAny(player); }
            case "deny" -> { if (args.length >= 2) teamDeny(player, args[1]); else teamDenyAny(player); }
            case "leave" -> teamLeave(player);
            case "disband" -> teamDisband(player);
            case "home" -> {
                if (args.length >= 2 && args[1].equalsIgnoreCase("set")) teamSetHome(player);
                else if (args.length >= 2 && args[1].equalsIgnoreCase("go")) teamHome(player);
                else SimpleEco.msg(player, "Usage: /team home <set|go>");
            }
            case "chat" -> { if (args.length < 2) { SimpleEco.msg(player, "Usage: /team chat <message>"); return; } SocialManager.sendTeamChat(player, join(args, 1)); }
            case "chatmode" -> { if (args.length >= 2 && args[1].equalsIgnoreCase("on")) teamChatMode(player, true); else if (args.length >= 2 && args[1].equalsIgnoreCase("off")) teamChatMode(player, false); else SimpleEco.msg(player, "Usage: /team chatmode <on|off>"); }
            // Only the form "/team money add <amount>" is accepted, and the amount must be at
            // least 1.
            case "money" -> {
                if (args.length < 3 || !args[1].equalsIgnoreCase("add")) { SimpleEco.msg(player, "Usage: /team money add <amount>"); return; }
                Long amount = Commands.parseLong(args[2]); if (amount == null || amount < 1) { SimpleEco.msg(player, EcoMessages.get("invalid_amount")); return; }
                teamMoneyAdd(player, amount);
            }
            case "top" -> teamTop(player);
            case "maxplayers" -> {
                // Changing the member limit needs the general ADMIN permission, not a team role.
                if (!PermissionUtil.admin(sender, PermissionNodes.ADMIN)) { adminDenied(player); return; }
                if (args.length < 2) { SimpleEco.msg(player, "Usage: /team maxplayers <amount>"); return; }
                Integer amount = Commands.parseInt(args[1]); if (amount == null || amount < 1) { SimpleEco.msg(player, EcoMessages.get("invalid_amount")); return; }
                teamMaxPlayers(player, amount);
            }
            default -> EcoMenu.openTeam(player);
        }
    }

    /**
     * Looks up the player's team through SocialManager and reports its name, member count and bank
     * balance.
     */
    private void teamStatus(Player player) {
        TeamData team = SocialManager.teamFor(player);
        if (team == null) { SimpleEco.msg(player, "You are not in a team. Use /team create <name>."); return; }
        SimpleEco.msg(player, "Team " + team.name + " has " + team.members.size() + " members and " + MoneyUtil.money(team.bank) + " banked.");
    }

    /**
     * A player can own or belong to only one team, so playerTeams is checked before anything is
     * created. The creator is added as the first member and the "owner" role, becomes leader, and
     * the player-to-team link is written together with the team.
     */
    private void teamCreate(Player player, String name) {
        SimpleEco.DATA.fixNulls();
        if (SimpleEco.DATA.playerTeams.containsKey(player.getUniqueId().toString())) { SimpleEco.msg(player, "Leave your current team first."); return; }
        String id = uniqueTeamId(normalizeId(name));
        TeamData team = new TeamData(); team.id = id; team.name = (name == null || name.isBlank()) ? id : name; team.leaderUuid = player.getUniqueId().toString();
        team.members.add(player.getUniqueId().toString()); team.roles.put(player.getUniqueId().toString(), "owner"); team.fix();
        SimpleEco.DATA.teams.put(id, team); SimpleEco.DATA.playerTeams.put(player.getUniqueId().toString(), id); SimpleEco.save();
        SimpleEco.msg(player, "Created team " + team.name + ".");
    }

    /**
     * Checks run in a fixed order: sender has a team, sender may invite, target has no team, team
     * has room. An invite is stored only once, and save() runs only when one is added, but the
     * clickable message is sent again each time.
     */
    private void teamInvite(Player player, Player target) {
        TeamData team = SocialManager.teamFor(player); if (team == null) { SimpleEco.msg(player, "You are not in a team."); return; }
        if (!team.canInvite(player.getUniqueId().toString())) { SimpleEco.msg(player, "You do not have permission to invite players."); return; }
        if (SimpleEco.DATA.playerTeams.containsKey(target.getUniqueId().toString())) { SimpleEco.msg(player, "That player is already in a team."); return; }
        if (team.members.size() >= SimpleEco.DATA.maxTeamMembers) { SimpleEco.msg(player, "Your team is full."); return; }
        if (!team.invites.contains(target.getUniqueId().toString())) { team.invites.add(target.getUniqueId().toString()); SimpleEco.save(); }
        SimpleEco.msg(player, "✅ Invited " + target.getName() + " to " + team.name + ".");
        sendTeamInviteMessage(target, team);
    }

    /**
     * Finds the first invite with firstInvite and passes that team's id on to teamAccept, which
     * repeats every check.
     */
    private void teamAcceptAny(Player player) {
        TeamData team = firstInvite(player); if (team == null) { SimpleEco.msg(player, "You do not have any team invites."); return; }
        teamAccept(player, team.id);
    }

    /**
     * Team size is checked again here, because the team may have filled after the invite was sent.
     * Joining removes the invite, adds the member with the "member" role and links the player to
     * the team id.
     */
    private void teamAccept(Player player, String id) {
        SimpleEco.DATA.fixNulls();
        if (SimpleEco.DATA.playerTeams.containsKey(player.getUniqueId().toString())) { SimpleEco.msg(player, "Leave your current team first."); return; }
        TeamData team = SimpleEco.DATA.teams.get(CurrencyManager.normalize(id));
        if (team == null || !team.invites.contains(player.getUniqueId().toString())) { SimpleEco.msg(player, "No invite from that team."); return; }
        if (team.members.size() >= SimpleEco.DATA.maxTeamMembers) { SimpleEco.msg(player, "That team is full."); return; }
        team.invites.remove(player.getUniqueId().toString()); team.members.add(player.getUniqueId().toString()); team.roles.put(player.getUniqueId().toString(), "member");
        SimpleEco.DATA.playerTeams.put(player.getUniqueId().toString(), team.id); SimpleEco.save();
        SimpleEco.msg(player, "✅ Joined team " + team.name + ".");
    }

    private void teamDenyAny(Player player) {
        TeamData team = firstInvite(player); if (team == null) { SimpleEco.msg(player, "You do not have any team invites."); return; }
        teamDeny(player, team.id);
    }

    /**
     * The invite's removal is also the existence test: remove returns false when there was no
     * invite, and that sends the not-found message.
     */
    private void teamDeny(Player player, String id) {
        SimpleEco.DATA.fixNulls();
        TeamData team = SimpleEco.DATA.teams.get(CurrencyManager.normalize(id));
        if (team == null || !team.invites.remove(player.getUniqueId().toString())) { SimpleEco.msg(player, "No invite from that team."); return; }
        SimpleEco.save(); SimpleEco.msg(player, "Team invite denied.");
    }

    /**
     * Clears every trace of the player: membership, role, team link and team chat mode. An empty
     * team is deleted. If the leader left, the member now first in the list becomes leader and
     * gets the "owner" role.
     */
    private void teamLeave(Player player) {
        TeamData team = SocialManager.teamFor(player); if (team == null) { SimpleEco.msg(player, "You are not in a team."); return; }
        String uuid = player.getUniqueId().toString();
        team.members.remove(uuid); team.roles.remove(uuid); SimpleEco.DATA.playerTeams.remove(uuid); SimpleEco.DATA.teamChatMode.remove(uuid);
        if (team.members.isEmpty()) SimpleEco.DATA.teams.remove(team.id);
        else if (team.leaderUuid.equals(uuid)) { team.leaderUuid = team.members.get(0); team.roles.put(team.leaderUuid, "owner"); }
        SimpleEco.save(); SimpleEco.msg(player, "Left team " + team.name + ".");
    }

    /**
     * Only the leader may disband. Members are looped over a copy of the list, and each one loses
     * the team link and team chat mode before the team itself is removed.
     */
    private void teamDisband(Player player) {
        TeamData team = SocialManager.teamFor(player); if (team == null) { SimpleEco.msg(player, "You are not in a team."); return; }
        if (!team.leaderUuid.equals(player.getUniqueId().toString())) { SimpleEco.msg(player, "Only the team owner can disband the team."); return; }
        for (String uuid : new ArrayList<>(team.members)) { SimpleEco.DATA.playerTeams.remove(uuid); SimpleEco.DATA.teamChatMode.remove(uuid); }
        SimpleEco.DATA.teams.remove(team.id); SimpleEco.save(); SimpleEco.msg(player, "Disbanded team " + team.name + ".");
    }

    /**
     * Any member, not only the leader, can set the home. It stores the world name, position, yaw
     * and pitch of where the player stands.
     */
    private void teamSetHome(Player player) {
        TeamData team = SocialManager.teamFor(player); if (team == null) { SimpleEco.msg(player, "You are not in a team."); return; }
        Location loc = player.getLocation();
        team.home = new HomePosition(player.getWorld().getName(), loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());
        SimpleEco.save(); SimpleEco.msg(player, "Team home set.");
    }

    /**
     * A missing team and a team with no home give the same message. The teleport itself is handed
     * to TeleportManager.
     */
    private void teamHome(Player player) {
        TeamData team = SocialManager.teamFor(player); if (team == null || team.home == null) { SimpleEco.msg(player, "Your team has no home set."); return; }
        TeleportManager.startHome(player, team.home);
    }

    /**
     * Team chat and friend chat are exclusive: turning team chat on clears any private chat
     * target. Turning it off needs no team, so a player who left a team can still clear the flag.
     */
    private void teamChatMode(Player player, boolean on) {
        if (on && SocialManager.teamFor(player) == null) { SimpleEco.msg(player, "You are not in a team."); return; }
        if (on) { SimpleEco.DATA.teamChatMode.put(player.getUniqueId().toString(), true); SimpleEco.DATA.privateChatTargets.remove(player.getUniqueId().toString()); }
        else SimpleEco.DATA.teamChatMode.remove(player.getUniqueId().toString());
        SimpleEco.save(); SimpleEco.msg(player, "Team chat mode " + (on ? "enabled" : "disabled") + ".");
    }

    /**
     * The overflow test runs before the money is taken, so the player is never charged for a
     * deposit the bank cannot hold. For example, a bank at Long.MAX_VALUE - 5 refuses an amount of
     * 10 and the player keeps it.
     */
    private void teamMoneyAdd(Player player, long amount) {
        TeamData team = SocialManager.teamFor(player); if (team == null) { SimpleEco.msg(player, "You are not in a team."); return; }
        if (team.bank > Long.MAX_VALUE - amount) { SimpleEco.msg(player, "The team bank cannot hold that amount."); return; }
        if (!SimpleEco.take(player.getUniqueId(), amount)) { SimpleEco.msg(player, "You do not have enough money."); return; }
        team.bank = StackValueCalculator.addNonNegative(team.bank, amount); SimpleEco.save();
        SimpleEco.msg(player, "Added " + MoneyUtil.money(amount) + " to team " + team.name + ". This cannot be withdrawn.");
    }

    /**
     * Sorts a copy of all teams by bank, highest first, and prints at most 10. The counter starts
     * at 1, so if it is still 1 after the loop, no team was printed.
     */
    private void teamTop(Player player) {
        List<TeamData> teams = new ArrayList<>(SimpleEco.DATA.teams.values());
        teams.sort(Comparator.comparingLong((TeamData t) -> t.bank).reversed());
        player.sendMessage("Team leaderboard:");
        int printed = 1;
        for (TeamData team : teams) {
            if (printed > 10) break;
            player.sendMessage("#" + printed + " " + team.name + " - " + MoneyUtil.money(team.bank));
            printed++;
        }
        if (printed == 1) SimpleEco.msg(player, "No teams exist.");
    }

    private void teamMaxPlayers(Player player, int amount) {
        // Stores a limit of at least 1. Existing teams above the new limit keep their members,
        // because only invite and accept check the limit.
        SimpleEco.DATA.maxTeamMembers = Math.max(1, amount);
        SimpleEco.save();
        SimpleEco.msg(player, "Max team players set to " + SimpleEco.DATA.maxTeamMembers + ".");
    }

    /**
     * Returns the first team in the map's iteration order whose invite list holds this player, or
     * null if there is none.
     */
    private TeamData firstInvite(Player player) {
        SimpleEco.DATA.fixNulls();
        for (TeamData team : SimpleEco.DATA.teams.values()) {
            if (team != null && team.invites.contains(player.getUniqueId().toString())) return team;
        }
        return null;
    }

    /**
     * The text before the buttons is parsed as legacy section-sign formatting, so team.color must
     * be a legacy color code. The buttons run the accept and deny commands with the team id, which
     * lands in the id branches of /team.
     */
    private void sendTeamInviteMessage(Player target, TeamData team) {
        Component message = LegacyComponentSerializer.legacySection()
                .deserialize("§b👥 You were invited to join " + team.color + team.name + "§7. ")
                .append(Component.text("[ACCEPT]", NamedTextColor.GREEN).clickEvent(ClickEvent.runCommand("/team accept " + team.id)))
                .append(Component.text(" "))
                .append(Component.text("[DENY]", NamedTextColor.RED).clickEvent(ClickEvent.runCommand("/team deny " + team.id)));
        target.sendMessage(message);
    }

    /**
     * Every friend subcommand needs a player. No arguments, "menu" or an unknown word opens the
     * friends menu.
     */
    private void friend(CommandSender sender, String[] args) {
        Player player = Commands.requirePlayer(sender, "friend"); if (player == null) return;
        if (args.length == 0) { openFriends(player); return; }
        switch (args[0].toLowerCase()) {
            case "menu" -> openFriends(player);
            case "add" -> { Player target = arg1Player(player, args); if (target != null) friendAdd(player, target); }
            case "accept" -> { Player target = arg1Player(player, args); if (target != null) friendAccept(player, target); }
            case "remove" -> { Player target = arg1Player(player, args); if (target != null) friendRemove(player, target); }
            case "list" -> friendList(player);
            case "chat" -> {
                // "/friend chat off" is matched before a player name is looked up, so "off" is
                // never treated as a player's name.
                if (args.length >= 2 && args[1].equalsIgnoreCase("off")) friendChatOff(player);
                else { Player target = arg1Player(player, args); if (target != null) friendChat(player, target); }
            }
            case "msg" -> {
                if (args.length < 3) { SimpleEco.msg(player, "Usage: /friend msg <player> <message>"); return; }
                // The target must be online and typed exactly. The message is every word after the
                // name.
                Player target = Bukkit.getPlayerExact(args[1]); if (target == null) { SimpleEco.msg(player, EcoMessages.get("player_not_found")); return; }
                friendMessage(player, target, join(args, 2));
            }
            default -> openFriends(player);
        }
    }

    /**
     * The confirmation is sent only when EcoMenu reports that the menu opened.
     */
    private void openFriends(Player player) {
        boolean opened = EcoMenu.openFriends(player);
        if (opened) player.sendMessage(SimpleEco.prefix("Opening the Simple Eco friends menu..."));
    }

    /**
     * A request is stored in the target's profile as the sender's UUID, and only once. Both
     * players are told each time, even when the request was already there.
     */
    private void friendAdd(Player player, Player target) {
        if (player.getUniqueId().equals(target.getUniqueId())) { SimpleEco.msg(player, "You cannot add yourself."); return; }
        String playerUuid = player.getUniqueId().toString();
        String targetUuid = target.getUniqueId().toString();
        if (SocialManager.areFriends(playerUuid, targetUuid)) { SimpleEco.msg(player, "You are already friends."); return; }
        FriendProfile targetProfile = SocialManager.profile(targetUuid);
        if (!targetProfile.requests.contains(playerUuid)) { targetProfile.requests.add(playerUuid); SimpleEco.save(); }
        SimpleEco.msg(player, "Friend request sent to " + target.getName() + ".");
        SimpleEco.msg(target, player.getName() + " sent you a friend request. Open the Friends menu to accept it.");
    }

    /**
     * Accepting needs a pending request from the target in this player's own profile. The change
     * to both profiles is left to SocialManager.addFriendship.
     */
    private void friendAccept(Player player, Player target) {
        String playerUuid = player.getUniqueId().toString();
        String targetUuid = target.getUniqueId().toString();
        FriendProfile profile = SocialManager.profile(playerUuid);
        if (!profile.requests.contains(targetUuid)) { SimpleEco.msg(player, "No request from that player."); return; }
        SocialManager.addFriendship(playerUuid, targetUuid);
        SimpleEco.msg(player, "You are now friends with " + target.getName() + ".");
        SimpleEco.msg(target, player.getName() + " accepted your friend request.");
    }

    /**
     * Both players are told about the removal, whether or not they were friends.
     */
    private void friendRemove(Player player, Player target) {
        SocialManager.removeFriendship(player.getUniqueId().toString(), target.getUniqueId().toString());
        SimpleEco.msg(player, "Removed " + target.getName() + " from your friends.");
        SimpleEco.msg(target, player.getName() + " removed you from their friends.");
    }

    /**
     * Offline friends are shown by their stored name, and online friends by their current name.
     */
    private void friendList(Player player) {
        FriendProfile profile = SocialManager.profile(player.getUniqueId().toString());
        player.sendMessage("Friends: " + profile.friends.size());
        for (String uuid : profile.friends) {
            Player online = SocialManager.findPlayer(uuid);
            player.sendMessage("- " + (online == null ? SimpleEco.nameFor(uuid) : online.getName()));
        }
    }

    /**
     * Friend chat needs a confirmed friendship. Setting a private chat target turns off team chat,
     * the other half of the rule in teamChatMode.
     */
    private void friendChat(Player player, Player target) {
        if (!SocialManager.areFriends(player.getUniqueId().toString(), target.getUniqueId().toString())) { SimpleEco.msg(player, "You must be friends first."); return; }
        SimpleEco.DATA.privateChatTargets.put(player.getUniqueId().toString(), target.getUniqueId().toString());
        SimpleEco.DATA.teamChatMode.remove(player.getUniqueId().toString());
        SimpleEco.save(); SimpleEco.msg(player, "Friend chat enabled with " + target.getName() + ". Use the Friends menu to turn it off.");
    }

    private void friendChatOff(Player player) {
        SimpleEco.DATA.privateChatTargets.remove(player.getUniqueId().toString()); SimpleEco.save(); SimpleEco.msg(player, "Friend chat disabled.");
    }

    private void friendMessage(Player player, Player target, String message) {
        if (!SocialManager.areFriends(player.getUniqueId().toString(), target.getUniqueId().toString())) { SimpleEco.msg(player, "You must be friends first."); return; }
        SocialManager.sendPrivate(player, target, message);
    }

    /**
     * Every currency subcommand needs a player. Each one checks its own permission and argument
     * count, except give, take and set, which share currencyModify.
     */
    private void currency(CommandSender sender, String[] args) {
        Player player = Commands.requirePlayer(sender, "currency"); if (player == null) return;
        if (args.length == 0) { SimpleEco.msg(player, "Usage: /currency [create|symbol|give|take|set|balance|list]"); return; }
        switch (args[0].toLowerCase()) {
            case "create" -> {
                if (!PermissionUtil.admin(sender, PermissionNodes.ADMIN)) { adminDenied(player); return; }
                if (args.length < 3) { SimpleEco.msg(player, "Usage: /currency create <id> <name>"); return; }
                currencyCreate(player, args[1], join(args, 2));
            }
            case "symbol" -> {
                if (!PermissionUtil.admin(sender, PermissionNodes.ADMIN)) { adminDenied(player); return; }
                if (args.length < 3) { SimpleEco.msg(player, "Usage: /currency symbol <id> <symbol>"); return; }
                currencySymbol(player, args[1], args[2]);
            }
            case "give", "take", "set" -> currencyModify(sender, player, args);
            case "balance" -> { if (args.length < 2) { SimpleEco.msg(player, "Usage: /currency balance <id>"); return; } currencyBalance(player, args[1]); }
            case "list" -> currencyList(player);
            default -> SimpleEco.msg(player, "Usage: /currency [create|symbol|give|take|set|balance|list]");
        }
    }

    /**
     * The expected form is "/currency <give|take|set> <player> <id> <amount>". Checks run in
     * order: permission, argument count, online target, amount, currency. An amount of 0 is
     * allowed, so "set" can reset a balance to zero.
     */
    private void currencyModify(CommandSender sender, Player player, String[] args) {
        if (!PermissionUtil.admin(sender, PermissionNodes.ADMIN_BALANCE)) { adminDenied(player); return; }
        if (args.length < 4) { SimpleEco.msg(player, "Usage: /currency " + args[0] + " <player> <id> <amount>"); return; }
        Player target = Bukkit.getPlayerExact(args[1]); if (target == null) { SimpleEco.msg(player, EcoMessages.get("player_not_found")); return; }
        String currencyId = args[2];
        Long amount = Commands.parseLong(args[3]);
        if (amount == null || amount < 0) { SimpleEco.msg(player, EcoMessages.get("invalid_amount")); return; }
        if (!CurrencyManager.exists(currencyId)) { SimpleEco.msg(player, "Currency not found."); return; }
        switch (args[0].toLowerCase()) {
            case "give" -> { CurrencyManager.add(target.getUniqueId(), currencyId, amount); SimpleEco.msg(player, "Gave " + target.getName() + " " + CurrencyManager.format(currencyId, amount) + "."); }
            case "take" -> {
                // take reports failure instead of allowing a negative balance, and nothing changes
                // when it fails.
                if (!CurrencyManager.take(target.getUniqueId(), currencyId, amount)) { SimpleEco.msg(player, "That player does not have enough " + CurrencyManager.normalize(currencyId) + "."); return; }
                SimpleEco.msg(player, "Took " + CurrencyManager.format(currencyId, amount) + " from " + target.getName() + ".");
            }
            case "set" -> { CurrencyManager.set(target.getUniqueId(), currencyId, amount); SimpleEco.msg(player, "Set " + target.getName() + " to " + CurrencyManager.format(currencyId, amount) + "."); }
        }
    }

    /**
     * "money" is refused because it is the built-in currency. computeIfAbsent makes an existing id
     * be updated in place, so its name changes and its symbol is set back to the name.
     */
    private void currencyCreate(Player player, String id, String name) {
        String cleanId = CurrencyManager.normalize(id);
        if (cleanId.equals("money")) { SimpleEco.msg(player, "money is the built-in currency."); return; }
        CurrencyDefinition currency = SimpleEco.DATA.currencies.computeIfAbsent(cleanId, ignored -> new CurrencyDefinition());
        currency.id = cleanId; currency.name = name; currency.symbol = name; currency.fix();
        SimpleEco.save(); SimpleEco.msg(player, "Currency " + currency.name + " created.");
    }

    private void currencySymbol(Player player, String id, String symbol) {
        CurrencyDefinition currency = requireCurrency(player, id); if (currency == null) return;
        currency.symbol = symbol; currency.fix(); SimpleEco.save(); SimpleEco.msg(player, "Currency symbol updated.");
    }

    /**
     * Used by "/currency balance" and by /shards. The currency must exist before its balance is
     * read and formatted.
     */
    private void currencyBalance(CommandSender sender, String id) {
        Player player = Commands.requirePlayer(sender, "currency balance"); if (player == null) return;
        if (!CurrencyManager.exists(id)) { SimpleEco.msg(player, "Currency not found."); return; }
        SimpleEco.msg(player, "Balance: " + CurrencyManager.format(id, CurrencyManager.balance(player.getUniqueId(), id)) + ".");
    }

    /**
     * "money" is written first by hand, because currencyCreate refuses to put it in the currencies
     * map.
     */
    private void currencyList(Player player) {
        SimpleEco.DATA.fixNulls();
        player.sendMessage("Currencies: money, " + String.join(", ", SimpleEco.DATA.currencies.keySet()));
    }

    /**
     * Normalizes the id before the lookup. When the lookup fails, the error message shows the
     * create command with that normalized id.
     */
    private CurrencyDefinition requireCurrency(Player player, String id) {
        SimpleEco.DATA.fixNulls();
        String cleanId = CurrencyManager.normalize(id);
        CurrencyDefinition currency = SimpleEco.DATA.currencies.get(cleanId);
        if (currency == null) { SimpleEco.msg(player, "Currency not found. Use /currency create " + cleanId + " <name>."); return null; }
        return currency;
    }

    private static void adminDenied(Player player) { SimpleEco.msg(player, EcoMessages.get("admin_no_permission")); }

    /**
     * Reads the player name from args[1]. It returns null after messaging the sender, so callers
     * only need to check for null.
     */
    private static Player arg1Player(Player player, String[] args) {
        if (args.length < 2) { SimpleEco.msg(player, "Specify a player."); return null; }
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) { SimpleEco.msg(player, EcoMessages.get("player_not_found")); return null; }
        return target;
    }

    /**
     * Joins the arguments from start to the end with single spaces. For example, ["create", "Red",
     * "Team"] with start 1 gives "Red Team".
     */
    private static String join(String[] args, int start) { return String.join(" ", Arrays.copyOfRange(args, start, args.length)); }

    /**
     * Every lookup by id goes through the same normalization, and the shop is fixed up before it
     * is returned.
     */
    private static CustomShop shop(String id) {
        SimpleEco.DATA.fixNulls();
        CustomShop shop = SimpleEco.DATA.customShops.get(CurrencyManager.normalize(id));
        if (shop != null) shop.fix();
        return shop;
    }

    private static List<CustomShop> sortedShops() {
        SimpleEco.DATA.fixNulls();
        List<CustomShop> shops = new ArrayList<>(SimpleEco.DATA.customShops.values());
        shops.sort(Comparator.comparing(shop -> shop.name));
        return shops;
    }

    /**
     * Starts from the base id and adds "_" plus a counter while the id is taken. The stored
     * counter moves up by one on every call, even when the base id is free. For example, with
     * "shop" taken and the counter at 5, the result is "shop_5" and the counter becomes 6.
     */
    private static String uniqueShopId(String base) {
        base = base == null || base.isBlank() ? "shop" : base;
        String candidate = base;
        int next = SimpleEco.DATA.nextCustomShopId++;
        while (SimpleEco.DATA.customShops.containsKey(candidate)) candidate = base + "_" + next++;
        return candidate;
    }

    /**
     * Works like uniqueShopId, but for teams, with its own counter.
     */
    private static String uniqueTeamId(String base) {
        base = base == null || base.isBlank() ? "team" : base;
        String candidate = base;
        int next = SimpleEco.DATA.nextTeamId++;
        while (SimpleEco.DATA.teams.containsKey(candidate)) candidate = base + "_" + next++;
        return candidate;
    }

    /**
     * Lowercases, turns spaces into underscores and drops every character except a-z, 0-9, "_" and
     * "-". For example, " Red Team! " becomes "red_team". A name with nothing left becomes "item".
     */
    private static String normalizeId(String id) {
        String clean = id == null ? "" : id.trim().toLowerCase().replace(' ', '_');
        clean = clean.replaceAll("[^a-z0-9_\\-]", "");
        return clean.isBlank() ? "item" : clean;
    }

    /**
     * Completes only the first argument of each command. The exceptions are the player-name
     * positions: "/team invite <player>" and the second argument of any /friend subcommand.
     * Everything else gets an empty list.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        return switch (command.getName().toLowerCase()) {
            case "market" -> args.length == 1 ? Commands.filter(List.of("list", "open", "create", "delete", "currency", "additem", "removeitem"), args[0]) : List.of();
            case "team" -> args.length == 1 ? Commands.filter(List.of("info", "create", "invite", "accept", "deny", "leave", "disband", "home", "chat", "chatmode", "money", "top", "maxplayers"), args[0])
                    : args.length == 2 && args[0].equalsIgnoreCase("invite") ? Commands.onlinePlayerNames(args[1]) : List.of();
            case "friend" -> args.length == 1 ? Commands.filter(List.of("add", "accept", "remove", "list", "chat", "msg"), args[0]) : args.length == 2 ? Commands.onlinePlayerNames(args[1]) : List.of();
            case "currency" -> args.length == 1 ? Commands.filter(List.of("create", "symbol", "give", "take", "set", "balance", "list"), args[0]) : List.of();
            default -> List.of();
        };
    }
}
