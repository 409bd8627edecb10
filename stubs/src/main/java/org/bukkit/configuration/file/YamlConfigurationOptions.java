// Stand-in for the Bukkit API's YamlConfigurationOptions: whether defaults are written out on save.
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {
    boolean copyDefaults;

    public YamlConfigurationOptions copyDefaults(boolean value) {
        copyDefaults = value;
        return this;
    }
}
