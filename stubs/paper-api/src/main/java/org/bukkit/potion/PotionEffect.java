// Stand-in for the Paper API (not the real thing): a duration of -1 is infinite.
package org.bukkit.potion;

public record PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles, boolean icon) {
}
