/*
 * Plays short feedback sounds to a player for teleport-request events. Each event method passes a
 * config key with built-in modern and legacy sound names, volume and pitch. play reads the
 * settings under "sounds.<key>" and lets resolve pick the first name that matches a Sound
 * constant. The config is read anew on every play call rather than cached.
 */
package dev.elsavia.tpa;

import java.util.Locale;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

final class TpaSounds {
    private final ElsaViaTpaPlugin plugin;

    TpaSounds(ElsaViaTpaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Master switch: a missing "sounds.enabled" key counts as true.
     */
    boolean enabled() {
        return plugin.getConfig().getBoolean("sounds.enabled", true);
    }

    void requestSent(Player player) {
        play(player, "request-sent", "BLOCK_NOTE_BLOCK_PLING", "NOTE_PLING", 0.7F, 1.25F);
    }

    void requestReceived(Player player) {
        play(player, "request-received", "BLOCK_NOTE_BLOCK_BELL", "NOTE_PLING", 0.8F, 1.1F);
    }

    void cooldown(Player player) {
        play(player, "cooldown", "ENTITY_VILLAGER_NO", "VILLAGER_NO", 0.8F, 1.0F);
    }

    void accepted(Player player) {
        play(player, "accepted", "ENTITY_EXPERIENCE_ORB_PICKUP", "ORB_PICKUP", 0.7F, 1.2F);
    }

    void denied(Player player) {
        play(player, "denied", "BLOCK_NOTE_BLOCK_BASS", "NOTE_BASS", 0.7F, 0.8F);
    }

    void movementCancelled(Player player) {
        play(player, "movement-cancelled", "ENTITY_VILLAGER_NO", "VILLAGER_NO", 0.8F, 1.0F);
    }

    void expired(Player player) {
        play(player, "expired", "BLOCK_NOTE_BLOCK_BASS", "NOTE_BASS", 0.55F, 0.7F);
    }

    void cancelled(Player player) {
        play(player, "cancelled", "BLOCK_NOTE_BLOCK_BASS", "NOTE_BASS", 0.55F, 0.8F);
    }

    void teleported(Player player) {
        play(player, "teleport-success", "ENTITY_ENDERMAN_TELEPORT", "ENDERMAN_TELEPORT", 0.8F, 1.1F);
    }

    /**
     * The default arguments are used only where the matching config entry is absent.
     */
    private void play(Player player, String key, String modernDefault, String legacyDefault, float defaultVolume, float defaultPitch) {
        // A null or offline player and the master switch end the call before any per-event setting
        // is read.
        if (player == null || !player.isOnline() || !enabled()) {
            return;
        }
        if (!plugin.getConfig().getBoolean("sounds." + key + ".enabled", true)) {
            return;
        }
        String configured = plugin.getConfig().getString("sounds." + key + ".sound", modernDefault);
        String fallback = plugin.getConfig().getString("sounds." + key + ".legacy-sound", legacyDefault);
        // Names are tried in order: configured sound, configured legacy sound, built-in modern
        // default, built-in legacy default. For example, " entity_villager_no " resolves to
        // ENTITY_VILLAGER_NO.
        Sound sound = resolve(configured, fallback, modernDefault, legacyDefault);
        // No candidate matched a Sound constant, so nothing is played.
        if (sound == null) {
            return;
        }
        // Config values are doubles and are narrowed to the floats that playSound takes.
        float volume = (float) plugin.getConfig().getDouble("sounds." + key + ".volume", defaultVolume);
        float pitch = (float) plugin.getConfig().getDouble("sounds." + key + ".pitch", defaultPitch);
        try {
            player.playSound(player.getLocation(), sound, volume, pitch);
        } catch (Throwable ignored) {
            // Failures while playing a sound are ignored.
        }
    }

    private static Sound resolve(String... names) {
        for (String name : names) {
            // Null or blank entries, such as a config value of "", are skipped rather than passed
            // to valueOf.
            if (name == null || name.trim().isEmpty()) {
                continue;
            }
            try {
                // Locale.ROOT makes the uppercasing the same whatever the server's default locale.
                return Sound.valueOf(name.trim().toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ignored) {
                // Try the next configured or fallback name.
            }
        }
        return null;
    }
}
