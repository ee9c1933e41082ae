// Stand-in for the Paper API (not the real thing): the sounds that config.yml names.
package org.bukkit;

public enum Sound {
    ENTITY_EVOKER_PREPARE_SUMMON, ENTITY_PLAYER_ATTACK_STRONG, ENTITY_WITHER_DEATH
}
