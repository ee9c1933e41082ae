// Stand-in for the Paper API (not the real thing): an entity with AI, health, attributes and effects.
package org.bukkit.entity;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
    private boolean ai = true;
    private boolean canPickupItems = true;
    private boolean removeWhenFarAway = true;
    private double health = 20.0;

    public LivingEntity(EntityType type, Location location) {
        super(type, location);
        attributes.put(Attribute.GENERIC_MAX_HEALTH, new AttributeInstance(20.0));
        attributes.put(Attribute.GENERIC_SCALE, new AttributeInstance(1.0));
    }

    public void setAI(boolean ai) {
        this.ai = ai;
    }

    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.get(attribute);
    }

    /**
     * There is no range check, whereas Paper throws IllegalArgumentException for health below zero
     * or above the max health attribute.
     */
    public void setHealth(double health) {
        this.health = health;
    }

    public void addPotionEffect(PotionEffect effect) {
        effects.put(effect.type(), effect);
    }

    public void setCanPickupItems(boolean canPickupItems) {
        this.canPickupItems = canPickupItems;
    }

    public void setRemoveWhenFarAway(boolean removeWhenFarAway) {
        this.removeWhenFarAway = removeWhenFarAway;
    }

    /**
     * The eye is a fixed 1.62 above the feet for every type, where Paper uses each entity's own
     * eye height.
     */
    public Location getEyeLocation() {
        return getLocation().add(0, 1.62, 0);
    }

    @Override
    public String toString() {
        return super.toString() + " ai=" + ai + " maxHealth=" + attributes.get(Attribute.GENERIC_MAX_HEALTH).getBaseValue() + " health=" + health
                + " scale=" + attributes.get(Attribute.GENERIC_SCALE).getBaseValue() + " effects=" + effects.values()
                + " pickup=" + canPickupItems + " removeFarAway=" + removeWhenFarAway;
    }
}
