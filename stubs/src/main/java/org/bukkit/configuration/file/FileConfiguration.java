// Stand-in for the Bukkit API's FileConfiguration: nested sections addressed by dotted paths, with defaults, saved to a file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.Configuration;

public abstract class FileConfiguration implements Configuration {
    final Map<String, Object> values = new LinkedHashMap<String, Object>();
    Configuration defaults;

    public void setDefaults(Configuration defaults) {
        this.defaults = defaults;
    }

    @Override
    public Object get(String path) {
        Object value = get(path, null);
        return value == null && defaults != null ? defaults.get(path) : value;
    }

    public Object get(String path, Object def) {
        Object current = values;
        for (String part : path.split("\\.")) {
            if (!(current instanceof Map)) return def;
            current = ((Map<?, ?>) current).get(part);
        }
        // A section comes back as a raw Map here, where Bukkit gives a ConfigurationSection.
        return current == null ? def : current;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : String.valueOf(value);
    }

    public String getString(String path, String def) {
        Object value = get(path, def);
        return value == null ? null : String.valueOf(value);
    }

    public boolean getBoolean(String path, boolean def) {
        Object value = get(path, def);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    public int getInt(String path, int def) {
        Object value = get(path, def);
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    public long getLong(String path, long def) {
        Object value = get(path, def);
        return value instanceof Number ? ((Number) value).longValue() : def;
    }

    public double getDouble(String path, double def) {
        Object value = get(path, def);
        return value instanceof Number ? ((Number) value).doubleValue() : def;
    }

    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<String>();
        Object value = get(path);
        if (value instanceof List) {
            // Every item is turned into text here; Bukkit keeps only strings and primitive
            // wrappers.
            for (Object item : (List<?>) value) result.add(String.valueOf(item));
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] parts = path.split("\\.");
        Map<String, Object> section = values;
        for (int i = 0; i < parts.length - 1; i++) {
            Object child = section.get(parts[i]);
            if (!(child instanceof Map)) {
                child = new LinkedHashMap<String, Object>();
                section.put(parts[i], child);
            }
            section = (Map<String, Object>) child;
        }
        if (value == null) section.remove(parts[parts.length - 1]);
        else section.put(parts[parts.length - 1], value);
    }

    /**
     * Never adds keys from the defaults here; Bukkit adds them when copyDefaults is on.
     */
    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<String>();
        collect(values, "", deep, keys);
        return keys;
    }

    private static void collect(Map<?, ?> section, String prefix, boolean deep, Set<String> keys) {
        for (Map.Entry<?, ?> entry : section.entrySet()) {
            String key = prefix + entry.getKey();
            keys.add(key);
            if (deep && entry.getValue() instanceof Map) collect((Map<?, ?>) entry.getValue(), key + ".", true, keys);
        }
    }

    public void save(File file) throws IOException {
        file.getAbsoluteFile().getParentFile().mkdirs();
        Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
        try {
            writer.write(saveToString());
        } finally {
            writer.close();
        }
    }

    public abstract String saveToString();
}
