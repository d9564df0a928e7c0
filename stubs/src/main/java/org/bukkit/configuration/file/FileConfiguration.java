// Stand-in for the game server's API.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

// The plugin's config.yml in its data folder, over the defaults from the config.yml in its jar.
public class FileConfiguration {
    final File file;
    final Map<String, Object> defaults = new LinkedHashMap<>();
    final Map<String, Object> values = new LinkedHashMap<>();
    boolean copyDefaults;

    public FileConfiguration(File file, URL defaultsResource) {
        this.file = file;
        try (InputStream in = defaultsResource.openStream()) {
            defaults.putAll(new Yaml().<Map<String, Object>>load(in));
            if (file.exists()) {
                Map<String, Object> saved = new Yaml().load(Files.readString(file.toPath()));
                values.putAll(saved == null ? Map.of() : saved);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    Object get(String path) {
        // Looks keys up flat; the real configuration also walks dotted paths into nested sections.
        return values.containsKey(path) ? values.get(path) : defaults.get(path);
    }

    public int getInt(String path) {
        return get(path) instanceof Number number ? number.intValue() : 0;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public FileConfiguration options() {
        return this;
    }

    public void copyDefaults(boolean copyDefaults) {
        this.copyDefaults = copyDefaults;
    }

    // Writes the values, and the defaults they lack when copyDefaults is set.
    public void save() throws IOException {
        Map<String, Object> all = new LinkedHashMap<>(copyDefaults ? defaults : Map.of());
        all.putAll(values);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), new Yaml().dumpAsMap(all));
    }
}
