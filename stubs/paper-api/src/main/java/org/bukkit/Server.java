// Stand-in for the Paper API (not the real thing): the server's world, players, commands and events.
package org.bukkit;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
    private final PluginManager pluginManager = new PluginManager();
    private final List<World> worlds = List.of(new World("world"));
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public void sendMessage(Component message) {
            System.out.println(PlainTextComponentSerializer.plainText().serialize(message));
        }
    };

    public Server() {
        Bukkit.setServer(this);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public List<World> getWorlds() {
        return worlds;
    }

    public World getWorld(String name) {
        return worlds.stream().filter(world -> world.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        for (Player player : players.values()) {
            if (player.getUniqueId().equals(id)) {
                return player;
            }
        }
        // An id that matches no online player gives a player with a null name in this stub, while
        // Paper can still know the name of someone who has played before.
        return () -> null;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    /**
     * The player of that name; one not seen before joins at 0, 64, 0 of the default world.
     */
    public Player getPlayer(String name) {
        // A name that is not online creates and adds a new player here, unlike Paper, where
        // getPlayer returns null for anyone not online.
        return players.computeIfAbsent(name, key -> (Player) worlds.get(0).addEntity(new Player(key, new Location(worlds.get(0), 0, 64, 0))));
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    public void registerCommand(String label, PluginCommand command) {
        commands.put(label.toLowerCase(Locale.ROOT), command);
    }

    public void unregisterCommands(JavaPlugin plugin) {
        commands.values().removeIf(command -> command.getPlugin() == plugin);
    }

    /**
     * Splits on single spaces and keeps a trailing empty argument; a leading '/' is dropped.
     */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        System.out.println(sender.getName() + " issued server command: /" + line);
        String[] words = line.split(" ", -1);
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) {
            System.out.println("Unknown command: " + words[0]);
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public List<String> complete(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = getPluginCommand(words[0]);
        return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }
}
