/*
 * Tracks one spawned strike mob: its short active id, the template it was spawned from, the live
 * entity, the hits left, a next-allowed-hit timestamp and how many hits each player has landed.
 * ActiveMobManager creates and registers instances, while other callers change the hit counters
 * and cooldown directly.
 */
package me.lanbevio.mashstrikedrops;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public final class ActiveMob {
    private final String activeId;
    private final MobTemplate template;
    private final LivingEntity entity;
    private int remainingHits;
    /**
     * Stays at 0 until a caller sets it.
     */
    private long nextHitAllowedAt;
    private final Map<UUID, Integer> hitterCounts = new HashMap<>();

    public ActiveMob(String activeId, MobTemplate template, LivingEntity entity) {
        this.activeId = activeId;
        this.template = template;
        this.entity = entity;
        this.remainingHits = template.hits();
    }

    /**
     * Used when restoring an entity whose stored hit count differs from the template's default.
     */
    public ActiveMob(String activeId, MobTemplate template, LivingEntity entity, int remainingHits) {
        this.activeId = activeId;
        this.template = template;
        this.entity = entity;
        this.remainingHits = remainingHits;
    }

    public String activeId() {
        return activeId;
    }

    public MobTemplate template() {
        return template;
    }

    public LivingEntity entity() {
        return entity;
    }

    public int remainingHits() {
        return remainingHits;
    }

    /**
     * No lower bound: a call at 1 returns 0, and a call at 0 returns -1.
     */
    public int decreaseHits() {
        remainingHits--;
        return remainingHits;
    }

    public void setRemainingHits(int remainingHits) {
        this.remainingHits = remainingHits;
    }

    public long nextHitAllowedAt() {
        return nextHitAllowedAt;
    }

    public void setNextHitAllowedAt(long nextHitAllowedAt) {
        this.nextHitAllowedAt = nextHitAllowedAt;
    }

    /**
     * A player's first hit stores 1, and each later hit adds 1 through Integer::sum.
     */
    public void recordHit(Player player) {
        hitterCounts.merge(player.getUniqueId(), 1, Integer::sum);
    }

    /**
     * Returns the live map, so any change a caller makes alters this mob's tally.
     */
    public Map<UUID, Integer> hitterCounts() {
        return hitterCounts;
    }
}
