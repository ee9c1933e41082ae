// Stand-in for the Paper API (not the real thing).
package org.bukkit.potion;

public enum PotionEffectType {
    RESISTANCE
}
