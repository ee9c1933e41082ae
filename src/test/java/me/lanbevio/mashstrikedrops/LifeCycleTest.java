/*
 * Covers startup, shutdown and reload. The checks are that the plug-in writes config.yml, loads
 * the templates it can read, and drops or keeps tracked mobs according to the persist settings in
 * active-mobs.
 */
package me.lanbevio.mashstrikedrops;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class LifeCycleTest extends ServerTest {

    @Test
    void enableWritesConfigAndLoadsTemplatesSkippingUnknownTypes() throws Exception {
        Files.delete(plugin("config.yml"));
        // The lower-case "sheep" still loads as SHEEP, while the unknown type is skipped with a
        // warning.
        Files.writeString(plugin("Mobs/boss.yml"), "entity-type: sheep\nhits: 3\n");
        Files.writeString(plugin("Mobs/bad.yml"), "entity-type: DRAGONFLY\n");
        String out = run("reload", "sd list");
        assertTrue(Files.exists(plugin("config.yml")));
        assertHas(out, "WARNING: Skipping invalid entity type in bad.yml", "Configured mobs:", " - boss [SHEEP] hits=3 drops=0");
        assertLacks(out, " - bad");
        // /strikedrops must reach the same commands as /sd.
        assertHas(run("strikedrops list"), " - boss [SHEEP]");
    }

    @Test
    void disableDespawnsTrackedMobs() throws Exception {
        template();
        run("as steve sd spawn boss", "reload");
        assertHas(run("as steve sd listactive", "data steve"), "No strike mobs are active.", "No entity near steve");
    }

    @Test
    void persistOnDisableTracksTheMobAgainFromItsSnapshotAndHits() throws Exception {
        // Keeps the mob across the reload. The mob comes back with 2 hits, from 3 minus one, and
        // keeps the name Big Boss: the template changes made to hits and display don't reach it.
        config("active-mobs.persist-on-disable", true);
        template("hits 3");
        run("as steve sd spawn boss", "hit steve");
        String id = activeId();
        run("as steve sd modify boss hits 10", "as steve sd modify boss display Renamed", "reload");
        assertHas(run("as steve sd listactive"), "boss #" + id + " hits=2");
        assertHas(run("hit steve", "data steve"), "struck Big Boss: 1 hits left", "name=Big Boss");
    }

    @Test
    void reloadCommandDespawnsTrackedMobsUnlessPersisting() throws Exception {
        template();
        run("as steve sd spawn boss");
        assertHas(run("sd reload", "as steve sd listactive"), "Configuration and mobs reloaded.", "No strike mobs are active.");
        config("active-mobs.persist-on-reload", true);
        run("as steve sd spawn boss", "hit steve");
        // After one hit the persisted mob shows 9 of its 10 hits.
        assertHas(run("sd reload", "as steve sd listactive"), "boss #", "hits=9");
    }
}
