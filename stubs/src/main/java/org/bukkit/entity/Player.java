// Stand-in for the Bukkit API's Player.
package org.bukkit.entity;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;

public interface Player extends HumanEntity, OfflinePlayer {
    void playSound(Location location, Sound sound, float volume, float pitch);

    Spigot spigot();

    class Spigot {
        public void sendMessage(BaseComponent component) {
            // Throws here, unlike Spigot, which sends the component to the player.
            throw new UnsupportedOperationException();
        }
    }
}
