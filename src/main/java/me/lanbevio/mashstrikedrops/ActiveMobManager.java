/*
 * Spawns tagged mobs, keeps them indexed in memory, and recovers them from entity data after a
 * restart or reload. Each spawn writes the mob id, active id, remaining hits and a YAML snapshot
 * of the template into the entity's persistent data. It then applies the template's looks and
 * protections and records the mob in two maps, keyed by entity UUID and by active id. remove,
 * clearAll and removeByTemplate drop mobs from both maps, while clearCacheOnly empties them but
 * leaves the entities in place for restoreExisting to rediscover. updateRemainingHits keeps the
 * stored count current, so a rescan resumes where the mob stood.
 */
package me.lanbevio.mashstrikedrops;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.DyeColor;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Ageable;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Sheep;
import org.bukkit.entity.Slime;
import org.bukkit.entity.Villager;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public final class ActiveMobManager {
    private final MashStrikeDropsPlugin plugin;
    private final NamespacedKey mobIdKey;
    private final NamespacedKey activeIdKey;
    private final NamespacedKey hitsKey;
    private final NamespacedKey snapshotKey;
    /**
     * Insertion-ordered, so all() and the bulk removals walk mobs in spawn or restore order.
     */
    private final Map<UUID, ActiveMob> activeByEntity = new LinkedHashMap<>();
    private final Map<String, ActiveMob> activeById = new LinkedHashMap<>();

    public ActiveMobManager(MashStrikeDropsPlugin plugin) {
        this.plugin = plugin;
        this.mobIdKey = new NamespacedKey(plugin, "mob-id");
        this.activeIdKey = new NamespacedKey(plugin, "active-id");
        this.hitsKey = new NamespacedKey(plugin, "remaining-hits");
        this.snapshotKey = new NamespacedKey(plugin, "template-snapshot");
    }

    /**
     * Spawns at the player's position. When the template's type is not a living entity, the entity
     * is removed again and null is returned.
     */
    public ActiveMob spawn(Player player, MobTemplate template) {
        Entity entity = player.getWorld().spawnEntity(player.getLocation(), template.entityType());
        if (!(entity instanceof LivingEntity living)) {
            entity.remove();
            return null;
        }

        // The first eight characters of a random UUID string, e.g. "3f2a9c1b", lowercased so that
        // get(String) matches after its own lowercasing.
        String activeId = UUID.randomUUID().toString().substring(0, 8).toLowerCase(Locale.ROOT);
        // The mob and its stored snapshot use this copy rather than the stored template object.
        MobTemplate snapshot = template.copyWithId(template.id());
        // Persists enough data for restoreExisting to rebuild this mob after a restart.
        markEntity(living, activeId, snapshot, snapshot.hits());
        applyTemplate(living, snapshot, snapshot.hits());
        playSound(plugin.getConfig().getString("sounds.spawn"), living.getLocation());

        ActiveMob activeMob = new ActiveMob(activeId, snapshot, living);
        activeByEntity.put(living.getUniqueId(), activeMob);
        activeById.put(activeId, activeMob);
        return activeMob;
    }

    /**
     * Same steps as the player overload, but at any location, which must carry a world.
     */
    public ActiveMob spawn(Location location, MobTemplate template) {
        Entity entity = location.getWorld().spawnEntity(location, template.entityType());
        if (!(entity instanceof LivingEntity living)) {
            entity.remove();
            return null;
        }

        String activeId = UUID.randomUUID().toString().substring(0, 8).toLowerCase(Locale.ROOT);
        MobTemplate snapshot = template.copyWithId(template.id());
        markEntity(living, activeId, snapshot, snapshot.hits());
        applyTemplate(living, snapshot, snapshot.hits());
        playSound(plugin.getConfig().getString("sounds.spawn"), living.getLocation());

        ActiveMob activeMob = new ActiveMob(activeId, snapshot, living);
        activeByEntity.put(living.getUniqueId(), activeMob);
        activeById.put(activeId, activeMob);
        return activeMob;
    }

    /**
     * Sets the display name, AI and every optional setting the template defines. A null optional
     * field leaves the entity's own value untouched.
     */
    public void applyTemplate(LivingEntity living, MobTemplate template, int remainingHits) {
        living.customName(Legacy.component(template.joinedDisplay()));
        // The name is shown by default. The customNameVisible check below can turn it off again,
        // so this line must stay before it.
        living.setCustomNameVisible(true);
        living.setAI(template.ai());

        if (template.baby() != null && living instanceof Ageable ageable) {
            if (template.baby()) {
                ageable.setBaby();
            } else {
                ageable.setAdult();
            }
        }
        if (template.glowing() != null) {
            living.setGlowing(template.glowing());
        }
        if (template.silent() != null) {
            living.setSilent(template.silent());
        }
        if (template.invulnerable() != null) {
            living.setInvulnerable(template.invulnerable());
        }
        if (template.gravity() != null) {
            living.setGravity(template.gravity());
        }
        if (template.customNameVisible() != null) {
            living.setCustomNameVisible(template.customNameVisible());
        }
        if (template.slimeSize() != null && living instanceof Slime slime) {
            slime.setSize(template.slimeSize());
        }
        // A colour name that is not a DyeColor constant is skipped silently, and the sheep keeps
        // its colour.
        if (template.sheepColor() != null && living instanceof Sheep sheep) {
            try {
                sheep.setColor(DyeColor.valueOf(template.sheepColor().toUpperCase(Locale.ROOT)));
            } catch (IllegalArgumentException ignored) {
            }
        }
        // Likewise, an unknown profession name leaves the villager's profession unchanged.
        if (template.villagerProfession() != null && living instanceof Villager villager) {
            try {
                villager.setProfession(Villager.Profession.valueOf(template.villagerProfession().toUpperCase(Locale.ROOT)));
            } catch (IllegalArgumentException ignored) {
            }
        }

        // Max and current health are both set to 2048 whatever the template holds; the template
        // has no health setting.
        AttributeInstance health = living.getAttribute(Attribute.GENERIC_MAX_HEALTH);
        if (health != null) {
            health.setBaseValue(2048.0);
            living.setHealth(2048.0);
        }
        // Takes the scale from the template; a template read from YAML has it clamped to at least
        // 0.1.
        AttributeInstance scale = living.getAttribute(Attribute.GENERIC_SCALE);
        if (scale != null) {
            scale.setBaseValue(template.scale());
        }

        // The effect has infinite duration (-1) and amplifier 4 (Resistance V), and it is ambient,
        // with no particles and no icon.
        living.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, -1, 4, true, false, false));
    }

    /**
     * Looks the mob up by entity UUID and returns null for entities this manager does not track.
     */
    public ActiveMob get(Entity entity) {
        return activeByEntity.get(entity.getUniqueId());
    }

    /**
     * Case-insensitive, since active ids are generated in lowercase.
     */
    public ActiveMob get(String activeId) {
        return activeById.get(activeId.toLowerCase(Locale.ROOT));
    }

    /**
     * A read-only view backed by the map, so it reflects later spawns and removals.
     */
    public Collection<ActiveMob> all() {
        return Collections.unmodifiableCollection(activeById.values());
    }

    /**
     * Unregisters the mob from both maps, then removes the entity only while it is still valid in
     * the world.
     */
    public void remove(ActiveMob activeMob) {
        activeByEntity.remove(activeMob.entity().getUniqueId());
        activeById.remove(activeMob.activeId());
        if (activeMob.entity().isValid()) {
            activeMob.entity().remove();
        }
    }

    /**
     * Writes the current count into the entity's data so that restoreExisting resumes from it,
     * then refreshes the name.
     */
    public void updateRemainingHits(ActiveMob activeMob) {
        activeMob.entity().getPersistentDataContainer().set(hitsKey, PersistentDataType.INTEGER, activeMob.remainingHits());
        updateDisplay(activeMob);
    }

    public void removeByTemplate(String mobId) {
        // Iterates over a copy because remove() deletes from activeById during the loop, which
        // would otherwise throw ConcurrentModificationException. Template ids are compared
        // ignoring case.
        for (ActiveMob activeMob : List.copyOf(activeById.values())) {
            if (activeMob.template().id().equalsIgnoreCase(mobId)) {
                remove(activeMob);
            }
        }
    }

    public void clearAll() {
        for (ActiveMob activeMob : List.copyOf(activeById.values())) {
            remove(activeMob);
        }
    }

    /**
     * Forgets tracked mobs without touching their entities, so a later restoreExisting can pick
     * them up again from their data.
     */
    public void clearCacheOnly() {
        activeByEntity.clear();
        activeById.clear();
    }

    /**
     * Scans every living entity in every loaded world and rebuilds entries for those tagged with
     * both a mob id and an active id. An existing entry with the same keys is replaced.
     */
    public void restoreExisting() {
        for (World world : plugin.getServer().getWorlds()) {
            for (Entity entity : world.getEntities()) {
                if (!(entity instanceof LivingEntity living)) {
                    continue;
                }
                String mobId = living.getPersistentDataContainer().get(mobIdKey, PersistentDataType.STRING);
                String activeId = living.getPersistentDataContainer().get(activeIdKey, PersistentDataType.STRING);
                Integer hits = living.getPersistentDataContainer().get(hitsKey, PersistentDataType.INTEGER);
                String snapshotData = living.getPersistentDataContainer().get(snapshotKey, PersistentDataType.STRING);
                if (mobId == null || activeId == null) {
                    continue;
                }
                // Prefers the snapshot stored on the entity and falls back to the current template
                // with that id only when no snapshot exists. An unreadable snapshot or an unknown
                // id skips the entity.
                MobTemplate template = snapshotData == null ? plugin.mobStorage().get(mobId) : plugin.mobStorage().deserializeTemplate(mobId, snapshotData);
                if (template == null) {
                    continue;
                }
                // Without a stored count the mob starts over at the template's full hit count,
                // e.g. 10.
                int remaining = hits == null ? template.hits() : hits;
                ActiveMob activeMob = new ActiveMob(activeId, template, living, remaining);
                activeByEntity.put(living.getUniqueId(), activeMob);
                activeById.put(activeId, activeMob);
                // Re-applying also resets health to 2048 and renews the resistance effect on each
                // restored mob.
                applyTemplate(living, template, remaining);
            }
        }
    }

    /**
     * The name shows only the joined display lines, not the remaining hits. It stays visible
     * unless the template sets custom-name-visible to false.
     */
    public void updateDisplay(ActiveMob activeMob) {
        activeMob.entity().setCustomNameVisible(!Boolean.FALSE.equals(activeMob.template().customNameVisible()));
        activeMob.entity().customName(Legacy.component(formatDisplay(activeMob.template())));
    }

    private String formatDisplay(MobTemplate template) {
        return template.joinedDisplay();
    }

    /**
     * Sound names are matched to constants after uppercasing; a null, blank or unknown name plays
     * nothing.
     */
    private void playSound(String soundName, Location location) {
        if (soundName == null || soundName.isBlank()) {
            return;
        }
        try {
            Sound sound = Sound.valueOf(soundName.toUpperCase(Locale.ROOT));
            // Plays at volume 1.0 and pitch 1.0.
            location.getWorld().playSound(location, sound, 1.0f, 1.0f);
        } catch (IllegalArgumentException ignored) {
        }
    }

    /**
     * Stores the mob id, active id, hit count and a YAML snapshot of the template under this
     * plugin's keys. It also stops item pickup and despawning when players move away, so the
     * tagged entity stays until it is removed.
     */
    private void markEntity(LivingEntity living, String activeId, MobTemplate template, int remainingHits) {
        living.getPersistentDataContainer().set(mobIdKey, PersistentDataType.STRING, template.id());
        living.getPersistentDataContainer().set(activeIdKey, PersistentDataType.STRING, activeId);
        living.getPersistentDataContainer().set(hitsKey, PersistentDataType.INTEGER, remainingHits);
        living.getPersistentDataContainer().set(snapshotKey, PersistentDataType.STRING, plugin.mobStorage().serializeTemplate(template));
        living.setCanPickupItems(false);
        living.setRemoveWhenFarAway(false);
    }
}
