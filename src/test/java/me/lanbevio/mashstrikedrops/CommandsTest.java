/*
 * Drives the /sd command tree through console lines and checks both the replies printed and the
 * template files written under plugins/MashStrikeDrops/Mobs. A line starting "as <name>" runs for
 * that player, and replies to a player print with the name in brackets; other lines run from the
 * console. Each test starts on a fresh server folder from ServerTest, usually with template()
 * creating the mob boss shown as "&cBig Boss". The checks are substring matches on output, so
 * changing a message under messages in config.yml changes what these tests find.
 */
package me.lanbevio.mashstrikedrops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class CommandsTest extends ServerTest {

    /**
     * Bare "sd" from the console prints the help lines, while "sd help" from the console is
     * refused as wrong usage with no help. A player gets help for "sd help", with each line sent
     * to steve printed behind "[steve]".
     */
    @Test
    void helpShowsTheHelpLinesAndTheConsoleOnlyForBareSd() throws Exception {
        assertHas(run("sd"), "/sd help - this help", "/sd modify <id> finaldrop command");
        assertHas(run("as steve sd help"), "[steve] /sd reload - reload");
        String out = run("sd help");
        assertHas(out, "[StrikeDrops] Wrong usage.");
        assertLacks(out, "this help");
    }

    @Test
    void createWritesATemplateWithDefaults() throws Exception {
        // The Java text "&cBig\\nBoss" is the typed &cBig\nBoss, which ChatUtil.parseDisplayInput
        // splits into two lines. YAML quotes '&cBig' because a leading '&' would otherwise start
        // an anchor.
        assertHas(run("as steve sd create Boss &cBig\\nBoss"), "[steve] [StrikeDrops] Created the mob boss.");
        assertHas(mobFile("boss"), "entity-type: ZOMBIE", "display-name:\n- '&cBig'\n- Boss", "hits: 10", "scale: 1.0", "knockback: true", "ai: true", "cooldown: 0.0");
        // Ids are compared ignoring case: "boss" collides with the earlier "Boss", and replies
        // name the id in lower case.
        assertHas(run("as steve sd create boss Other"), "The mob boss already exists.");
        // create needs both an id and display text, so one argument is wrong usage.
        assertHas(run("as steve sd create solo"), "Wrong usage.");
    }

    @Test
    void cloneCopiesATemplateUnderANewId() throws Exception {
        template("hits 4");
        assertHas(run("sd clone boss copy"), "Cloned boss as copy.");
        // A clone must give a file byte for byte equal to the source, so nothing id-specific is
        // written into the file.
        assertEquals(mobFile("boss"), mobFile("copy"));
        assertHas(run("sd clone ghost other"), "There is no mob ghost.");
        assertHas(run("sd clone boss copy"), "The mob copy already exists.");
    }

    @Test
    void listShowsTemplatesInIdOrder() throws Exception {
        assertHas(run("sd list"), "No mobs are configured.");
        // zed is created before abe, and the list must still print abe first. abe's drop count of
        // 1 comes from the STONE steve holds when "drops add" runs.
        run("as steve sd create zed Z", "as steve sd create abe A", "hold steve STONE", "as steve sd modify abe drops add");
        assertHas(run("sd list"), " - abe [ZOMBIE] hits=10 drops=1\n - zed [ZOMBIE] hits=10 drops=0");
    }

    @Test
    void listActiveShowsOneRowPerTrackedMob() throws Exception {
        template();
        assertHas(run("as steve sd listactive"), "No strike mobs are active.");
        run("as steve sd spawn boss");
        // The row carries the active id that activeId() reads from steve's data line, and the
        // spawn point 0,64,0 where steve stands.
        assertHas(run("as steve sd listactive"), "Active strike mobs:", "[TP] [TPHERE] [KILL] boss #" + activeId() + " hits=10 @ world 0,64,0");
    }

    @Test
    void deleteRemovesTheLiveMobsThenTheFile() throws Exception {
        template();
        run("as steve sd spawn boss");
        // Deleting a template also removes its spawned mob, so listactive is empty right after.
        assertHas(run("sd delete boss", "as steve sd listactive"), "Deleted the mob boss.", "No strike mobs are active.");
        assertFalse(Files.exists(plugin("Mobs/boss.yml")));
        assertHas(run("sd delete boss"), "There is no mob boss.");
    }

    @Test
    void spawnAppliesTheTemplateToTheEntity() throws Exception {
        // The spawn message placeholders become the player name and the plain display name "Big
        // Boss", with the &c code removed.
        template("entity sheep", "scale 2", "ai false", "nbt sheep color red", "nbt common baby true", "nbt common glowing true",
                "nbt common silent true", "nbt common invulnerable true", "nbt common gravity false", "nbt common custom-name-visible false",
                "spawnmessage set %player% summoned %mob%");
        // Besides the values set above, the data line must show maximum and current health of 2048
        // and a resistance effect at amplifier 4 with duration -1, whatever the template's hits.
        assertHas(run("as steve sd spawn boss", "data steve"), "[sound] ENTITY_EVOKER_PREPARE_SUMMON at world 0,64,0",
                "[steve] [StrikeDrops] Spawned boss.", "[steve] [StrikeDrops] steve summoned Big Boss", "type=SHEEP at=world 0.0,64.0,0.0",
                "name=Big Boss nameVisible=false glowing=true silent=true invulnerable=true gravity=false",
                "ai=false maxHealth=2048.0 health=2048.0 scale=2.0", "type=RESISTANCE, duration=-1, amplifier=4", "baby=true color=RED");
        assertHas(run("sd spawn ghost world 0 64 0"), "There is no mob ghost.");
    }

    @Test
    void spawnReadsWorldCoordinatesAndFacing() throws Exception {
        template();
        // The relative coordinates are taken from steve at 0,64,0: "~ ~3 ~-2" gives 0,67,-2, and
        // "west" gives yaw 90.
        assertHas(run("as steve sd spawn boss current ~ ~3 ~-2 west", "data steve"), "Spawned boss.", "at=world 0.0,67.0,-2.0 yaw=90.0");
        assertHas(run("sd spawn boss world 7 64 0", "as steve sd listactive"), "@ world 7,64,0");
        assertHas(run("as steve sd spawn boss world ~abc 64 0"), "That is not a valid number.");
        // The console has no position, so "~" can't be resolved and is refused as a number.
        assertHas(run("sd spawn boss world ~ 64 0"), "That is not a valid number.");
        // "current" means the sender's world, which the console lacks, so it is wrong usage.
        assertHas(run("sd spawn boss current 0 64 0"), "Wrong usage.");
        // The world name must exist on the server; here only "world" does.
        assertHas(run("sd spawn boss nether 0 64 0"), "Wrong usage.");
        // The optional facing accepts only north, south, east and west.
        assertHas(run("sd spawn boss world 0 64 0 up"), "Wrong usage.");
        assertHas(run("sd spawn boss"), "Wrong usage.");
    }

    @Test
    void aTemplateWhoseEntityIsNotLivingSpawnsNothing() throws Exception {
        template("entity minecart");
        assertHas(run("as steve sd spawn boss"), "That entity type cannot be used.");
        assertHas(run("sd spawn boss world 3 64 3"), "That entity type cannot be used.");
        // Nothing but players may be left in the world after the refused spawns.
        assertTrue(server.getWorld("world").getEntities().stream().allMatch(entity -> entity instanceof Player));
    }

    @Test
    void activeTeleportsAndKills() throws Exception {
        template();
        run("as steve sd spawn boss world 5 64 5");
        String id = activeId();
        // Steve teleports to the mob at 5,64,5 and spawns a second one there. Alex then pulls the
        // first mob to himself at 0,64,0 using the id in upper case, which must still match.
        String out = run("as steve sd active tp " + id, "as steve sd spawn boss", "as alex sd active tphere " + id.toUpperCase(), "as alex sd listactive");
        assertHas(out, "[steve] [StrikeDrops] Teleported.", "[alex] [StrikeDrops] Teleported.", "#" + id + " hits=10 @ world 0,64,0", "hits=10 @ world 5,64,5");
        // The first kill must succeed and the second must find nothing, so a killed mob leaves
        // tracking at once.
        assertLacks(run("as alex sd active kill " + id), "No active mob");
        assertHas(run("as alex sd active kill " + id), "No active mob with that id.");
        assertHas(run("as alex sd active tp nothing"), "No active mob with that id.");
    }

    @Test
    void modifyValuesAreSavedAndBadValuesRefused() throws Exception {
        // "Sheep" in mixed case is accepted and stored as SHEEP.
        template("hits 5", "entity Sheep", "knockback false", "ai false", "cooldown 1.5", "scale 2.5");
        assertHas(mobFile("boss"), "hits: 5", "entity-type: SHEEP", "knockback: false", "ai: false", "cooldown: 1.5", "scale: 2.5");
        // Each refused value below must leave the file as it was, which the last assertion checks
        // against the values set first.
        assertHas(run("sd modify boss hits 0"), "That is not a valid number.");
        assertHas(run("sd modify boss cooldown -1"), "That is not a valid number.");
        assertHas(run("sd modify boss entity dragon"), "That entity type cannot be used.");
        assertHas(run("sd modify boss scale 0"), "The scale must be a number above 0.");
        assertHas(run("sd modify boss knockback maybe"), "Wrong usage.");
        assertHas(run("sd modify ghost hits 2"), "There is no mob ghost.");
        assertHas(mobFile("boss"), "hits: 5", "entity-type: SHEEP", "cooldown: 1.5", "scale: 2.5");
    }

    @Test
    void modifyDisplaySetsAndResetsTheLines() throws Exception {
        template("display set &aNew\\nName");
        assertHas(mobFile("boss"), "display-name:\n- '&aNew'\n- Name");
        run("sd modify boss display Plain Words");
        assertHas(mobFile("boss"), "display-name:\n- Plain Words");
        run("sd modify boss display reset");
        // Reset writes a single line: '&e' followed by the id.
        assertHas(mobFile("boss"), "display-name:\n- '&eboss'");
    }

    @Test
    void changeIdRenamesTheFileAndRemovesLiveMobsUnlessTheIdIsTaken() throws Exception {
        template();
        run("as steve sd create other O", "as steve sd spawn boss");
        // changeid onto an id that already exists is refused, and the live mob is kept ("boss #"
        // still listed).
        assertHas(run("sd modify boss changeid other", "as steve sd listactive"), "Wrong usage.", "boss #");
        // A successful rename lower-cases the new id, moves the file, and removes live mobs of the
        // old id.
        assertHas(run("sd modify boss changeid King", "as steve sd listactive"), "Renamed boss to king.", "No strike mobs are active.");
        assertTrue(Files.exists(plugin("Mobs/king.yml")));
        assertFalse(Files.exists(plugin("Mobs/boss.yml")));
        assertHas(run("sd list"), " - king [ZOMBIE]");
    }

    @Test
    void deathAndSpawnMessagesAreSetAndReset() throws Exception {
        template("deathmessage set &4%mob% falls", "spawnmessage set %mob% rises");
        assertHas(mobFile("boss"), "death-message: '&4%mob% falls'", "spawn-message: '%mob% rises'");
        run("sd modify boss deathmessage reset", "sd modify boss spawnmessage reset");
        // Reset removes the keys from the file entirely rather than writing empty values.
        assertLacks(mobFile("boss"), "death-message", "spawn-message");
        // "set" needs text, and only the verbs set and reset are accepted.
        assertHas(run("sd modify boss deathmessage set"), "Wrong usage.");
        assertHas(run("sd modify boss spawnmessage change text"), "Wrong usage.");
    }

    @Test
    void nbtPacksAreSavedAndApplied() throws Exception {
        template("entity villager", "nbt villager profession farmer", "nbt turtle baby true", "nbt slime size 3", "nbt common glowing true");
        // The turtle baby flag is stored under the plain key "baby", and the profession is stored
        // in upper case.
        assertHas(mobFile("boss"), "baby: true", "glowing: true", "slime-size: 3", "villager-profession: FARMER");
        assertHas(run("as steve sd spawn boss", "data steve"), "type=VILLAGER", "glowing=true", "baby=true profession=FARMER");
        run("sd modify boss nbt common glowing reset", "sd modify boss nbt villager profession reset");
        assertLacks(mobFile("boss"), "glowing", "villager-profession");
    }

    @Test
    void nbtValuesFollowTheirOwnRules() throws Exception {
        template("nbt common no-ai true");
        // "no-ai true" is stored as the inverse key, ai: false.
        assertHas(mobFile("boss"), "ai: false");
        assertHas(run("sd modify boss nbt common glowing TRUE"), "Wrong usage.");
        assertHas(run("sd modify boss nbt slime size 0"), "That is not a valid number.");
        // Splitting with limit -1 keeps trailing empty parts, so the part count minus one is
        // exactly how often "Updated the mob boss." appears; TRUE in capitals must be accepted
        // here once, unlike for glowing above.
        assertEquals(1, run("sd modify boss nbt turtle baby TRUE").split("Updated the mob boss.", -1).length - 1);
        // Sheep has no size value, so the key is refused.
        assertHas(run("sd modify boss nbt sheep size 2"), "Wrong usage.");
        // A slime size set on the template must reach the spawned entity.
        run("sd modify boss entity slime", "sd modify boss nbt slime size 2", "as steve sd spawn boss");
        assertHas(run("data steve"), "size=2");
    }

    @Test
    void commandGroupsAreAddedListedAndDeleted() throws Exception {
        template();
        // Group names are lower-cased, so "Reward" and "reward" add to one group.
        assertHas(run("sd modify boss command add Reward say %player% won", "sd modify boss command add reward say again"), "Added a command to the group reward.");
        // Commands in a group are listed with 1-based positions in the order they were added.
        assertHas(run("sd modify boss command list"), "Commands for boss:", " - reward [1]: say %player% won", " - reward [2]: say again");
        // Deleting a group removes all its commands; an empty list prints " - none".
        assertHas(run("sd modify boss command delete reward", "sd modify boss command list"), "Removed the command group reward.", " - none");
        assertHas(run("sd modify boss command add reward"), "Wrong usage.");
    }

    @Test
    void dropsAreAddedFromTheHandListedAndRemovedByIndex() throws Exception {
        template();
        // An empty main hand is refused.
        assertHas(run("as steve sd modify boss drops add"), "Hold the item in your main hand.");
        run("hold steve DIAMOND 2 Shiny Gem");
        // The amount and custom name must survive "sd reload", and the list shows the item's name.
        assertHas(run("as steve sd modify boss drops add", "sd reload", "sd modify boss drops list"), "Added drop 1 to boss.", " - 1 -> Shiny Gem");
        // Drop numbers start at 1, so 0 is refused.
        assertHas(run("sd modify boss drops remove 0"), "There is no drop 0.");
        assertHas(run("sd modify boss drops remove 1", "sd modify boss drops list"), "Removed drop 1 from boss.", " - none");
        // The console has no hand to take an item from, so this is wrong usage.
        assertHas(run("sd modify boss drops add"), "Wrong usage.");
    }

    @Test
    void finalDropsAndFinalCommandsAreManaged() throws Exception {
        template();
        run("hold steve EMERALD");
        // A drop without a custom name is listed by its material name.
        assertHas(run("as steve sd modify boss finaldrop item add", "sd modify boss finaldrop item list"), "Added drop 1 to boss.", " - 1 -> EMERALD");
        assertHas(run("sd modify boss finaldrop item delete 2"), "There is no drop 2.");
        assertHas(run("sd modify boss finaldrop item delete 1", "sd modify boss finaldrop item list"), "Removed drop 1 from boss.", " - none");
        assertHas(run("sd modify boss finaldrop command add Win say gg", "sd modify boss finaldrop command list"), "Added a command to the group win.", " - win [1]: say gg");
        assertHas(run("sd modify boss finaldrop command delete win", "sd modify boss finaldrop command list"), "Removed the command group win.", " - none");
        // Only item and command are kinds under finaldrop.
        assertHas(run("sd modify boss finaldrop potion list"), "Wrong usage.");
    }

    @Test
    void tabCompletionOffersEachArgument() throws Exception {
        template("finaldrop command add win say gg");
        run("hold steve STONE", "as steve sd modify boss drops add", "as steve sd spawn boss");
        assertHas(run("sd \t"), "[tab] help reload list listactive create clone spawn delete modify active");
        assertHas(run("sd spawn \t"), "[tab] boss");
        assertHas(run("sd spawn boss \t"), "[tab] current world");
        // After an x coordinate, the y position offers only "~".
        assertHas(run("sd spawn boss world 1 \t"), "[tab] ~");
        // After all three coordinates, the facings are offered.
        assertHas(run("sd spawn boss world 1 2 3 \t"), "[tab] north south east west");
        assertHas(run("as steve sd active \t"), "[tab] tp tphere kill");
        assertHas(run("as steve sd active kill \t"), "[tab] " + activeId());
        assertHas(run("sd modify boss \t"), "[tab] hits display changeid entity deathmessage spawnmessage nbt knockback ai cooldown scale command drops finaldrop");
        assertHas(run("sd modify boss display \t"), "[tab] set reset");
        assertHas(run("sd modify boss nbt common \t"), "[tab] baby glowing silent invulnerable custom-name-visible no-ai gravity");
        // Professions run from NONE to WEAPONSMITH, followed by reset.
        assertHas(run("sd modify boss nbt villager profession \t"), "[tab] NONE ARMORER", "WEAPONSMITH reset");
        assertHas(run("sd modify boss entity \t"), "[tab] ZOMBIE SKELETON");
        assertHas(run("sd modify boss command \t"), "[tab] add delete list");
        // The trailing newline proves that drop 1 is the only candidate.
        assertHas(run("sd modify boss drops remove \t"), "[tab] 1\n");
        assertHas(run("sd modify boss finaldrop command delete \t"), "[tab] win\n");
    }

    @Test
    void tabCompletionPutsTheTemplatesOwnPackFirstAndFiltersIgnoringCase() throws Exception {
        template("entity sheep");
        // A sheep template puts its own sheep pack right after common and ahead of the other
        // packs.
        assertHas(run("sd modify boss nbt \t"), "[tab] common sheep slime villager turtle\n");
        // "LI" matches list and listactive ignoring case, and nothing else.
        assertHas(run("sd LI\t"), "[tab] list listactive\n");
        // The "b" filter keeps dye colours in DyeColor order: BLUE and BROWN come before BLACK.
        assertHas(run("sd modify boss nbt sheep color b\t"), "[tab] BLUE BROWN BLACK\n");
    }
}
