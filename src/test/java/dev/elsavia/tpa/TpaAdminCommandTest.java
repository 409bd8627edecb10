// The admin jobs, typed at the stand-in server's console: /elsavia tpa set, toggle, reload, sfx, message, name, lore, help and the settings menu.
package dev.elsavia.tpa;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class TpaAdminCommandTest extends StandInServerTest {

    @Test
    void setToggleAndReloadWriteTheConfigAndTakeEffectAtOnce() throws Exception {
        // alice is op and may configure; bob is not, so his set is refused.
        run("join alice op", "join bob", "join carol");
        assertHas(run("bob /elsavia tpa set cooldown 0"), "[bob] You do not have permission to configure ElsaViaTPA.");
        assertHas(run("/elsavia tpa set cooldown 0"), "[console] Updated cooldown to 0.");
        File config = new File(data, "config.yml");
        assertTrue(read(config).contains("request-cooldown-seconds: 0"));
        // Each setting write also updates config.user-backup.yml.
        assertTrue(read(new File(data, "config.user-backup.yml")).contains("request-cooldown-seconds: 0"));
        // With cooldown 0, bob's second request right after his first is not held back.
        assertLacks(run("bob /tpa alice", "bob /tpa carol"), "Please wait");

        // Values below a setting's floor are raised to it: a tpa-lifetime of 1 becomes 5, and a
        // max-incoming of 0 becomes 1.
        assertHas(run("/elsavia tpa set tpa-lifetime 1"), "[console] Updated tpa-lifetime to 5.");
        assertHas(run("/elsavia tpa set max-incoming 0"), "[console] Updated max-incoming to 1.");
        assertHas(run("/elsavia tpa set cooldown soon"), "[console] Value must be a whole number.");
        assertHas(run("/elsavia tpa set cooldown -3"), "[console] Value cannot be negative.");
        assertHas(run("/elsavia tpa set speed 3"), "[console] Unknown setting.");
        assertHas(run("/elsavia tpa toggle cancel-on-move"), "[console] Move cancellation disabled.");
        assertTrue(read(config).contains("cancel-on-move: false"));

        // The file is edited by hand, so only the reload can bring in the 30 second cooldown that
        // carol's second request then meets.
        Files.write(config.toPath(), read(config).replace("request-cooldown-seconds: 0", "request-cooldown-seconds: 30").getBytes(StandardCharsets.UTF_8));
        assertHas(run("/elsavia tpa reload"), "[console] ElsaViaTPA configuration reloaded.");
        assertHas(run("carol /tpa alice", "carol /tpa bob"), "[carol] Please wait 30s");
    }

    @Test
    void sfxSettingsChangeTheSoundsPlayersHear() {
        run("/elsavia tpa set cooldown 0", "join alice", "join bob");
        // Naming an event without a sound shows its current setting.
        assertHas(run("/elsavia tpa sfx request-sent"), "[console] request-sent -> default (volume=1.0, pitch=1.0)");
        // A volume of 11 is outside 0 to 10 and is refused.
        assertHas(run("/elsavia tpa sfx request-sent ENTITY_ENDERMAN_TELEPORT 11"), "[console] Volume must be between 0 and 10.");
        assertHas(run("/elsavia tpa sfx bell"), "[console] Usage: /elsavia tpa sfx <event> [sound|off] [volume] [pitch]");
        // Lower-case sound names are accepted; alice then hears the enderman sound at volume 0.5,
        // pitch 1.5.
        run("/elsavia tpa sfx request-sent entity_enderman_teleport 0.5 1.5");
        assertHas(run("alice /tpa bob"), "[alice] (sound ENTITY_ENDERMAN_TELEPORT 0.5 1.5)");
        // Turning request-sent off silences only that event; bob still hears the bell for his
        // incoming request.
        run("/elsavia tpa sfx request-sent off");
        assertHas(run("alice /tpa bob"), "[bob] (sound BLOCK_NOTE_BLOCK_BELL");
        assertLacks(run("alice /tpa bob"), "[alice] (sound");
        // The sounds toggle silences every event for both sides.
        run("/elsavia tpa toggle sounds");
        assertLacks(run("alice /tpa bob"), "(sound");
    }

    @Test
    void messageEditsChangeWhatPlayersReceiveUntilReset() {
        run("join alice", "join bob");
        // The colour code does not show in what alice receives, and {player} is filled with the
        // target's name, bob.
        assertHas(run("/elsavia tpa message request-sent &bOff to {player}!"), "[console] Updated message request-sent.");
        assertHas(run("alice /tpa bob"), "[alice] Off to bob!");
        // Reset brings back the default text, placeholder included.
        assertHas(run("/elsavia tpa message reset request-sent", "/elsavia tpa message request-sent"),
                "[console] request-sent -> Teleport request sent to {player}.");
        assertHas(run("/elsavia tpa message no-such-key hello"), "[console] Unknown message key.");
    }

    @Test
    void settingsMenuClicksChangeValuesWithinTheirBounds() throws Exception {
        run("join alice op");
        // The menu is an inventory, so the console is sent to the set command instead.
        assertHas(run("/elsavia tpa"), "[console] Players only. Use /elsavia tpa set <setting> <value> from console.");
        assertHas(run("alice /elsavia tpa"), "[alice] (opened ElsaViaTPA Settings)",
                "[alice]   10 PAPER: /tpa Request Lifetime | Current: 60", "[alice]   29 LEVER: Cancel On Move | Current: Enabled");
        // A plain left click raises the value by one: 60 becomes 61.
        assertHas(run("click alice 10"), "10 PAPER: /tpa Request Lifetime | Current: 61");
        // Shift-right lowers by 5: the default cooldown of 15 becomes 10.
        assertHas(run("click alice 13 shift-right"), "13 REDSTONE: Request Cooldown | Current: 10");
        // Shift-right on the warmup would take 3 to -2, but it stops at 0.
        assertHas(run("click alice 15 shift-right"), "15 ENDER_PEARL: /tpa Warmup | Current: 0");
        // Two shift-right clicks still leave max-incoming at its floor of 1.
        assertHas(run("click alice 31 shift-right", "click alice 31 shift-right"), "31 CHEST: Max Incoming Requests | Current: 1");
        // tpahere-lifetime is set to its floor of 5 first, so a right click cannot take it lower.
        assertHas(run("alice /elsavia tpa set tpahere-lifetime 5", "click alice 11 right"), "11 PAPER: /tpahere Request Lifetime | Current: 5");
        assertHas(run("click alice 29"), "29 LEVER: Cancel On Move | Current: Disabled");
        String config = read(new File(data, "config.yml"));
        // Menu clicks are written to config.yml, not only shown.
        assertTrue(config.contains("tpa-request-lifetime-seconds: 61") && config.contains("tpahere-request-lifetime-seconds: 5"), config);
        assertHas(run("click alice 33"), "[alice] ElsaViaTPA configuration reloaded.");
        // Clicks and drags on menu slots are cancelled, so no item can be taken or dragged out.
        assertLacks(run("click alice 10", "click alice 5", "drag alice 10"), "(took", "(dragged");
        // Slot 40 closes the menu and leaves alice with the admin help.
        assertHas(run("click alice 40"), "[alice] (closed inventory)", "[alice] ElsaViaTPA Admin");
    }

    @Test
    void nameAndLoreRelabelMenuItems() {
        run("join alice op");
        // {value} in a name is filled with the setting's current value, 15.
        assertHas(run("alice /elsavia tpa name cooldown &cWait {value}s"), "[alice] Menu item name updated.", "13 REDSTONE: Wait 15s | Current: 15");
        assertHas(run("alice /elsavia tpa lore cooldown 2 &7Between requests"), "13 REDSTONE: Wait 15s |  | Between requests");
        // The lore line must be a number from 1 up; "two" is refused.
        assertHas(run("alice /elsavia tpa lore cooldown two hi"), "[alice] Lore line must be a number starting from 1.");
        assertHas(run("alice /elsavia tpa name bell hi"), "[alice] Usage: /elsavia tpa name <item> <text...>");
    }

    @Test
    void helpAndTabCompletionOfElsavia() {
        run("join alice op", "join bob");
        assertHas(run("/elsavia tpa help"), "[console] ElsaViaTPA Admin", "[console] /elsavia tpa sfx <event> [sound|off] [volume] [pitch]");
        assertHas(run("alice /elsavia"), "[alice] Use /elsavia tpa to configure ElsaViaTPA.");
        // bob is not op, so nothing is offered to him after /elsavia.
        assertHas(run("tab alice /elsavia "), "[alice] (tab: tpa)");
        assertHas(run("tab alice /elsavia tpa s"), "[alice] (tab: set, sfx)");
        // The prefix tpa matches four settings, listed in this order.
        assertHas(run("tab alice /elsavia tpa set tpa"), "[alice] (tab: tpa-lifetime, tpahere-lifetime, tpa-warmup, tpahere-warmup)");
        assertHas(run("tab alice /elsavia tpa message reset request-s"), "[alice] (tab: request-sent)");
        assertHas(run("tab bob /elsavia "), "[bob] (tab: )");
    }
}
