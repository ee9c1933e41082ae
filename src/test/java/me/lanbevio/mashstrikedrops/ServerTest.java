package me.lanbevio.mashstrikedrops;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Each test gets the stand-in server in a temporary folder, with the plug-in enabled from the
 * build's classes, and types console lines into it.
 */
abstract class ServerTest {
    @TempDir
    Path folder;
    StandInServer server;

    interface Action {
        void run() throws Exception;
    }

    @BeforeEach
    void startServer() throws Exception {
        server = new StandInServer(folder.toFile());
        capture(server::start);
    }

    @AfterEach
    void stopServer() throws Exception {
        capture(server::stop);
    }

    static String capture(Action action) throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.setOut(console);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }

    /**
     * Runs console lines and returns what they printed.
     */
    String run(String... lines) throws Exception {
        return capture(() -> {
            for (String line : lines) {
                server.line(line);
            }
        });
    }

    /**
     * Creates the template boss shown as "&cBig Boss" and applies each "sd modify boss ..." tail.
     */
    void template(String... modifications) throws Exception {
        run("as steve sd create boss &cBig Boss");
        for (String modification : modifications) {
            run("as steve sd modify boss " + modification);
        }
    }

    /**
     * Sets a key of config.yml on disk, then /sd reload.
     */
    void config(String path, Object value) throws Exception {
        File file = plugin("config.yml").toFile();
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        config.set(path, value);
        config.save(file);
        run("sd reload");
    }

    Path plugin(String name) {
        return folder.resolve("plugins/MashStrikeDrops/" + name);
    }

    String mobFile(String id) throws Exception {
        return Files.readString(plugin("Mobs/" + id + ".yml"));
    }

    /**
     * The active id of the strike mob nearest to steve.
     */
    String activeId() throws Exception {
        Matcher matcher = Pattern.compile("active-id=(\\w+)").matcher(run("data steve"));
        assertTrue(matcher.find());
        return matcher.group(1);
    }

    static void assertHas(String output, String... parts) {
        for (String part : parts) {
            assertTrue(output.contains(part), () -> "missing \"" + part + "\" in:\n" + output);
        }
    }

    static void assertLacks(String output, String... parts) {
        for (String part : parts) {
            assertFalse(output.contains(part), () -> "unexpected \"" + part + "\" in:\n" + output);
        }
    }
}
