// The player jobs, typed at the stand-in server's console: start and stop, each request command, the request rules, warm-up and tab completion.
package dev.elsavia.tpa;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

class TpaRequestTest extends StandInServerTest {

    @Test
    void enablesWithItsFilesAndOnDisableSavesTogglesAndLeavesNoTask() throws Exception {
        // A fresh start writes default config.yml and messages.yml, but toggles.yml only appears
        // once disable saves it.
        assertTrue(plugin.isEnabled());
        assertTrue(read(new File(data, "config.yml")).contains("request-cooldown-seconds: 15"));
        assertTrue(read(new File(data, "messages.yml")).contains("request-sent:"));
        assertFalse(new File(data, "toggles.yml").exists());
        run("join alice", "join bob", "alice /tpa bob");
        server.disablePlugin(plugin);
        assertTrue(new File(data, "toggles.yml").isFile());
        // 1300 ticks is past the 60 second default lifetime (1200 ticks at 20 per second), so no
        // expiry line means disabling left no task behind.
        assertLacks(run("tick 1300"), "expired");
    }

    @Test
    void tpaThenAcceptTeleportsTheSenderToTheTargetAfterTheWarmup() {
        // The accept line carries a click that runs /tpaccept with alice's name.
        assertHas(run("join alice", "join bob", "alice /tpa bob"),
                "[alice] Teleport request sent to bob.", "[alice] (sound BLOCK_NOTE_BLOCK_PLING 0.7 1.25)",
                "[bob] alice wants to teleport to you. [Click to accept] [click: /tpaccept alice] [hover: Click to accept",
                "[bob] (sound BLOCK_NOTE_BLOCK_BELL");
        assertHas(run("bob /tpaccept", "tick 1"), "[bob] Teleport request accepted.", "[alice] bob accepted your teleport request.",
                "[alice] (sound ENTITY_EXPERIENCE_ORB_PICKUP", "[alice] Teleporting in 3s.");
        // With 1 + 59 = 60 ticks gone alice has not moved yet; within 5 more she reaches bob's
        // spot at 10.5 64.0 0.5.
        assertLacks(run("tick 59"), "(teleported");
        assertHas(run("tick 5"), "[alice] (teleported to world 10.5 64.0 0.5)", "[alice] Teleported!",
                "[alice] (sound ENTITY_ENDERMAN_TELEPORT", "[bob] (sound ENTITY_ENDERMAN_TELEPORT");
    }

    @Test
    void tpahereThenAcceptByNameMovesTheTargetToThatSender() {
        String printed = run("join alice", "join bob", "join carol", "alice /tpahere carol", "bob /tpahere carol");
        assertHas(printed, "[carol] alice wants you to teleport to them.", "[carol] bob wants you to teleport to them.");
        // Naming alice accepts only her request; carol is sent to alice at 0.5 64.0 0.5 and bob
        // hears nothing.
        printed = run("carol /tpaccept alice", "tick 80");
        assertHas(printed, "[alice] carol accepted your teleport request.", "[carol] (teleported to world 0.5 64.0 0.5)");
        assertLacks(printed, "[bob]");
        // bob's request to carol is still pending, so a bare /tpdeny finds it.
        assertHas(run("carol /tpdeny"), "[bob] carol denied your teleport request.");
    }

    @Test
    void denyTellsBothSidesAndRemovesTheRequest() {
        assertHas(run("join alice", "join bob", "alice /tpa bob", "bob /tpdeny"),
                "[bob] Teleport request denied.", "[alice] bob denied your teleport request.");
        assertHas(run("bob /tpdeny"), "[bob] You have no pending teleport requests.");
    }

    @Test
    void cancelTellsBothSidesAndASecondFindsNone() {
        assertHas(run("join alice", "join bob", "alice /tpa bob", "alice /tpacancel"),
                "[alice] Your teleport request was cancelled.", "[bob] alice cancelled their teleport request.");
        // After a cancel the request is gone from both ends.
        assertHas(run("alice /tpacancel"), "[alice] You have no outgoing teleport request.");
        assertHas(run("bob /tpaccept"), "[bob] You have no pending teleport requests.");
    }

