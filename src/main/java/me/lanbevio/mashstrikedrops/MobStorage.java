/*
 * Loads, saves and edits mob templates, one YAML file per template in the plugin's Mobs folder,
 * with an in-memory map keyed by id. readTemplate and writeTemplate define the YAML layout. They
 * serve both the files and the snapshots that ActiveMobManager stores on entities through
 * serializeTemplate and deserializeTemplate. Optional settings are tri-state: writing null removes
 * the key, and reading an absent key gives null, so the entity keeps its own value. save updates
 * the map and rewrites the whole file.
 */
package me.lanbevio.mashstrikedrops;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;

public final class MobStorage {
    private final MashStrikeDropsPlugin plugin;
    private final File mobsFolder;
    /**
     * Insertion-ordered, so all() lists templates in file-listing or creation order.
     */
    private final Map<String, MobTemplate> templates = new LinkedHashMap<>();

    public MobStorage(MashStrikeDropsPlugin plugin) {
        this.plugin = plugin;
        // The folder is created on construction if absent, so reload can list it.
        this.mobsFolder = new File(plugin.getDataFolder(), "Mobs");
        if (!mobsFolder.exists()) {
            mobsFolder.mkdirs();
        }
    }

    /**
     * Clears the map first, so templates whose files were deleted disappear. listFiles gives null
     * when the folder cannot be read, and the map then stays empty.
     */
    public void reload() {
        templates.clear();
        File[] files = mobsFolder.listFiles((dir, name) -> name.endsWith(".yml"));
        if (files == null) {
            return;
        }
        for (File file : files) {
            YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
            // The id comes from the file name, e.g. "Boss.yml" becomes "boss".
            String id = file.getName().replace(".yml", "").toLowerCase(Locale.ROOT);
            MobTemplate template = readTemplate(id, config);
            // readTemplate returns null only for an unknown entity-type, which is why the warning
            // names that.
            if (template == null) {
                plugin.getLogger().warning("Skipping invalid entity type in " + file.getName());
                continue;
            }
            templates.put(id, template);
        }
    }

    public Collection<MobTemplate> all() {
        return Collections.unmodifiableCollection(templates.values());
    }

    /**
     * Lowercases the id before the lookup.
     */
    public MobTemplate get(String id) {
        return templates.get(id.toLowerCase(Locale.ROOT));
    }

    public boolean exists(String id) {
        return templates.containsKey(id.toLowerCase(Locale.ROOT));
    }

    /**
     * Replaces the map entry and writes the file from scratch. A failed write is logged, and the
     * in-memory entry has still changed.
     */
    public void save(MobTemplate template) {
        templates.put(template.id(), template);
        File file = fileFor(template.id());
        YamlConfiguration config = new YamlConfiguration();
        writeTemplate(config, template);
        try {
            config.save(file);
        } catch (IOException exception) {
            plugin.getLogger().log(Level.SEVERE, "Could not save mob file for " + template.id(), exception);
        }
    }

    /**
     * Returns true when no file remains, because either none existed or it was deleted. The map
     * entry is removed even if the deletion fails.
     */
    public boolean delete(String id) {
        String normalized = id.toLowerCase(Locale.ROOT);
        templates.remove(normalized);
        File file = fileFor(normalized);
        return !file.exists() || file.delete();
    }

    /**
     * Returns false without changes when the old id is unknown, the new id is already in memory,
     * or a file for the new id exists. Both ids are compared in lowercase.
     */
    public boolean rename(String oldId, String newId) {
        String oldKey = oldId.toLowerCase(Locale.ROOT);
        String newKey = newId.toLowerCase(Locale.ROOT);
        if (!templates.containsKey(oldKey) || templates.containsKey(newKey)) {
            return false;
        }
        File oldFile = fileFor(oldKey);
        File newFile = fileFor(newKey);
        if (newFile.exists()) {
            return false;
        }
        MobTemplate template = templates.remove(oldKey);
        template.setId(newKey);
        // A template held in memory with no file on disk counts as renamed.
        boolean renamed = !oldFile.exists() || oldFile.renameTo(newFile);
        // If the file rename fails, the id and map entry are put back, so the template stays under
        // its old name.
        if (!renamed) {
            template.setId(oldKey);
            templates.put(oldKey, template);
            return false;
        }
        templates.put(newKey, template);
        // Rewrites the moved file so that its contents match the renamed template.
        save(template);
        return true;
    }

