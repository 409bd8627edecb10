/*
 * Plugin entry point that wires the teleport-request commands and listeners to a single
 * TpaService. On enable it writes the default config and builds the service, which is shared by
 * both command handlers. It binds six player commands to one TpaCommand and /elsavia to
 * TpaAdminCommand, then registers the service and the admin command as event listeners. If any
 * command is missing from plugin.yml, it logs the problem and disables itself before listeners are
 * registered.
 */
package dev.elsavia.tpa;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class ElsaViaTpaPlugin extends JavaPlugin {
    private TpaService service;

    @Override
    public void onEnable() {
        // Runs first so that a config.yml exists on disk before the service and handlers are
        // built.
        saveDefaultConfig();
        this.service = new TpaService(this);

        TpaCommand tpaCommand = new TpaCommand(service);
        String[] commandNames = {"tpa", "tpahere", "tpaccept", "tpdeny", "tpacancel", "tpatoggle"};
        for (String commandName : commandNames) {
            PluginCommand command = getCommand(commandName);
            if (command == null) {
                getLogger().severe("Missing command in plugin.yml: " + commandName);
                getServer().getPluginManager().disablePlugin(this);
                // Commands bound earlier in the loop keep their executors; only the rest of the
                // setup is skipped.
                return;
            }
            command.setExecutor(tpaCommand);
            command.setTabCompleter(tpaCommand);
        }

        TpaAdminCommand adminCommand = new TpaAdminCommand(this, service);
        PluginCommand elsavia = getCommand("elsavia");
        if (elsavia == null) {
            getLogger().severe("Missing /elsavia in plugin.yml.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        elsavia.setExecutor(adminCommand);
        elsavia.setTabCompleter(adminCommand);

        getServer().getPluginManager().registerEvents(service, this);
        getServer().getPluginManager().registerEvents(adminCommand, this);

        getLogger().info("ElsaViaTPA enabled. Legacy-safe Bukkit API mode active.");
    }

    @Override
    public void onDisable() {
        // service stays null if onEnable stopped before it was built.
        if (service != null) service.shutdown();
    }

    /**
     * Writes the in-memory config, then copies it over config.user-backup.yml, replacing any
     * earlier copy; a copy failure is only logged.
     */
    void saveConfigSnapshot() {
        saveConfig();
        File current = new File(getDataFolder(), "config.yml");
        File backup = new File(getDataFolder(), "config.user-backup.yml");
        // No backup is attempted when the config file is absent.
        if (!current.isFile()) return;
        try {
            Files.copy(current.toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException exception) {
            getLogger().warning("Could not update config.user-backup.yml: " + exception.getMessage());
        }
    }
}
