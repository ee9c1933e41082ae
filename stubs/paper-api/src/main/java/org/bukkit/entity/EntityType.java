// Stand-in for the Paper API (not the real thing): a few living types, one that is not living, and the
// kinds the server makes itself; each spawns as its own class.
package org.bukkit.entity;

import java.util.function.BiFunction;

import org.bukkit.Location;

public enum EntityType {
    ZOMBIE(Ageable::new), SKELETON(LivingEntity::new), COW(Ageable::new), TURTLE(Ageable::new), SLIME(Slime::new),
    SHEEP(Sheep::new), VILLAGER(Villager::new), MINECART(Entity::new), ITEM(null), ARROW(null), PLAYER(null);

    private final BiFunction<EntityType, Location, Entity> factory;

    EntityType(BiFunction<EntityType, Location, Entity> factory) {
        this.factory = factory;
    }

    /**
     * Items, arrows and players are not spawned this way, as on a real server.
     */
    public Entity create(Location location) {
        if (factory == null) {
            throw new IllegalArgumentException("Cannot spawn an entity of type " + name());
        }
        return factory.apply(this, location);
    }
}
