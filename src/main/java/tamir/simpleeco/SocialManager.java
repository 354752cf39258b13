/*
 * Routes chat for friend and team modes and keeps friend lists in DATA. handleChat returns false
 * when it took over or dropped the message and true when normal chat should go ahead. Friendships
 * must be recorded on both sides for private chat, and state changes made from chat go through
 * sync so they run on the server's main thread. Friend profiles are created on first lookup and
 * repaired with fix each time they are read.
 */
package tamir.simpleeco;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class SocialManager {
    /**
     * With a private target set, the message goes only to sender and target while both list each
     * other and the target is online; otherwise it is dropped and friend chat is switched off.
     * Team mode is checked only when no private target is set.
     */
    public static boolean handleChat(Player player, String message) {
        if (SimpleEco.DATA == null) return true;
        SimpleEco.DATA.fixNulls();
        String playerUuid = player.getUniqueId().toString();

        String privateTarget = SimpleEco.DATA.privateChatTargets.get(playerUuid);
        if (privateTarget != null) {
            Player target = findPlayer(privateTarget);
            if (target != null && areFriends(playerUuid, privateTarget)) {
                sendPrivate(player, target, message);
                return false;
            }
            sync(() -> {
                SimpleEco.DATA.privateChatTargets.remove(playerUuid);
                SimpleEco.save();
                SimpleEco.msg(player, "Private friend chat turned off because the friend is offline or removed.");
            });
            return false;
        }

        if (SimpleEco.DATA.teamChatMode.getOrDefault(playerUuid, false)) {
            sendTeamChat(player, message);
            return false;
        }
        return true;
    }

    private static void sync(Runnable action) {
        // Runs inline on the main thread or before the plugin instance exists, otherwise schedules
        // on the main thread; chat handlers can run off it, and this moves the removal, save and
        // message onto it.
        if (Bukkit.isPrimaryThread() || SimpleEcoPlugin.get() == null) action.run();
        else Bukkit.getScheduler().runTask(SimpleEcoPlugin.get(), action);
    }

    public static FriendProfile profile(String uuid) {
        SimpleEco.DATA.fixNulls();
        // Because of computeIfAbsent, even a plain lookup stores an empty profile for an unknown
        // UUID.
        FriendProfile profile = SimpleEco.DATA.friends.computeIfAbsent(uuid, key -> new FriendProfile());
        profile.fix();
        return profile;
    }

    public static boolean areFriends(String leftUuid, String rightUuid) {
        // Both directions are required, so a one-sided entry does not count as friendship.
        return profile(leftUuid).friends.contains(rightUuid) && profile(rightUuid).friends.contains(leftUuid);
    }

    public static void addFriendship(String leftUuid, String rightUuid) {
        FriendProfile left = profile(leftUuid);
        FriendProfile right = profile(rightUuid);
        if (!left.friends.contains(rightUuid)) left.friends.add(rightUuid);
        if (!right.friends.contains(leftUuid)) right.friends.add(leftUuid);
        // Becoming friends clears pending requests in both directions.
        left.requests.remove(rightUuid);
        right.requests.remove(leftUuid);
        SimpleEco.save();
    }

    public static void removeFriendship(String leftUuid, String rightUuid) {
        profile(leftUuid).friends.remove(rightUuid);
        profile(rightUuid).friends.remove(leftUuid);
        // The two-argument remove clears a private target only when it points at the other player,
        // leaving chats with third parties intact.
        SimpleEco.DATA.privateChatTargets.remove(leftUuid, rightUuid);
        SimpleEco.DATA.privateChatTargets.remove(rightUuid, leftUuid);
        SimpleEco.save();
    }

    public static List<Player> onlineFriends(Player player) {
        List<Player> result = new ArrayList<>();
        for (String uuid : profile(player.getUniqueId().toString()).friends) {
            Player friend = findPlayer(uuid);
            if (friend != null) result.add(friend);
        }
        return result;
    }

    public static Player findPlayer(String uuid) {
        if (uuid == null) return null;
        try {
            return Bukkit.getPlayer(UUID.fromString(uuid));
        } catch (Exception ignored) {
            return null;
        }
    }

    public static void sendPrivate(Player sender, Player target, String message) {
        String text = "§d[Friend] " + sender.getName() + ": §f" + message;
        sender.sendMessage(text);
        // The sender already got the line, so it is not sent twice when someone chats with
        // themselves.
        if (!target.getUniqueId().equals(sender.getUniqueId())) target.sendMessage(text);
    }

    public static void sendTeamChat(Player sender, String message) {
        TeamData team = teamFor(sender);
        // With no team, team mode is switched off on the main thread and the message is dropped.
        if (team == null) {
            sync(() -> {
                SimpleEco.DATA.teamChatMode.remove(sender.getUniqueId().toString());
                SimpleEco.save();
                SimpleEco.msg(sender, "You are not in a team.");
            });
            return;
        }
        String text = "§b[Team " + team.name + "] " + sender.getName() + ": §f" + message;
        // The sender sees their own line only as a listed member; offline members are skipped.
        for (String memberUuid : team.members) {
            Player member = findPlayer(memberUuid);
            if (member != null) member.sendMessage(text);
        }
    }

    public static TeamData teamFor(Player player) {
        SimpleEco.DATA.fixNulls();
        String teamId = SimpleEco.DATA.playerTeams.get(player.getUniqueId().toString());
        // Null when the player has no team id or the id no longer maps to a team.
        return teamId == null ? null : SimpleEco.DATA.teams.get(teamId);
    }
}
