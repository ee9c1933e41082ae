// Stand-in for the Paper API (not the real thing).
package org.bukkit.entity;

import org.bukkit.DyeColor;
import org.bukkit.Location;

public class Sheep extends Ageable {
    private DyeColor color = DyeColor.WHITE;

    public Sheep(EntityType type, Location location) {
        super(type, location);
    }

    public void setColor(DyeColor color) {
        this.color = color;
    }

    @Override
    public String toString() {
        return super.toString() + " color=" + color;
    }
}
