/*
 * Handles delayed teleports and /tpa requests using a tick counter that tick advances. tick must
 * be called once per server tick for the seconds to hold. Warm-ups and request expiries are stored
 * as absolute tick numbers at 20 per second, and tick fires due teleports and drops expired
 * requests. Both maps are plain HashMaps without locks, so calls from several threads at once are
 * not coordinated.
 */
package tamir.simpleeco;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

/** Home and /tpa teleports with a warm-up, counted in server ticks. */
public final class TeleportManager {
    /**
     * A teleport waiting for its warm-up: where it goes and the tick it fires on.
     */
    private record Pending(Location destination, long dueTick) {
    }

    /**
     * A /tpa request stored under its target: who asked, and the tick on which it lapses.
     */
    private record Request(UUID requester, long expiresTick) {
    }

    private static final Map<UUID, Pending> pending = new HashMap<>();
    private static final Map<UUID, Request> requests = new HashMap<>();
    /**
     * Counts tick calls from 0. clearServerState does not reset it, which leaves no problem
     * because both maps are emptied there.
     */
    private static long ticks;

    private TeleportManager() {
    }

    public static void startHome(Player player, HomePosition home) {
        World world = Bukkit.getWorld(home.world);
        // Bukkit.getWorld gives null when no loaded world has that name.
        if (world == null) {
            SimpleEco.msg(player, "The world " + home.world + " is not available.");
            return;
        }
        schedule(player, new Location(world, home.x, home.y, home.z, home.yaw, home.pitch));
    }

    public static void requestToPlayer(Player requester, Player target) {
        if (requester.getUniqueId().equals(target.getUniqueId())) {
            SimpleEco.msg(requester, "You cannot send a teleport request to yourself.");
            return;
        }
        int seconds = SimpleEco.DATA.teleport.requestTimeoutSeconds;
        // Requests are keyed by target, so a new request to the same target replaces the earlier
        // one from any requester. For example, a 60-second timeout sent at tick 1,000 expires at
        // tick 2,200.
        requests.put(target.getUniqueId(), new Request(requester.getUniqueId(), ticks + seconds * 20L));
        SimpleEco.msg(target, requester.getName() + " wants to teleport to you. Type /tpaccept or /tpdeny within " + seconds + " seconds.");
        SimpleEco.msg(requester, "Teleport request sent to " + target.getName() + ".");
    }

    public static void accept(Player target) {
        // The request is removed first, so it is used up even when the requester turns out to be
        // offline.
        Request request = requests.remove(target.getUniqueId());
        if (request == null) {
            SimpleEco.msg(target, "You have no pending teleport request.");
            return;
        }
        Player requester = Bukkit.getPlayer(request.requester());
        if (requester == null) {
            SimpleEco.msg(target, "That player is no longer online.");
            return;
        }
        SimpleEco.msg(target, "Accepted the teleport request from " + requester.getName() + ".");
        // The target's location is taken now, so the target moving during the warm-up does not
        // change the destination.
        schedule(requester, target.getLocation());
    }

    public static void deny(Player target) {
        Request request = requests.remove(target.getUniqueId());
        if (request == null) {
            SimpleEco.msg(target, "You have no pending teleport request.");
            return;
        }
        SimpleEco.msg(target, "Teleport request denied.");
        Player requester = Bukkit.getPlayer(request.requester());
        if (requester != null) SimpleEco.msg(requester, target.getName() + " denied your teleport request.");
    }

    public static void tick() {
        ticks++;
        // For example, a 3-second warm-up scheduled at tick 100 is due at 160. It fires during the
        // tick call that raises the counter to 160.
        for (Iterator<Map.Entry<UUID, Pending>> it = pending.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<UUID, Pending> entry = it.next();
            if (entry.getValue().dueTick() > ticks) continue;
            // Each entry is removed through the iterator before teleporting, which is the only
            // allowed way to delete from the map during iteration.
            it.remove();
            Player player = Bukkit.getPlayer(entry.getKey());
            // A due entry for a player who went offline is dropped without a teleport.
            if (player != null) teleport(player, entry.getValue().destination());
        }
        // A request expiring at 2,200 is dropped on the call that reaches 2,200, so it can be
        // accepted up to tick 2,199.
        requests.values().removeIf(request -> request.expiresTick() <= ticks);
    }

    public static void clearServerState() {
        pending.clear();
        requests.clear();
    }

    /** Replaces any pending teleport of the player; a warm-up of 0 teleports at once. */
    private static void schedule(Player player, Location destination) {
        int seconds = SimpleEco.DATA.teleport.warmupSeconds;
        if (seconds <= 0) {
            // A zero warm-up also cancels any earlier pending teleport before moving the player.
            pending.remove(player.getUniqueId());
            teleport(player, destination);
            return;
        }
        // put replaces an earlier pending teleport of the same player, so only the latest
        // destination counts.
        pending.put(player.getUniqueId(), new Pending(destination, ticks + seconds * 20L));
        SimpleEco.msg(player, "Teleporting in " + seconds + " seconds...");
    }

    private static void teleport(Player player, Location destination) {
        player.teleport(destination);
        SimpleEco.msg(player, "Teleported.");
    }
}
