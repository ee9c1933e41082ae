// Stand-in for the Paper API (not the real thing): YAML through the real SnakeYAML. An ItemStack in a
// list is written as a map with its material, amount and display name.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {

    /**
     * A missing file gives an empty configuration; a malformed one is reported and gives an empty one.
     */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.loadFromString(Files.readString(file.toPath()));
        } catch (IOException ignored) {
        } catch (InvalidConfigurationException exception) {
            System.out.println("Cannot load " + file + ": " + exception.getMessage());
        }
        return config;
    }

    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(options).dump(toPlain(this));
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object root;
        try {
            root = new Yaml().load(contents);
        } catch (YAMLException exception) {
            throw new InvalidConfigurationException(exception.getMessage());
        }
        if (root != null && !(root instanceof Map)) {
            throw new InvalidConfigurationException("The top level is not a map");
        }
        values.clear();
        if (root instanceof Map<?, ?> map) {
            map.forEach((key, value) -> set(String.valueOf(key), fromPlain(value)));
        }
    }

    private static Object toPlain(Object value) {
        if (value instanceof ConfigurationSection section) {
            Map<String, Object> map = new LinkedHashMap<>();
            section.getValues(false).forEach((key, inner) -> map.put(key, toPlain(inner)));
            return map;
        }
        if (value instanceof List<?> list) {
            // A new list each time: SnakeYAML writes an anchor for an object it meets twice.
            return new ArrayList<>(list.stream().map(YamlConfiguration::toPlain).toList());
        }
        return value instanceof ItemStack item ? item.serialize() : value;
    }

    private static Object fromPlain(Object value) {
        if (value instanceof List<?> list) {
            return list.stream().map(element -> element instanceof Map<?, ?> map && map.containsKey("material")
                    ? ItemStack.deserialize(map) : fromPlain(element)).toList();
        }
        if (value instanceof Map<?, ?> map) {
            ConfigurationSection section = new ConfigurationSection();
            map.forEach((key, inner) -> section.set(String.valueOf(key), fromPlain(inner)));
            return section;
        }
        return value;
    }
}
