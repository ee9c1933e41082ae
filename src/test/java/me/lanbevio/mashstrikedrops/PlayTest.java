/*
 * Plays out fights through console actions such as "hit", "shoot", "damage", "kill" and "use". It
 * then checks the chat lines, sounds, cancelled events, entity data and inventories that the
 * plug-in prints or changes. The strike mob stands at 0,64,0 where steve spawns it unless
 * coordinates are given.
 */
package me.lanbevio.mashstrikedrops;

import java.util.List;

import org.junit.jupiter.api.Test;

class PlayTest extends ServerTest {

    @Test
    void aStrikeIsCountedAndRewarded() throws Exception {
        template("hits 3", "command add g say %player% struck %mob%");
        run("hold steve DIAMOND 2", "as steve sd modify boss drops add", "hold steve STONE", "as steve sd spawn boss");
        // Hits count down from 3 to 2, the damage event is cancelled, and the DIAMOND x2 drop
        // lands in the inventory next to the held STONE.
        assertHas(run("hit steve", "data steve", "inv steve"), "CONSOLE issued server command: /say steve struck Big Boss",
                "[steve] [StrikeDrops] steve struck Big Boss: 2 hits left, DIAMOND dropped.", "[sound] ENTITY_PLAYER_ATTACK_STRONG at world 0,64,0",
                "[event] EntityDamageByEntityEvent cancelled", "remaining-hits=2", "[inv steve] STONE x1, DIAMOND x2");
    }

    @Test
    void theFinalStrikeGivesTheFinalRewardsAndRemovesTheMob() throws Exception {
        template("hits 1", "finaldrop command add end say %player% finished %mob%");
        run("hold steve EMERALD", "as steve sd modify boss finaldrop item add", "as steve sd spawn boss");
        String out = run("hit steve", "as steve sd listactive", "inv steve");
        // The held EMERALD plus the final drop make x2, and the final hit sends no "hits left"
        // line.
        assertHas(out, "CONSOLE issued server command: /say steve finished Big Boss", "[steve] [StrikeDrops] Big Boss was struck down by steve, who got EMERALD.",
                "[sound] ENTITY_WITHER_DEATH at world 0,64,0", "No strike mobs are active.", "[inv steve] EMERALD x2");
        // Top Hitters is off by default, so no ranking is printed.
        assertLacks(out, "hits left", "Top Hitters");
    }

    @Test
    void environmentalDamageIsCancelledOrEndsTheMobWithoutRewards() throws Exception {
        template();
        run("hold steve DIAMOND", "as steve sd modify boss drops add", "as steve sd spawn boss");
        // FALL damage is only cancelled and the mob stays.
        assertHas(run("damage steve FALL", "as steve sd listactive"), "[event] EntityDamageEvent cancelled", "boss #");
        // VOID damage ends the mob with "Environment" as the striker and gives no reward, so steve
        // keeps just his held DIAMOND.
        assertHas(run("damage steve VOID", "as steve sd listactive", "inv steve"), "[event] EntityDamageEvent cancelled",
                "Big Boss was struck down by Environment.", "[sound] ENTITY_WITHER_DEATH", "No strike mobs are active.", "[inv steve] DIAMOND x1\n");
    }

    @Test
    void aTrackedMobThatDiesDropsNothingAndIsForgotten() throws Exception {
        template();
        run("as steve sd spawn boss");
        // The death event must carry no drops and no experience.
        assertHas(run("kill steve", "as steve sd listactive"), "[event] EntityDeathEvent drops=0 xp=0", "No strike mobs are active.");
    }

    @Test
    void aNameTagOnATrackedMobIsRefused() throws Exception {
        template();
        run("as steve sd spawn boss");
        // Only a name tag is blocked; other items held on the mob pass through.
        assertHas(run("hold steve NAME_TAG", "use steve"), "[event] PlayerInteractEntityEvent cancelled");
        assertHas(run("hold steve DIAMOND", "use steve"), "[event] PlayerInteractEntityEvent not cancelled");
    }

    @Test
    void theCooldownBlocksEveryPlayerUntilItRunsOut() throws Exception {
        // The cooldown is 0.3 seconds and applies to all players. After steve's hit, both alex and
        // steve are blocked, and the 350 ms wait runs past it.
        template("cooldown 0.3");
        run("as steve sd spawn boss", "as alex sd list");
        assertHas(run("hit steve"), "9 hits left");
        String blocked = run("hit alex", "hit steve");
        assertHas(blocked, "[event] EntityDamageByEntityEvent cancelled");
        assertLacks(blocked, "not cancelled", "hits left");
        Thread.sleep(350);
        assertHas(run("hit alex"), "alex struck Big Boss: 8 hits left");
    }

    @Test
    void anArrowCountsForItsShooter() throws Exception {
        template();
        run("as steve sd spawn boss");
        assertHas(run("shoot steve"), "steve struck Big Boss: 9 hits left", "[event] EntityDamageByEntityEvent cancelled");
    }