    /**
     * Defaults are a zombie with 10 hits, scale 1.0, no messages, knockback and AI on, no
     * cooldown, every optional setting unset, and empty command and drop collections. The file is
     * written at once.
     */
    public MobTemplate create(String id, List<String> displayLines) {
        MobTemplate template = new MobTemplate(
                id,
                EntityType.ZOMBIE,
                displayLines,
                10,
                1.0,
                null,
                null,
                true,
                true,
                0.0,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                new LinkedHashMap<>(),
                new ArrayList<>(),
                new LinkedHashMap<>(),
                new ArrayList<>()
        );
        save(template);
        return template;
    }

    /**
     * Tri-state read: null when the path is absent, so absence stays distinct from false.
     */
    private Boolean readBool(FileConfiguration config, String path) {
        return config.contains(path) ? config.getBoolean(path) : null;
    }

    /**
     * Produces the same YAML as a template file, as one string to store in entity data.
     */
    public String serializeTemplate(MobTemplate template) {
        YamlConfiguration config = new YamlConfiguration();
        writeTemplate(config, template);
        return config.saveToString();
    }

    /**
     * Returns null when the string is not valid YAML (logged as a warning) or when its entity-type
     * is unknown.
     */
    public MobTemplate deserializeTemplate(String id, String raw) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.loadFromString(raw);
        } catch (InvalidConfigurationException exception) {
            plugin.getLogger().log(Level.WARNING, "Could not read stored mob snapshot for " + id, exception);
            return null;
        }
        return readTemplate(id, config);
    }

    private MobTemplate readTemplate(String id, FileConfiguration config) {
        // A missing entity-type defaults to ZOMBIE, and names match case-insensitively.
        String typeName = config.getString("entity-type", "ZOMBIE").toUpperCase(Locale.ROOT);
        EntityType entityType;
        try {
            entityType = EntityType.valueOf(typeName);
        } catch (IllegalArgumentException exception) {
            return null;
        }
        List<String> display = config.getStringList("display-name");
        if (display.isEmpty()) {
            // The fallback display line is "&e" followed by the id.
            display = List.of("&e" + id);
        }
        // Clamped to at least 1, so hits of 0 or -5 load as 1. Scale is floored at 0.1 and
        // cooldown at 0.
        int hits = Math.max(1, config.getInt("hits", 10));
        double scale = Math.max(0.1, config.getDouble("scale", 1.0));
        String deathMessage = config.getString("death-message");
        String spawnMessage = config.getString("spawn-message");
        boolean knockback = config.getBoolean("knockback", true);
        boolean ai = config.getBoolean("ai", true);
        double cooldownSeconds = Math.max(0.0, config.getDouble("cooldown", 0.0));
        // Reads nbt.baby first, then a top-level baby key; the first one present wins.
        Boolean baby = readOptionalBoolean(config, "nbt.baby", "baby");
        Boolean glowing = readBool(config, "nbt.glowing");
        Boolean silent = readBool(config, "nbt.silent");
        Boolean invulnerable = readBool(config, "nbt.invulnerable");
        Boolean gravity = readBool(config, "nbt.gravity");
        // Accepts two spellings, but writeTemplate writes only the hyphenated one, so a save
        // converts the file.
        Boolean customNameVisible = readOptionalBoolean(config, "nbt.custom-name-visible", "nbt.customnamevisible");
        // Boxed only when present, so a slime keeps its own size otherwise.
        Integer slimeSize = config.contains("nbt.slime-size") ? config.getInt("nbt.slime-size") : null;
        String sheepColor = config.getString("nbt.sheep-color");
        String villagerProfession = config.getString("nbt.villager-profession");
        Map<String, List<String>> commands = readCommands(config.getConfigurationSection("commands"));
        Map<String, List<String>> finalCommands = readCommands(config.getConfigurationSection("final-commands"));
        List<ItemStack> drops = readDrops(config, "drops");
        List<ItemStack> finalDrops = readDrops(config, "final-drops");
        return new MobTemplate(id, entityType, display, hits, scale, deathMessage, spawnMessage, knockback, ai, cooldownSeconds,
                baby, glowing, silent, invulnerable, gravity, customNameVisible, slimeSize, sheepColor, villagerProfession,
                commands, drops, finalCommands, finalDrops);
    }

    /**
     * Writes every field. Null values remove their keys, so unset optional settings do not appear
     * in the output.
     */
    private void writeTemplate(FileConfiguration config, MobTemplate template) {
        config.set("entity-type", template.entityType().name());
        config.set("display-name", template.displayLines());
        config.set("hits", template.hits());
        config.set("scale", template.scale());
        config.set("death-message", template.deathMessage());
        config.set("spawn-message", template.spawnMessage());
        config.set("knockback", template.knockback());
        config.set("ai", template.ai());
        config.set("cooldown", template.cooldownSeconds());
        config.set("nbt.baby", template.baby());
        config.set("nbt.glowing", template.glowing());
        config.set("nbt.silent", template.silent());
        config.set("nbt.invulnerable", template.invulnerable());
        config.set("nbt.gravity", template.gravity());
        config.set("nbt.custom-name-visible", template.customNameVisible());
        config.set("nbt.slime-size", template.slimeSize());
        config.set("nbt.sheep-color", template.sheepColor());
        config.set("nbt.villager-profession", template.villagerProfession());
        // Commands are written as a section of lists, and drops use ItemStack's config
        // serialization, which readDrops reads back.
        config.set("commands", template.commands());
        config.set("drops", template.drops());
        config.set("final-commands", template.finalCommands());
        config.set("final-drops", template.finalDrops());
    }

    /**
     * Checks the paths in order and returns the value of the first one present, or null if none
     * exist.
     */
    private Boolean readOptionalBoolean(FileConfiguration config, String... paths) {
        for (String path : paths) {
            if (config.contains(path)) {
                return config.getBoolean(path);
            }
        }
        return null;
    }

    /**
     * Maps each direct key to its list of commands. A single string becomes a one-element list, a
     * blank string an empty list, and a missing section an empty map.
     */
    private Map<String, List<String>> readCommands(ConfigurationSection section) {
        Map<String, List<String>> commands = new LinkedHashMap<>();
        if (section == null) {
            return commands;
        }
        for (String key : section.getKeys(false)) {
            if (section.isList(key)) {
                commands.put(key, section.getStringList(key));
            } else {
                String single = section.getString(key, "");
                commands.put(key, single.isBlank() ? new ArrayList<>() : List.of(single));
            }
        }
        return commands;
    }

    /**
     * Keeps only entries that deserialized to ItemStack and drops anything else. A missing path
     * gives an empty list.
     */
    private List<ItemStack> readDrops(FileConfiguration config, String path) {
        List<ItemStack> drops = new ArrayList<>();
        List<?> rawDrops = config.getList(path);
        if (rawDrops != null) {
            for (Object value : rawDrops) {
                if (value instanceof ItemStack item) {
                    drops.add(item);
                }
            }
        }
        return drops;
    }

    /**
     * Returns null when the source is missing or the new id already exists; otherwise it saves the
     * copy under the new id.
     */
    public MobTemplate cloneTemplate(String sourceId, String newId) {
        MobTemplate source = get(sourceId);
        if (source == null || exists(newId)) {
            return null;
        }
        MobTemplate copy = source.copyWithId(newId);
        save(copy);
        return copy;
    }

    /**
     * The file name is always the lowercase id plus ".yml".
     */
    private File fileFor(String id) {
        return new File(mobsFolder, id.toLowerCase(Locale.ROOT) + ".yml");
    }
}
