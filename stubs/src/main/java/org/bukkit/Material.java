// Stand-in for the Bukkit API's Material: the item types the settings menu shows.
package org.bukkit;

import java.util.Locale;

public enum Material {
    PAPER, REDSTONE, ENDER_PEARL, LEVER, CHEST, BOOK, STONE;

    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.trim().toUpperCase(Locale.ROOT).replace(' ', '_'));
        } catch (IllegalArgumentException unknown) {
            return null;
        }
    }
}
