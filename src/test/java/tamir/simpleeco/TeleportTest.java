/*
 * Tests homes and player-to-player teleport requests. Both teleport only after a warm-up that is
 * counted in server ticks. The warm-up and request timeout are read from the live
 * SimpleEco.DATA.teleport, so the tick counts follow whatever those settings are. One test sets
 * the warm-up to zero and adds a home in a world that does not exist. Homes are also checked
 * across a stop and restart of the server.
 */
package tamir.simpleeco;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TeleportTest extends ServerTest {
    /**
     * Converts the warm-up seconds to ticks at 20 per second: for example, a 3-second warm-up
     * gives 60 ticks.
     */
    private int warmUpTicks() {
        return SimpleEco.DATA.teleport.warmupSeconds * 20;
    }

    @Test
    void homeTeleportsAfterTheWarmUp() {
        run("join alice", "alice move 10 70 20");
        // /sethome with no number saves to slot 1.
        assertTrue(run("alice /sethome").contains("[alice] [Eco] Home 1 set."));
        run("alice move 100 64 -5");
        assertTrue(run("alice /home").contains("Teleporting in " + SimpleEco.DATA.teleport.warmupSeconds + " seconds..."));
        run("tick " + (warmUpTicks() - 1));
        assertEquals("world 100.0 64.0 -5.0\n", run("alice where"));
        assertTrue(run("tick 1").contains("[alice] [Eco] Teleported."));
        assertEquals("world 10.0 70.0 20.0\n", run("alice where"));
    }

    @Test
    void homeSlotsAreKeptApartSavedAndDeleted() {
        run("join alice", "alice move 10 70 20");
        assertTrue(run("alice /home 2").contains("[alice] [Eco] Home 2 is not set."));
        run("alice /sethome 2", "alice move 0 64 0", "alice /sethome");
        server.stop();
        // The restart shows that homes are read back from disk.
        server = start(true);
        run("join alice", "alice move 5 5 5", "alice /home 2", "tick " + warmUpTicks());
        assertEquals("world 10.0 70.0 20.0\n", run("alice where"));
        assertTrue(run("alice /delhome").contains("[alice] [Eco] Home 1 deleted."));
        assertTrue(run("alice /home").contains("[alice] [Eco] Home 1 is not set."));
        // Deleting slot 1 leaves slot 2 in place.
        assertTrue(run("alice /home 2").contains("Teleporting in"));
    }

    @Test
    void zeroWarmUpTeleportsAtOnceAndAMissingWorldIsReported() {
        run("join alice", "alice move 10 70 20", "alice /sethome", "alice move 0 64 0");
        // With zero warm-up, /home teleports at once, with no ticks needed.
        SimpleEco.DATA.teleport.warmupSeconds = 0;
        assertTrue(run("alice /home").contains("[alice] [Eco] Teleported."));
        assertEquals("world 10.0 70.0 20.0\n", run("alice where"));
        String id = server.player("alice").getUniqueId().toString();
        // Adds a home in a world named gone, which the test server does not have, to reach the
        // message for a missing world.
        SimpleEco.DATA.multiHomes.get(id).put("3", new HomePosition("gone", 1, 2, 3, 0, 0));
        assertTrue(run("alice /home 3").contains("[alice] [Eco] The world gone is not available."));
    }

    @Test
    void tpaAcceptMovesTheRequesterToTheTargetAfterTheWarmUp() {
        run("join alice", "join bob", "alice move 50 70 50");
        String out = run("bob /tpa alice");
        assertTrue(out.contains("[alice] [Eco] bob wants to teleport to you."));
        assertTrue(out.contains("[bob] [Eco] Teleport request sent to alice."));
        assertTrue(run("alice /tpaccept").contains("[alice] [Eco] Accepted the teleport request from bob."));
        run("tick " + (warmUpTicks() - 1));
        // bob is still where he joined until the last warm-up tick. The requester is the one
        // moved, to where the target stands.
        assertEquals("world 0.5 64.0 0.5\n", run("bob where"));
        run("tick 1");
        assertEquals("world 50.0 70.0 50.0\n", run("bob where"));
    }

    @Test
    void tpaIsDeniedExpiresAndIsRefusedToOneself() {
        run("join alice", "join bob");
        run("bob /tpa alice");
        String out = run("alice /tpdeny");
        assertTrue(out.contains("[alice] [Eco] Teleport request denied."));
        assertTrue(out.contains("[bob] [Eco] alice denied your teleport request."));
        assertTrue(run("alice /tpaccept").contains("You have no pending teleport request."));

        // Waiting the full request timeout in ticks makes the request expire.
        run("bob /tpa alice", "tick " + SimpleEco.DATA.teleport.requestTimeoutSeconds * 20);
        assertTrue(run("alice /tpaccept").contains("[alice] [Eco] You have no pending teleport request."));

        run("bob /tpa alice", "quit bob");
        // The request is still pending, but its sender has quit, so accepting it reports that the
        // player is offline.
        assertTrue(run("alice /tpaccept").contains("[alice] [Eco] That player is no longer online."));

        assertTrue(run("alice /tpa alice").contains("[alice] [Eco] You cannot send a teleport request to yourself."));
    }
}