    @Test
    void theDeathMessageNamesTheFinalDropElseTheHitDropElseNone() throws Exception {
        template("hits 1");
        run("as steve sd spawn boss");
        // With no drops at all, the message ends right after the player's name.
        assertHas(run("hit steve"), "[steve] [StrikeDrops] Big Boss was struck down by steve.\n");
        run("hold steve DIAMOND", "as steve sd modify boss drops add", "as steve sd spawn boss");
        assertHas(run("hit steve"), "who got DIAMOND.");
        run("hold steve EMERALD", "as steve sd modify boss finaldrop item add", "as steve sd spawn boss");
        // A final drop is named ahead of a hit drop.
        assertHas(run("hit steve"), "who got EMERALD.");
        run("sd modify boss deathmessage set &4%mob% fell to %player% for %drop%", "as steve sd spawn boss");
        // A custom death message fills %mob%, %player% and %drop%.
        assertHas(run("hit steve"), "[steve] [StrikeDrops] Big Boss fell to steve for EMERALD\n");
    }

    @Test
    void topHittersAreListedHighestFirstUpToTheAmount() throws Exception {
        config("top-hitters.enabled", true);
        config("top-hitters.amount", 2);
        template("hits 6");
        // Six hits in total: bob 1, alex 2, steve 3, with steve's third hit ending the mob. With
        // amount 2, only steve and alex are ranked.
        run("as steve sd spawn boss", "as alex sd list", "as bob sd list", "hit bob", "hit alex", "hit alex", "hit steve", "hit steve");
        String out = run("hit steve");
        assertHas(out, "[bob] Top Hitters", "[bob] 1. steve - 3", "[bob] 2. alex - 2");
        assertLacks(out, "3. bob");
    }

    @Test
    void knockbackPushesAwayFromThePlayerOrNotAtAll() throws Exception {
        template();
        run("as steve sd spawn boss world 3 64 4", "hit steve");
        // The push runs from steve at 0,0 to the mob at 3,4. That direction is (0.6, 0, 0.8);
        // scaled by 0.4 it gives 0.24 and 0.32, and the upward part is 0.35.
        assertHas(run("data steve"), "velocity=0.24000000000000005,0.35,0.32000000000000006");
        run("as steve sd delete boss", "as steve sd create boss B", "as steve sd spawn boss", "hit steve");
        // With both on the same spot, the test expects 0.4 along -Z and the same lift.
        assertHas(run("data steve"), "velocity=0.0,0.35,-0.4");
        run("as steve sd delete boss", "as steve sd create boss B", "sd modify boss knockback false", "as steve sd spawn boss world 3 64 4", "hit steve");
        assertHas(run("data steve"), "velocity=0.0,0.0,0.0");
    }

    @Test
    void aFullInventoryDropsTheRestAtThePlayersFeet() throws Exception {
        template();
        run("hold steve DIAMOND 3000", "as steve sd modify boss drops add", "as steve sd spawn boss world 3 64 4");
        // 3000 minus the 760 expected at the feet leaves 2240 in the inventory, which is 35 stacks
        // of 64.
        assertHas(run("hit steve"), "[drop] DIAMOND x760 at world 0,64,0");
    }

    @Test
    void dropsThrownFromTheMobWhenNotGivenDirectly() throws Exception {
        config("drops.give-directly", false);
        template("hits 2");
        run("hold steve DIAMOND 2", "as steve sd modify boss drops add", "hold steve EMERALD", "as steve sd modify boss finaldrop item add");
        run("hold steve STONE", "as steve sd spawn boss world 3 64 4");
        // Thrown drops appear one block above the mob at 3,64,4, and the inventory keeps only the
        // held STONE.
        assertHas(run("hit steve", "hit steve", "inv steve"), "[drop] DIAMOND x2 at world 3,65,4", "[drop] EMERALD x1 at world 3,65,4", "[inv steve] STONE x1\n");
    }

    @Test
    void globalHitCommandsRunOnEveryHitWithPlainNames() throws Exception {
        config("global-hit-commands", List.of("say %player% hit %mob%", "say again"));
        template("display &6&lGold\\nKing");
        run("as steve sd spawn boss");
        // %mob% is the first display line without colour codes, so "Gold" must end the line.
        assertHas(run("hit steve"), "CONSOLE issued server command: /say steve hit Gold\n", "/say again");
    }

    @Test
    void aTemplateFileIsReadBackWithItsDefaultsAndLimits() throws Exception {
        java.nio.file.Files.writeString(plugin("Mobs/boss.yml"), "hits: 0\nscale: 0\ncooldown: -2\nbaby: true\nnbt:\n  customnamevisible: false\n"
                + "commands:\n  one: say single\n  none: ''\ndrops:\n- {material: DIAMOND, amount: 2, name: Gem}\n- plain text\n");
        run("sd reload", "as steve sd spawn boss");
        // Out-of-range values are raised: hits 0 to 1 and scale 0 to 0.1. The missing display name
        // falls back to the id, "customnamevisible" hides the name, and the plain-text drop is
        // skipped.
        assertHas(run("data steve", "sd list", "sd modify boss drops list"), "name=boss nameVisible=false", "scale=0.1", "baby=true", " - boss [ZOMBIE] hits=1 drops=1", " - 1 -> Gem");
        run("sd modify boss ai true");
        // Saving rewrites the file with the defaults and limits applied, a negative cooldown as
        // 0.0, and each command group as a list.
        assertHas(mobFile("boss"), "display-name:\n- '&eboss'", "hits: 1", "scale: 0.1", "cooldown: 0.0", "commands:\n  one:\n  - say single\n  none: []");
    }
}
