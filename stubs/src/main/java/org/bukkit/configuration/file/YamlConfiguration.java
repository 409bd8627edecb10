// Stand-in for the Bukkit API's YamlConfiguration: reads and writes the sections as YAML through snakeyaml.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.logging.Logger;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    public YamlConfigurationOptions options() {
        return options;
    }

    public static YamlConfiguration loadConfiguration(File file) {
        try {
            return loadConfiguration(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
        } catch (FileNotFoundException missing) {
            return new YamlConfiguration();
        }
    }

    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            Object loaded = new Yaml().load(reader);
            if (loaded instanceof Map) config.values.putAll((Map<String, Object>) loaded);
        } catch (YAMLException error) {
            Logger.getLogger("YamlConfiguration").warning("Cannot load configuration: " + error.getMessage());
        } finally {
            try { reader.close(); } catch (IOException ignored) { }
        }
        return config;
    }

    @Override
    public String saveToString() {
        // Writes missing defaults into this configuration's own values before dumping. Bukkit
        // leaves its values unchanged and only merges the defaults into the output.
        if (options.copyDefaults && defaults != null) {
            for (String key : defaults.getKeys(true)) {
                Object value = defaults.get(key);
                if (!(value instanceof Map) && get(key, null) == null) set(key, value);
            }
        }
        DumperOptions dumper = new DumperOptions();
        dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return values.isEmpty() ? "" : new Yaml(dumper).dump(values);
    }
}
