/*
 * Holds one configurable strike-mob definition: entity type, display lines, hit count, scale,
 * messages, behaviour flags, optional per-type attributes, and the command groups and item drops
 * used on each hit and on the final hit. The constructor runs every collection through the private
 * copy helpers, so a new template never shares its lists, maps or item stacks with the caller, and
 * copyWithId relies on that to produce an independent copy. The id is lowercased both on
 * construction and in setId. displayLines() hands out a copy, while the four command and drop
 * getters return the template's own collections, so changes made through them alter this template.
 */
package me.lanbevio.mashstrikedrops;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;

public final class MobTemplate {

    private String id;
    private EntityType entityType;
    private List<String> displayLines;
    private int hits;
    private double scale;
    private String deathMessage;
    private String spawnMessage;
    private boolean knockback;
    private boolean ai;
    private double cooldownSeconds;
    /**
     * Boxed rather than primitive so these options can also hold null; this class stores whatever
     * it is given and never substitutes a default for null.
     */
    private Boolean baby;
    private Boolean glowing;
    private Boolean silent;
    private Boolean invulnerable;
    private Boolean gravity;
    private Boolean customNameVisible;
    /**
     * The per-type attributes are stored as given, may be null, and are not checked against the
     * entity type here.
     */
    private Integer slimeSize;
    private String sheepColor;
    private String villagerProfession;
    /**
     * Each key names a command group; StrikeListener picks one key at random per accepted hit and
     * dispatches every command in that group.
     */
    private final Map<String, List<String>> commands;
    /**
     * Pool of per-hit rewards; each stack is a clone owned by this template, and the listener
     * clones again before giving one out.
     */
    private final List<ItemStack> drops;
    private final List<ItemStack> finalDrops;
    private final Map<String, List<String>> finalCommands;

    public MobTemplate(String id,
                       EntityType entityType,
                       List<String> displayLines,
                       int hits,
                       double scale,
                       String deathMessage,
                       String spawnMessage,
                       boolean knockback,
                       boolean ai,
                       double cooldownSeconds,
                       Boolean baby,
                       Boolean glowing,
                       Boolean silent,
                       Boolean invulnerable,
                       Boolean gravity,
                       Boolean customNameVisible,
                       Integer slimeSize,
                       String sheepColor,
                       String villagerProfession,
                       Map<String, List<String>> commands,
                       List<ItemStack> drops,
                       Map<String, List<String>> finalCommands,
                       List<ItemStack> finalDrops) {
        // Uses the default-locale toLowerCase, as setId does; a null id throws
        // NullPointerException here.
        this.id = id.toLowerCase();
        this.entityType = entityType;
        // Copied so later edits to the caller's list do not reach the template; a null list
        // throws.
        this.displayLines = new ArrayList<>(displayLines);
        this.hits = hits;
        this.scale = scale;
        this.deathMessage = deathMessage;
        this.spawnMessage = spawnMessage;
        this.knockback = knockback;
        this.ai = ai;
        this.cooldownSeconds = cooldownSeconds;
        this.baby = baby;
        this.glowing = glowing;
        this.silent = silent;
        this.invulnerable = invulnerable;
        this.gravity = gravity;
        this.customNameVisible = customNameVisible;
        this.slimeSize = slimeSize;
        this.sheepColor = sheepColor;
        this.villagerProfession = villagerProfession;
        // Each command list gets a new ArrayList, so adding or removing commands in the source map
        // afterwards does not change this template.
        this.commands = copyCommandMap(commands);
        this.drops = copyDrops(drops);
        this.finalCommands = copyCommandMap(finalCommands);
        this.finalDrops = copyDrops(finalDrops);
    }

    public String id() {
        return id;
    }

    public void setId(String id) {
        this.id = id.toLowerCase();
    }

    public EntityType entityType() {
        return entityType;
    }

    public void setEntityType(EntityType entityType) {
        this.entityType = entityType;
    }

    /**
     * Returns a fresh copy, so editing the result has no effect; use setDisplayLines to change the
     * stored lines.
     */
    public List<String> displayLines() {
        return new ArrayList<>(displayLines);
    }

    public void setDisplayLines(List<String> displayLines) {
        this.displayLines = new ArrayList<>(displayLines);
    }

    /**
     * Builds the single line from the current id with the legacy &e colour prefix, so calling
     * setId first and then resetDisplay shows the new id.
     */
    public void resetDisplay() {
        this.displayLines = new ArrayList<>(List.of("&e" + id));
    }

