// Stand-in for the Bukkit API's Sound: the modern sound names the plug-in plays.
package org.bukkit;

public enum Sound {
    BLOCK_NOTE_BLOCK_PLING, BLOCK_NOTE_BLOCK_BELL, BLOCK_NOTE_BLOCK_BASS,
    ENTITY_VILLAGER_NO, ENTITY_EXPERIENCE_ORB_PICKUP, ENTITY_ENDERMAN_TELEPORT
}
