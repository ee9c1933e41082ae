package me.lanbevio.mashstrikedrops;

import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;

/**
 * Reads the messages section of the plug-in's config on each call, so a reload of config.yml takes
 * effect without telling this class. Every text goes through Legacy, so '&' colour codes work.
 */
public final class MessageService {
    private final MashStrikeDropsPlugin plugin;

    public MessageService(MashStrikeDropsPlugin plugin) {
        this.plugin = plugin;
    }

    public Component prefix() {
        return parse(plugin.getConfig().getString("messages.prefix", ""));
    }

    public Component parse(String text) {
        return Legacy.component(text);
    }

    public void send(CommandSender sender, String key) {
        send(sender, key, Map.of());
    }

    /**
     * Each %name% is replaced before parsing. A blank or missing message sends nothing.
     */
    public void send(CommandSender sender, String key, Map<String, String> placeholders) {
        String raw = plugin.getConfig().getString("messages." + key, "");
        if (raw.isBlank()) {
            return;
        }
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            raw = raw.replace("%" + entry.getKey() + "%", entry.getValue());
        }
        sender.sendMessage(prefix().append(parse(raw)));
    }

    /**
     * The parsed lines of a list message such as help, without the prefix.
     */
    public List<Component> lines(String key) {
        return plugin.getConfig().getStringList("messages." + key).stream().map(this::parse).toList();
    }
}
