// Stand-in for the Bukkit API's JavaPlugin: a plug-in's data folder, commands, config.yml and bundled resources.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();
    private Server server;
    private String name;
    private File dataFolder;
    private ClassLoader loader;
    private boolean enabled;
    private FileConfiguration config;

    /** Called by the stand-in server before it enables the plug-in, with what its plugin.yml declares. */
    public final void init(Server server, String name, File dataFolder, ClassLoader loader, Collection<String> commandNames) {
        this.server = server;
        this.name = name;
        this.dataFolder = dataFolder;
        this.loader = loader;
        for (String command : commandNames) commands.put(command.toLowerCase(Locale.ROOT), new PluginCommand(command));
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable();
        else onDisable();
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    @Override
    public final String getName() {
        return name;
    }

    public final Server getServer() {
        return server;
    }

    public final File getDataFolder() {
        return dataFolder;
    }

    /**
     * A plain Logger named after the plug-in; Bukkit's PluginLogger also prefixes each record with
     * that name.
     */
    public final Logger getLogger() {
        return Logger.getLogger(name);
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        InputStream defaults = getResource("config.yml");
        if (defaults != null) config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(defaults, StandardCharsets.UTF_8)));
    }

    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException error) {
            getLogger().severe("Could not save config.yml: " + error.getMessage());
        }
    }

    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) saveResource("config.yml", false);
    }

    public InputStream getResource(String filename) {
        return loader.getResourceAsStream(filename);
    }

    public void saveResource(String resourcePath, boolean replace) {
        File target = new File(dataFolder, resourcePath);
        // Returns silently when the file exists, before looking for the resource. Bukkit throws
        // for a missing resource first, and logs a warning when the file exists.
        if (target.exists() && !replace) return;
        InputStream in = getResource(resourcePath);
        if (in == null) throw new IllegalArgumentException("The plug-in holds no resource " + resourcePath);
        try {
            target.getParentFile().mkdirs();
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            in.close();
        } catch (IOException error) {
            getLogger().severe("Could not save " + resourcePath + ": " + error.getMessage());
        }
    }
}
