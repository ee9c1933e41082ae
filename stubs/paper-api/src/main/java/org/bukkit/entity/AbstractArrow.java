// Stand-in for the Paper API (not the real thing): an arrow or trident and who shot it.
package org.bukkit.entity;

import org.bukkit.Location;

public class AbstractArrow extends Entity {
    private final Entity shooter;

    public AbstractArrow(Location location, Entity shooter) {
        super(EntityType.ARROW, location);
        this.shooter = shooter;
    }

    public Entity getShooter() {
        return shooter;
    }
}
