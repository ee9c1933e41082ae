// Stand-in for the Paper API (not the real thing): an item lying in the world.
package org.bukkit.entity;

import org.bukkit.Location;

public class Item extends Entity {
    public Item(Location location) {
        super(EntityType.ITEM, location);
    }
}
