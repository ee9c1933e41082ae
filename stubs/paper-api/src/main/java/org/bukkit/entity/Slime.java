// Stand-in for the Paper API (not the real thing).
package org.bukkit.entity;

import org.bukkit.Location;

public class Slime extends LivingEntity {
    private int size = 1;

    public Slime(EntityType type, Location location) {
        super(type, location);
    }

    public void setSize(int size) {
        this.size = size;
    }

    @Override
    public String toString() {
        return super.toString() + " size=" + size;
    }
}
