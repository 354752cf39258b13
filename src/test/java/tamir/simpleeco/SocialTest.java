/*
 * Exercises teams, friends and the chat routing they share with menu prompts: team invites, chat,
 * home, bank and leaderboard; friend requests, messages and friend chat; and the rule that a
 * pending prompt takes a chat line before any chat mode does. Output lines are tagged with the
 * receiving player's name, so a missing '[carol]' line proves a message never reached carol. Teams
 * are stored in SimpleEco.DATA.teams under an id formed from the name, as Red Fox becomes red_fox,
 * and privateChatTargets is keyed by player UUID string.
 */
package tamir.simpleeco;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SocialTest extends ServerTest {
    /**
     * Sends a request from a and has b accept it, the two steps needed before friend chat or
     * messages are allowed.
     */
    private void friends(String a, String b) {
        run(a + " /friend add " + b, b + " /friend accept " + a);
    }

    @Test
    void teamIsCreatedJoinedAndSharesChatHomeAndBank() {
        run("join alice", "join bob", "join carol");
        assertTrue(run("alice /team create Red Fox").contains("[alice] [Eco] Created team Red Fox."));
        String out = run("alice /team invite bob");
        assertTrue(out.contains("[alice] [Eco] ✅ Invited bob to Red Fox."));
        assertTrue(out.contains("[bob] 👥 You were invited to join Red Fox. [ACCEPT] [DENY]"));
        assertTrue(run("bob /team accept").contains("[bob] [Eco] ✅ Joined team Red Fox."));

        out = run("bob /team chat hello team");
        // Team chat reaches alice, the other member, but not carol, who is outside the team.
        assertTrue(out.contains("[alice] [Team Red Fox] bob: hello team"));
        assertFalse(out.contains("[carol]"));

        // The spot where alice stands at /team home set becomes the team home, and bob's position
        // is read only after 60 ticks have run.
        run("alice move 5 65 5", "alice /team home set", "bob /team home go", "tick 60");
        assertEquals("world 5.0 65.0 5.0\n", run("bob where"));

        // A deposit comes out of the member's wallet: bob's 1000 drops to 700 and the team bank
        // holds 300.
        assertTrue(run("bob /team money add 300").contains("Added $300 to team Red Fox."));
        assertEquals(700, balance("bob"));
        run("carol /team create Blue");
        // Teams are listed by banked money, Red Fox at $300 ahead of Blue at $0.
        assertEquals("[alice] Team leaderboard:\n[alice] #1 Red Fox - $300\n[alice] #2 Blue - $0\n", run("alice /team top"));
        assertTrue(run("alice /team info").contains("Team Red Fox has 2 members and $300 banked."));

        assertTrue(run("bob /team leave").contains("[bob] [Eco] Left team Red Fox."));
        assertTrue(run("alice /team disband").contains("[alice] [Eco] Disbanded team Red Fox."));
        assertTrue(run("alice /team info").contains("You are not in a team."));
        // Disbanding removes the team entry itself, not just its members.
        assertFalse(SimpleEco.DATA.teams.containsKey("red_fox"));
    }

    @Test
    void teamRefusesWhatItsRulesForbid() {
        run("join alice op", "join bob", "join carol", "join dave", "alice /team create Red", "carol /team create Blue");
        // These refusals happen before any invite exists: accepting with none, denying a team that
        // never invited, and inviting a player already in another team.
        assertTrue(run("bob /team accept").contains("You do not have any team invites."));
        assertTrue(run("bob /team deny red").contains("No invite from that team."));
        assertTrue(run("alice /team invite carol").contains("That player is already in a team."));
        // maxplayers is an admin command, so only the op alice may set it.
        assertTrue(run("bob /team maxplayers 2").contains("You do not have permission to use this administrative command."));
        assertTrue(run("alice /team maxplayers 2").contains("Max team players set to 2."));

        run("alice /team invite bob", "alice /team invite dave", "bob /team accept red");
        // With a cap of 2, bob's acceptance fills Red, so dave can no longer accept his pending
        // invite and no new invite can be sent, though dave can still deny it.
        assertTrue(run("dave /team accept red").contains("[dave] [Eco] That team is full."));
        assertTrue(run("alice /team invite dave").contains("[alice] [Eco] Your team is full."));
        assertTrue(run("dave /team deny").contains("[dave] [Eco] Team invite denied."));
        // An ordinary member may not invite or disband, and cannot deposit more than the 1000 in
        // his wallet.
        assertTrue(run("bob /team invite dave").contains("You do not have permission to invite players."));
        assertTrue(run("bob /team disband").contains("Only the team owner can disband the team."));
        assertTrue(run("bob /team money add 5000").contains("You do not have enough money."));
        assertTrue(run("dave /team chatmode on").contains("[dave] [Eco] You are not in a team."));

        // The owner leaving hands the team to the next member, who may then disband it.
        run("alice /team leave");
        assertTrue(run("bob /team disband").contains("[bob] [Eco] Disbanded team Red."));
    }

    @Test
    void teamMenuAcceptsAnInviteTurnsTeamChatOnAndLeaves() {
        run("join alice", "join bob", "join carol", "alice /team create Red", "alice /team invite bob", "bob /team");
        // For a player without a team, the team menu lists pending invites as accept buttons.
        assertTrue(run("bob view").contains("1 minecraft:lime_wool x1 \"Accept Red\""));
        assertTrue(run("bob click 1").contains("[bob] [Eco] ✅ Joined team Red."));

        run("alice /team menu");
        String menu = run("alice view");
        // Members show as heads with their role and online state, the owner first.
        assertTrue(menu.contains("0 minecraft:player_head x1 \"alice\" | Role: owner | Online"));
        assertTrue(menu.contains("1 minecraft:player_head x1 \"bob\" | Role: member | Online"));
        // Slot 48 turns team chat mode on and the button turns lime with ON; from then on alice's
        // plain chat goes only to her team.
        assertTrue(run("alice click 48").contains("[alice] [Eco] Team chat mode enabled."));
        assertTrue(run("alice view").contains("48 minecraft:lime_dye x1 \"Team chat: ON\""));
        String out = run("alice close", "alice chat hi team");
        assertTrue(out.contains("[bob] [Team Red] alice: hi team"));
        assertFalse(out.contains("[carol]"));

        // Slot 50 leaves the team from the menu, which then shows the no-team view, and the team
        // keeps its one remaining member.
        assertTrue(run("bob click 50").contains("[bob] [Eco] Left team Red."));
        assertTrue(run("bob view").contains("\"You are not in a team\""));
        assertEquals(1, SimpleEco.DATA.teams.get("red").members.size());
    }

    @Test
    void friendsAreAddedListedMessagedAndRemoved() {
        run("join alice", "join bob", "join carol");
        String out = run("alice /friend add bob");
        assertTrue(out.contains("[alice] [Eco] Friend request sent to bob."));
        assertTrue(out.contains("[bob] [Eco] alice sent you a friend request."));
        out = run("bob /friend accept alice");
        assertTrue(out.contains("[bob] [Eco] You are now friends with alice."));
        assertTrue(out.contains("[alice] [Eco] bob accepted your friend request."));
        // The list prints the count and then one line per friend, and after a removal both sides
        // lose the link, as bob's empty list shows.
        assertEquals("[alice] Friends: 1\n[alice] - bob\n", run("alice /friend list"));

        out = run("alice /friend msg bob hello there");
        assertTrue(out.contains("[bob] [Friend] alice: hello there"));
        assertFalse(out.contains("[carol]"));

        out = run("alice /friend remove bob");
        assertTrue(out.contains("[bob] [Eco] alice removed you from their friends."));
        assertEquals("[bob] Friends: 0\n", run("bob /friend list"));
    }

    @Test
    void friendRefusals() {
        run("join alice", "join bob");
        // Adding oneself, accepting without a request, and chatting or messaging a non-friend are
        // each refused; adding again after becoming friends reports the existing friendship.
        assertTrue(run("alice /friend add alice").contains("You cannot add yourself."));
        assertTrue(run("alice /friend accept bob").contains("No request from that player."));
        assertTrue(run("alice /friend chat bob").contains("You must be friends first."));
        assertTrue(run("alice /friend msg bob hi").contains("You must be friends first."));
        friends("alice", "bob");
        assertTrue(run("alice /friend add bob").contains("You are already friends."));
    }

    @Test
    void friendsMenuAcceptsStartsAndStopsFriendChat() {
        run("join alice", "join bob", "join carol", "alice /friend add bob", "bob /friend");
        // Pending requests show as writable books, and clicking one accepts it, after which that
        // slot holds the friend's head, whose click starts friend chat.
        assertTrue(run("bob view").contains("0 minecraft:writable_book x1 \"Request from alice\""));
        assertTrue(run("bob click 0").contains("[bob] [Eco] You are now friends with alice."));
        assertTrue(run("bob view").contains("0 minecraft:player_head x1 \"alice\" | Online | Click to start friend chat"));
        assertTrue(run("bob click 0").contains("Friend chat enabled with alice."));

        // With friend chat on, bob's plain chat goes to alice and nobody else.
        String out = run("bob chat psst");
        assertTrue(out.contains("[alice] [Friend] bob: psst"));
        assertFalse(out.contains("[carol]"));

        run("bob /friend menu");
        assertTrue(run("bob view").contains("Chatting with alice"));
        // Slot 49 ends friend chat, and bob's next line is ordinary chat that carol sees.
        assertTrue(run("bob click 49").contains("[bob] [Eco] Friend chat disabled."));
        assertTrue(run("bob close", "bob chat loud").contains("[carol] <bob> loud"));
    }

    @Test
    void removingOneFriendKeepsFriendChatWithAnother() {
        run("join alice", "join bob", "join carol");
        friends("alice", "bob");
        friends("alice", "carol");
        // Alice chats privately with bob, and carol removing alice must not clear that, so alice's
        // message still reaches only bob.
        run("alice /friend chat bob", "carol /friend remove alice");
        String out = run("alice chat my secret");
        assertTrue(out.contains("[bob] [Friend] alice: my secret"));
        assertFalse(out.contains("[carol]"));
    }

    @Test
    void chatPromptAnswerIsTakenCancelStopsItAndQuittingDropsIt() {
        // Slot 12 asks for a deposit amount, and the answer 250 is taken by the prompt, never
        // broadcast as bob's chat.
        run("join alice", "join bob", "bob /bank", "bob click 12");
        String out = run("bob chat 250");
        assertTrue(out.contains("[bob] [Eco] Deposited $250."));
        assertFalse(out.contains("<bob>"));
        assertEquals(750, balance("bob"));

        run("bob /bank", "bob click 14");
        // Answering cancel ends the withdraw prompt without moving any money.
        assertEquals("[bob] [Eco] Cancelled.\n", run("bob chat cancel"));
        assertEquals(750, balance("bob"));

        // Quitting drops a pending prompt, so after rejoining '100' is ordinary chat seen by alice
        // and no deposit happens.
        run("bob /bank", "bob click 12", "quit bob", "join bob");
        assertTrue(run("bob chat 100").contains("[alice] <bob> 100"));
        assertEquals(750, balance("bob"));
    }

    @Test
    void chatModesReachOnlyTheirPlayersAndAPromptComesFirst() {
        run("join alice", "join bob", "join carol", "join dave");
        run("alice /team create Red", "alice /team invite carol", "carol /team accept", "alice /team chatmode on");
        friends("bob", "dave");
        run("bob /friend chat dave");

        String out = run("alice chat to team", "bob chat to friend");
        assertTrue(out.contains("[carol] [Team Red] alice: to team"));
        assertTrue(out.contains("[dave] [Friend] bob: to friend"));
        // Team chat mode sends alice's line only to carol, her teammate, and friend chat sends
        // bob's only to dave; neither mode reaches the other pair.
        assertFalse(out.contains("[bob] [Team") || out.contains("[dave] [Team") || out.contains("[alice] [Friend") || out.contains("[carol] [Friend"));

        run("alice /bank", "alice click 12");
        // A pending prompt comes before alice's team chat mode: 10 is deposited and nothing is
        // sent to the team.
        assertEquals("[alice] [Eco] Deposited $10.\n", run("alice chat 10", "alice close"));

        run("alice /team chatmode off", "bob /friend chat off");
        out = run("alice chat everyone");
        for (String p : new String[]{"alice", "bob", "carol", "dave"}) assertTrue(out.contains("[" + p + "] <alice> everyone"));
        // With both modes off, chat reaches all four players, and bob no longer has an entry in
        // privateChatTargets.
        assertNull(SimpleEco.DATA.privateChatTargets.get(server.player("bob").getUniqueId().toString()));
    }
}
