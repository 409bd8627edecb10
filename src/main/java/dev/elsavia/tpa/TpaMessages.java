/*
 * Keeps chat message templates in messages.yml in the data folder, using the copy bundled in the
 * plugin jar as defaults. load copies the bundled file out if absent, reads both, merges missing
 * default keys into the user file and rewrites it. text and raw look up a key, falling back to the
 * bundled value and then to the key itself. set and reset accept only keys known to the defaults,
 * then save and copy the file to a backup.
 */
package dev.elsavia.tpa;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.configuration.file.YamlConfiguration;

final class TpaMessages {
    private final ElsaViaTpaPlugin plugin;
    private final File file;
    private final File backupFile;
    private YamlConfiguration config;
    private YamlConfiguration defaults;

    TpaMessages(ElsaViaTpaPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "messages.yml");
        this.backupFile = new File(plugin.getDataFolder(), "messages.user-backup.yml");
        load();
    }

    synchronized void load() {
        if (!file.exists()) {
            plugin.saveResource("messages.yml", false);
        }
        this.config = YamlConfiguration.loadConfiguration(file);
        this.defaults = loadDefaults();
        config.setDefaults(defaults);
        // With copyDefaults on, the save below writes any bundled key the user file lacks, so
        // newly added messages appear in it.
        config.options().copyDefaults(true);
        save(false);
    }

    synchronized String text(String key, String... replacements) {
        String value = config.getString(key);
        if (value == null) value = defaults.getString(key, key);
        if (replacements != null) {
            // Arguments are name/value pairs; a trailing unpaired name is skipped, so ("player",
            // "Ann") turns "{player} asks to teleport" into "Ann asks to teleport".
            for (int i = 0; i + 1 < replacements.length; i += 2) {
                String name = replacements[i];
                String replacement = replacements[i + 1] == null ? "" : replacements[i + 1];
                value = value.replace("{" + name + "}", replacement);
            }
        }
        return ChatColor.translateAlternateColorCodes('&', value);
    }

    synchronized String raw(String key) {
        String value = config.getString(key);
        return value == null ? defaults.getString(key, key) : value;
    }

    synchronized boolean set(String key, String value) {
        // Unknown keys are rejected without saving, so edits cannot add entries absent from the
        // bundled file.
        if (!defaults.contains(key)) return false;
        config.set(key, value);
        save(true);
        return true;
    }

    synchronized boolean reset(String key) {
        if (!defaults.contains(key)) return false;
        config.set(key, defaults.get(key));
        save(true);
        return true;
    }

    synchronized List<String> keys() {
        // getKeys(true) lists nested section paths as well as leaf keys.
        List<String> keys = new ArrayList<>(defaults.getKeys(true));
        Collections.sort(keys);
        return keys;
    }

    private YamlConfiguration loadDefaults() {
        InputStream stream = plugin.getResource("messages.yml");
        // Without a bundled resource the defaults are empty, so set and reset reject every key.
        if (stream == null) return new YamlConfiguration();
        try {
            return YamlConfiguration.loadConfiguration(new InputStreamReader(stream, StandardCharsets.UTF_8));
        } finally {
            try { stream.close(); } catch (IOException ignored) { }
        }
    }

    private void save(boolean backup) {
        try {
            config.save(file);
            // Only edits made through set or reset refresh the backup; load does not.
            if (backup) Files.copy(file.toPath(), backupFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException error) {
            plugin.getLogger().warning("Could not save messages.yml: " + error.getMessage());
        }
    }
}
