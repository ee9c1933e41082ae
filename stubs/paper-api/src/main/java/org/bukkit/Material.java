// Stand-in for the Paper API (not the real thing): the air kinds, the name tag and a few items.
package org.bukkit;

public enum Material {
    AIR, CAVE_AIR, VOID_AIR, NAME_TAG, DIAMOND, EMERALD, GOLD_INGOT, IRON_INGOT, ROTTEN_FLESH, STONE;

    public boolean isAir() {
        return this == AIR || this == CAVE_AIR || this == VOID_AIR;
    }
}