    @Test
    void toggledOffRefusesRequestsExceptBypassAndSurvivesARestart() throws Exception {
        // olga is op, which lets her request pass bob's toggle.
        run("join alice", "join bob", "join olga op");
        assertHas(run("bob /tpatoggle"), "[bob] You no longer accept teleport requests.");
        assertHas(run("alice /tpa bob"), "[alice] bob is not accepting teleport requests.");
        assertHas(run("olga /tpa bob"), "[bob] olga wants to teleport to you.");
        // The toggle survives the restart because disable wrote it to toggles.yml.
        restart();
        assertHas(run("join alice", "join bob", "alice /tpa bob"), "[alice] bob is not accepting teleport requests.");
        assertHas(run("bob /tpatoggle", "alice /tpa bob"), "[bob] You now accept teleport requests.", "[bob] alice wants to teleport to you.");
    }

    @Test
    void requestRulesSelfCooldownLimitExpiryAndWrongUse() {
        run("join alice", "join bob", "join carol", "join olga op");
        assertHas(run("alice /tpa alice"), "[alice] You cannot send a teleport request to yourself.");
        assertHas(run("alice /tpa ghost"), "[alice] No online player is named ghost.");
        assertHas(run("alice /tpahere"), "[alice] Usage: /tpahere <player>");
        assertHas(run("/tpa alice"), "[console] Only players can use this command.");
        // The default 15 second cooldown holds alice's second request and plays the refusal sound.
        assertHas(run("alice /tpa bob", "alice /tpa carol"), "[alice] Please wait", "[alice] (sound ENTITY_VILLAGER_NO");
        // olga, being op, is not held by the cooldown.
        assertLacks(run("olga /tpa carol", "olga /tpa bob"), "Please wait");

        run("/elsavia tpa set max-incoming 1");
        // bob already holds requests from alice and olga; with the limit now 1, carol's request
        // drops both older ones and each sender is told.
        assertHas(run("carol /tpa bob"), "[alice] Your teleport request was dropped", "[olga] Your teleport request was dropped");
        assertHas(run("bob /tpaccept alice"), "[bob] You have no teleport request from that player.");

        run("/elsavia tpa set tpa-lifetime 5", "olga /tpa alice");
        // A 5 second lifetime is 100 ticks: after 99 the request still stands, and the 100th
        // expires it for both sides.
        assertLacks(run("tick 99"), "expired");
        assertHas(run("tick 1"), "[olga] Your teleport request to alice has expired.", "[alice] The teleport request from olga has expired.");
    }

    @Test
    void movingToAnotherBlockCancelsTheWarmupUnlessCancelOnMoveIsOff() {
        // Cooldown 0 lets the second request of this test through; alice waits at 0.5 64 0.5, in
        // block 0 64 0.
        run("/elsavia tpa set cooldown 0", "join alice", "join bob", "alice /tpa bob", "bob /tpaccept", "tick 1");
        // 0.9 64 0.1 is still block 0 64 0, so the warmup goes on.
        assertLacks(run("move alice 0.9 64 0.1"), "cancelled");
        // x 1.5 is block 1, another block, so the warmup is cancelled and both are told.
        assertHas(run("move alice 1.5 64 0.5"), "[alice] Teleport cancelled because you moved.", "[bob] alice moved, so the teleport was cancelled.");
        assertLacks(run("tick 80"), "(teleported");

        run("/elsavia tpa toggle cancel-on-move", "alice /tpa bob", "bob /tpaccept", "tick 1");
        // With cancel-on-move off, even a move to 5 64 5 lets the teleport finish.
        assertHas(run("move alice 5 64 5", "tick 80"), "[alice] (teleported to world 10.5 64.0 0.5)");
    }

    @Test
    void quittingCancelsRequestsAndTellsTheOtherSide() {
        run("join alice", "join bob", "alice /tpa bob");
        assertHas(run("quit bob"), "[alice] bob left, so your teleport request was cancelled.");
        // bob's leaving removed alice's outgoing request too.
        assertHas(run("alice /tpacancel"), "[alice] You have no outgoing teleport request.");
    }

    @Test
    void tabCompletesOnlineNamesAndIncomingSenders() {
        run("join alice", "join bob", "join bella", "alice /tpa bob", "bella /tpahere bob");
        // Both online names starting with b are offered.
        assertHas(run("tab alice /tpa b"), "[alice] (tab: bob, bella)");
        // /tpaccept offers the senders of bob's incoming requests, tpa and tpahere alike.
        assertHas(run("tab bob /tpaccept "), "[bob] (tab: alice, bella)");
        assertHas(run("tab bob /tpdeny a"), "[bob] (tab: alice)");
        // /tpatoggle takes no argument, so nothing is offered.
        assertHas(run("tab bob /tpatoggle "), "[bob] (tab: )");
    }
}
