// Stand-in for the Paper API (not the real thing).
package org.bukkit.entity;

import org.bukkit.Location;

public class Villager extends Ageable {
    private Profession profession = Profession.NONE;

    public Villager(EntityType type, Location location) {
        super(type, location);
    }

    public void setProfession(Profession profession) {
        this.profession = profession;
    }

    /**
     * Adds the profession to the text, which Paper's villager toString does not show.
     */
    @Override
    public String toString() {
        return super.toString() + " profession=" + profession;
    }

    public enum Profession {
        NONE, ARMORER, BUTCHER, CARTOGRAPHER, CLERIC, FARMER, FISHERMAN, FLETCHER, LEATHERWORKER, LIBRARIAN, MASON, NITWIT,
        SHEPHERD, TOOLSMITH, WEAPONSMITH
    }
}
