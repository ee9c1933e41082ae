// The stand-in server (not Paper): loads the plug-ins of plugins/ and reads console lines from
// standard input until "stop" or the end of input.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Unlike Paper, all plug-in jars share one class loader, and each plug-in is enabled in the order
 * its plugin.yml is found; depend and load order are not read.
 */
public final class StandInServer extends Server {
    private final File folder;
    private final Map<JavaPlugin, Map<?, ?>> plugins = new LinkedHashMap<>();

    public StandInServer(File folder) {
        this.folder = folder;
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."));
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line = in.readLine();
        while (line != null && server.line(line)) {
            line = in.readLine();
        }
        server.stop();
    }

    /**
     * Finds each plugin.yml through a loader over plugins/*.jar whose parent also sees the classpath,
     * then enables its main class.
     */
    public void start() throws Exception {
        File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        List<URL> urls = new ArrayList<>();
        for (File jar : jars == null ? new File[0] : jars) {
            urls.add(jar.toURI().toURL());
        }
        ClassLoader loader = new URLClassLoader(urls.toArray(URL[]::new), getClass().getClassLoader());
        for (URL url : Collections.list(loader.getResources("plugin.yml"))) {
            Map<?, ?> description;
            try (InputStream in = url.openStream()) {
                description = new Yaml().load(in);
            }
            enable(Class.forName(String.valueOf(description.get("main")), true, loader), description);
        }
    }

    public void stop() {
        List.copyOf(plugins.keySet()).forEach(this::disable);
    }

    /**
     * Runs one console line; false for "stop". A failure is printed, with its cause, and the console goes on.
     */
    public boolean line(String line) {
        String[] words = line.split(" ", 3);
        try {
            if (line.endsWith("\t")) {
                String request = line.substring(0, line.length() - 1);
                boolean asPlayer = request.startsWith("as ");
                String[] parts = request.split(" ", 3);
                CommandSender sender = asPlayer ? getPlayer(parts[1]) : getConsoleSender();
                System.out.println("[tab] " + String.join(" ", complete(sender, asPlayer ? parts[2] : request)));
                return true;
            }
            switch (words[0]) {
                case "stop" -> {
                    return false;
                }
                case "reload" -> reload();
                case "as" -> dispatchCommand(getPlayer(words[1]), words[2]);
                case "hold" -> hold(line.split(" ", 5));
                case "hit" -> fire(new EntityDamageByEntityEvent(getPlayer(words[1]), target(words[1]), DamageCause.ENTITY_ATTACK));
                case "shoot" -> {
                    Player player = getPlayer(words[1]);
                    fire(new EntityDamageByEntityEvent(new AbstractArrow(player.getEyeLocation(), player), target(words[1]), DamageCause.PROJECTILE));
                }
                case "damage" -> fire(new EntityDamageEvent(target(words[1]), DamageCause.valueOf(words[2])));
                case "kill" -> kill(target(words[1]));
                case "use" -> fire(new PlayerInteractEntityEvent(getPlayer(words[1]), target(words[1])));
                case "data" -> System.out.println(("[data] " + target(words[1])).replace("\n", "\\n"));
                case "inv" -> System.out.println("[inv " + words[1] + "] " + getPlayer(words[1]).getInventory());
                default -> {
                    if (!line.isBlank()) {
                        dispatchCommand(getConsoleSender(), line);
                    }
                }
            }
        } catch (Exception exception) {
            System.out.println("[error] " + exception + (exception.getCause() == null ? "" : ", caused by " + exception.getCause()));
        }
        return true;
    }

    /**
     * As Bukkit's /reload: each plug-in is disabled and a new instance of it enabled; the world stays.
     */
    private void reload() throws ReflectiveOperationException {
        for (Map.Entry<JavaPlugin, Map<?, ?>> entry : List.copyOf(plugins.entrySet())) {
            disable(entry.getKey());
            // Bukkit's reload loads each jar again in a new class loader. Here the same Class is
            // instantiated again, so static fields keep their values across a reload.
            enable(entry.getKey().getClass(), entry.getValue());
        }
    }

    private void enable(Class<?> main, Map<?, ?> description) throws ReflectiveOperationException {
        JavaPlugin plugin = (JavaPlugin) main.getDeclaredConstructor().newInstance();
        String name = String.valueOf(description.get("name"));
        plugin.init(this, name, new File(folder, "plugins/" + name));
        if (description.get("commands") instanceof Map<?, ?> commands) {
            commands.forEach((label, spec) -> {
                PluginCommand command = new PluginCommand(plugin);
                registerCommand(String.valueOf(label), command);
                Object aliases = spec instanceof Map<?, ?> map ? map.get("aliases") : null;
                for (Object alias : aliases instanceof List<?> list ? list : aliases == null ? List.of() : List.of(aliases)) {
                    registerCommand(String.valueOf(alias), command);
                }
            });
        }
        plugins.put(plugin, description);
        plugin.onEnable();
    }

    private void disable(JavaPlugin plugin) {
        plugin.onDisable();
        getPluginManager().unregisterEvents(plugin);
        unregisterCommands(plugin);
        plugins.remove(plugin);
    }

    private void hold(String[] words) {
        ItemStack stack = new ItemStack(Material.valueOf(words[2]), words.length > 3 ? Integer.parseInt(words[3]) : 1);
        if (words.length > 4) {
            ItemMeta meta = stack.getItemMeta();
            meta.displayName(Component.text(words[4]));
            stack.setItemMeta(meta);
        }
        getPlayer(words[1]).getInventory().setItemInMainHand(stack);
    }

    private void fire(Event event) {
        getPluginManager().callEvent(event);
        System.out.println("[event] " + event.getClass().getSimpleName() + (event.isCancelled() ? " cancelled" : " not cancelled"));
    }

    /**
     * The entity dies: what is left of its drops falls where it stood.
     */
    private void kill(LivingEntity entity) {
        // Every kill drops one rotten flesh and 5 experience, whatever the entity. On Paper, the
        // drops depend on the entity's type.
        EntityDeathEvent event = new EntityDeathEvent(entity, new ArrayList<>(List.of(new ItemStack(Material.ROTTEN_FLESH, 1))), 5);
        getPluginManager().callEvent(event);
        System.out.println("[event] EntityDeathEvent drops=" + event.getDrops().size() + " xp=" + event.getDroppedExp());
        event.getDrops().forEach(drop -> entity.getWorld().dropItemNaturally(entity.getLocation(), drop));
        entity.remove();
    }

    /**
     * The living entity, not a player, nearest to the player.
     */
    private LivingEntity target(String playerName) {
        Player player = getPlayer(playerName);
        return player.getWorld().getEntities().stream()
                .filter(entity -> entity instanceof LivingEntity && !(entity instanceof Player))
                .map(LivingEntity.class::cast)
                .min(Comparator.comparingDouble((Entity entity) -> entity.getLocation().toVector().subtract(player.getLocation().toVector()).lengthSquared()))
                .orElseThrow(() -> new IllegalStateException("No entity near " + playerName));
    }
}