    public int hits() {
        return hits;
    }

    public void setHits(int hits) {
        this.hits = hits;
    }

    public double scale() {
        return scale;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public String deathMessage() {
        return deathMessage;
    }

    public void setDeathMessage(String deathMessage) {
        this.deathMessage = deathMessage;
    }

    public String spawnMessage() {
        return spawnMessage;
    }

    public void setSpawnMessage(String spawnMessage) {
        this.spawnMessage = spawnMessage;
    }

    public boolean knockback() {
        return knockback;
    }

    public void setKnockback(boolean knockback) {
        this.knockback = knockback;
    }

    public boolean ai() {
        return ai;
    }

    public void setAi(boolean ai) {
        this.ai = ai;
    }

    public double cooldownSeconds() {
        return cooldownSeconds;
    }

    public void setCooldownSeconds(double cooldownSeconds) {
        this.cooldownSeconds = cooldownSeconds;
    }

    public Boolean baby() {
        return baby;
    }

    public void setBaby(Boolean baby) {
        this.baby = baby;
    }

    public Boolean glowing() {
        return glowing;
    }

    public void setGlowing(Boolean glowing) {
        this.glowing = glowing;
    }

    public Boolean silent() {
        return silent;
    }

    public void setSilent(Boolean silent) {
        this.silent = silent;
    }

    public Boolean invulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(Boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public Boolean gravity() {
        return gravity;
    }

    public void setGravity(Boolean gravity) {
        this.gravity = gravity;
    }

    public Boolean customNameVisible() {
        return customNameVisible;
    }

    public void setCustomNameVisible(Boolean customNameVisible) {
        this.customNameVisible = customNameVisible;
    }

    public Integer slimeSize() {
        return slimeSize;
    }

    public void setSlimeSize(Integer slimeSize) {
        this.slimeSize = slimeSize;
    }

    public String sheepColor() {
        return sheepColor;
    }

    public void setSheepColor(String sheepColor) {
        this.sheepColor = sheepColor;
    }

    public String villagerProfession() {
        return villagerProfession;
    }

    public void setVillagerProfession(String villagerProfession) {
        this.villagerProfession = villagerProfession;
    }

    /**
     * Returns the live map; edits made through it change this template and any later copyWithId
     * result.
     */
    public Map<String, List<String>> commands() {
        return commands;
    }

    public List<ItemStack> drops() {
        return drops;
    }

    public List<ItemStack> finalDrops() {
        return finalDrops;
    }

    public Map<String, List<String>> finalCommands() {
        return finalCommands;
    }

    /**
     * Lines are joined with newlines; an empty list yields an empty string.
     */
    public String joinedDisplay() {
        return String.join("\n", displayLines);
    }

    /**
     * With no display lines the raw lowercased id is used, e.g. id "zombie" with an empty list
     * yields "zombie".
     */
    public String displayPrimary() {
        if (displayLines.isEmpty()) {
            return id;
        }
        return displayLines.get(0);
    }

    /**
     * Passes the current values through the constructor, which copies collections and clones
     * stacks, so the copy and this template change independently; newId is lowercased there.
     */
    public MobTemplate copyWithId(String newId) {
        return new MobTemplate(
                newId,
                entityType,
                displayLines,
                hits,
                scale,
                deathMessage,
                spawnMessage,
                knockback,
                ai,
                cooldownSeconds,
                baby,
                glowing,
                silent,
                invulnerable,
                gravity,
                customNameVisible,
                slimeSize,
                sheepColor,
                villagerProfession,
                commands,
                drops,
                finalCommands,
                finalDrops
        );
    }

    /**
     * LinkedHashMap keeps the source key order; a null source, or a null list inside it, throws
     * NullPointerException.
     */
    private static Map<String, List<String>> copyCommandMap(Map<String, List<String>> source) {
        Map<String, List<String>> copy = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> entry : source.entrySet()) {
            copy.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        return copy;
    }

    /**
     * Every stack is cloned, so the copy's items can be edited without touching the source; a null
     * element throws.
     */
    private static List<ItemStack> copyDrops(List<ItemStack> source) {
        List<ItemStack> copy = new ArrayList<>();
        for (ItemStack item : source) {
            copy.add(item.clone());
        }
        return copy;
    }
}
