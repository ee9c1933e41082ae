/*
 * Wires the plugin together at startup: it saves the default config, builds the message, template
 * and active-mob services, reloads state, registers the strike listener and binds the strikedrops
 * command. Two settings decide what happens to live mobs. persist-on-reload chooses between
 * removing them and rescanning them on each reload, while persist-on-disable keeps them through
 * shutdown and rescans them on enable.
 */
package me.lanbevio.mashstrikedrops;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class MashStrikeDropsPlugin extends JavaPlugin {
    private MessageService messages;
    private MobStorage mobStorage;
    private ActiveMobManager activeMobManager;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        messages = new MessageService(this);
        mobStorage = new MobStorage(this);
        activeMobManager = new ActiveMobManager(this);

        // Needs mobStorage and activeMobManager already built, since it uses both.
        reloadPluginState();
        if (getConfig().getBoolean("active-mobs.persist-on-disable", false)) {
            // When persist-on-reload is also on, this is a second scan; entries are keyed the same
            // way, so it replaces them.
            activeMobManager.restoreExisting();
        }

        getServer().getPluginManager().registerEvents(new StrikeListener(this), this);
        StrikeDropsCommand commandExecutor = new StrikeDropsCommand(this);
        PluginCommand command = getCommand("strikedrops");
        // getCommand gives null when the command is not declared for this plugin, and the plugin
        // then runs without it.
        if (command != null) {
            command.setExecutor(commandExecutor);
            command.setTabCompleter(commandExecutor);
        }
    }

    @Override
    public void onDisable() {
        // The null check covers a startup that failed before the manager was built. Without
        // persistence, every tracked mob entity is removed.
        if (activeMobManager != null && !getConfig().getBoolean("active-mobs.persist-on-disable", false)) {
            activeMobManager.clearAll();
        }
    }

    public void reloadPluginState() {
        reloadConfig();
        boolean persist = getConfig().getBoolean("active-mobs.persist-on-reload", false);
        // Clearing happens before the templates reload and the rescan after it, so a mob without a
        // snapshot is matched against the freshly loaded templates.
        if (!persist) {
            activeMobManager.clearAll();
        } else {
            activeMobManager.clearCacheOnly();
        }
        mobStorage.reload();
        if (persist) {
            activeMobManager.restoreExisting();
        }
    }

    public MessageService messages() {
        return messages;
    }

    public MobStorage mobStorage() {
        return mobStorage;
    }

    public ActiveMobManager activeMobManager() {
        return activeMobManager;
    }
}
