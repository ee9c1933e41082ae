// Stand-in for the Paper API (not the real thing): a living entity that can be a baby.
package org.bukkit.entity;

import org.bukkit.Location;

public class Ageable extends LivingEntity {
    private boolean baby;

    public Ageable(EntityType type, Location location) {
        super(type, location);
    }

    public void setBaby() {
        baby = true;
    }

    public void setAdult() {
        baby = false;
    }

    @Override
    public String toString() {
        return super.toString() + " baby=" + baby;
    }
}
