// Stand-in for the Paper API (not the real thing): the one world, its entities, sounds and dropped items.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class World {
    private final String name;
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    public Entity spawnEntity(Location location, EntityType type) {
        return addEntity(type.create(location));
    }

    public Entity addEntity(Entity entity) {
        entities.add(entity);
        return entity;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    /**
     * Prints a line only and ignores volume and pitch, where Paper plays the sound to nearby
     * players.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        System.out.println("[sound] " + sound + " at " + place(location));
    }

    public Item dropItem(Location location, ItemStack stack) {
        System.out.println("[drop] " + stack.getType() + " x" + stack.getAmount() + " at " + place(location));
        return (Item) addEntity(new Item(location));
    }

    public Item dropItemNaturally(Location location, ItemStack stack) {
        // No random offset here, unlike Paper, where dropItemNaturally scatters the item a little
        // from the location.
        return dropItem(location, stack);
    }

    private static String place(Location location) {
        return location.getWorld().getName() + " " + location.getBlockX() + "," + location.getBlockY() + "," + location.getBlockZ();
    }
}
