// Stand-in for the Paper API (not the real thing): an entity in the stand-in server's world.
package org.bukkit.entity;

import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.Vector;

public class Entity {
    private final EntityType type;
    private final UUID uniqueId = UUID.randomUUID();
    private final PersistentDataContainer data = new PersistentDataContainer();
    private Location location;
    private Vector velocity = new Vector(0, 0, 0);
    private Component customName;
    private boolean customNameVisible;
    private boolean glowing;
    private boolean silent;
    private boolean invulnerable;
    private boolean gravity = true;
    private boolean valid = true;

    public Entity(EntityType type, Location location) {
        this.type = type;
        this.location = location.clone();
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    /**
     * This always succeeds, and the entity stays in its old world's list even when the target is
     * another world; Paper can refuse a teleport and return false.
     */
    public boolean teleport(Location target) {
        location = target.clone();
        return true;
    }

    public void setVelocity(Vector velocity) {
        this.velocity = velocity;
    }

    public void remove() {
        valid = false;
        getWorld().removeEntity(this);
    }

    /**
     * Only remove makes this false here; Paper also gives false for a dead or unloaded entity.
     */
    public boolean isValid() {
        return valid;
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    public void customName(Component customName) {
        this.customName = customName;
    }

    public void setCustomNameVisible(boolean customNameVisible) {
        this.customNameVisible = customNameVisible;
    }

    public void setGlowing(boolean glowing) {
        this.glowing = glowing;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public void setGravity(boolean gravity) {
        this.gravity = gravity;
    }

    /**
     * The state the console's data line prints.
     */
    @Override
    public String toString() {
        String name = customName == null ? "" : PlainTextComponentSerializer.plainText().serialize(customName);
        return "type=" + type + " at=" + location + " yaw=" + location.getYaw() + " name=" + name + " nameVisible=" + customNameVisible
                + " glowing=" + glowing + " silent=" + silent + " invulnerable=" + invulnerable + " gravity=" + gravity
                + " velocity=" + velocity + " stored=" + data;
    }
}
