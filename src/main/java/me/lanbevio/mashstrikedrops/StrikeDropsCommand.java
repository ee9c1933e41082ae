/*
 * Parses the strike-mob admin command and its tab completion, and routes each subcommand to a
 * handler. Handlers edit mob templates in plugin.mobStorage(), spawn or control live mobs through
 * plugin.activeMobManager(), and reply through plugin.messages(). onCommand first checks the
 * sender type, then dispatches on the first argument; the modify branch dispatches again on the
 * third argument. Each edit handler changes the MobTemplate in place and then calls save. Failures
 * are reported as message keys, and onCommand still returns true, so Bukkit does not print the
 * command's own usage text. onTabComplete reads the same argument positions, so its suggestions
 * line up with what the handlers parse.
 */
package me.lanbevio.mashstrikedrops;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.DyeColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Registered as both executor and tab completer. It keeps no state beyond the plugin handle, so
 * every call reads the current storage and active-mob state.
 */
public final class StrikeDropsCommand implements CommandExecutor, TabCompleter {
    /**
     * Gives access to storage, the active-mob manager, messages, config and the server; every
     * handler reaches shared state only through it.
     */
    private final MashStrikeDropsPlugin plugin;

    public StrikeDropsCommand(MashStrikeDropsPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Always returns true, even for bad input, because each failure path already sends its own
     * message key. The player-only subcommands cast the sender to Player; that cast holds only
     * because the console gate above rejects those names for non-players first.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Subcommands (and the bare help) that non-player senders may run
        boolean consoleAllowed = args.length <= 0 || (
            "reload".equalsIgnoreCase(args[0])
                || "list".equalsIgnoreCase(args[0])
                || "delete".equalsIgnoreCase(args[0])
                || "modify".equalsIgnoreCase(args[0])
                || "clone".equalsIgnoreCase(args[0])
                || "spawn".equalsIgnoreCase(args[0])
        );
        // Example: the console running 'create boss Boss' fails this gate and gets 'usage'. 'help'
        // typed by the console also lands here, because for the console only an empty argument
        // list counts as help.
        if (!(sender instanceof Player) && !consoleAllowed) {
            plugin.messages().send(sender, "usage");
            return true;
        }
        if (args.length == 0 || "help".equalsIgnoreCase(args[0])) {
            plugin.messages().lines("help").forEach(sender::sendMessage);
            return true;
        }

        // Lowercased with Locale.ROOT so 'RELOAD' and 'Reload' match whatever the server's default
        // locale is.
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "reload" -> {
                // State is reloaded before the confirmation is sent, so the 'reloaded' text itself
                // comes from the freshly loaded messages.
                plugin.reloadPluginState();
                plugin.messages().send(sender, "reloaded");
            }
            case "create" -> create((Player) sender, args);
            case "clone" -> cloneMob(sender, args);
            case "list" -> listTemplates(sender);
            case "listactive" -> listActive((Player) sender);
            case "delete" -> delete(sender, args);
            case "active" -> activeControl((Player) sender, args);
            case "spawn" -> spawn(sender, args);
            case "modify" -> modify(sender, args);
            default -> plugin.messages().send(sender, "usage");
        }
        return true;
    }

    /**
     * Needs an id and at least one word of display text. 'create boss Big Boss' stores id 'boss'
     * with display input 'Big Boss'. The id is lowercased before the existence check, so ids are
     * case-insensitive in storage.
     */
    private void create(Player player, String[] args) {
        if (args.length < 3) {
            plugin.messages().send(player, "usage");
            return;
        }
        String id = args[1].toLowerCase(Locale.ROOT);
        if (plugin.mobStorage().exists(id)) {
            plugin.messages().send(player, "mob-exists", Map.of("mob", id));
            return;
        }
        // Rejoining with single spaces keeps the display text's case but collapses the spacing
        // between words.
        String display = String.join(" ", slice(args, 2));
        plugin.mobStorage().create(id, ChatUtil.parseDisplayInput(display));
        plugin.messages().send(player, "mob-created", Map.of("mob", id));
    }

    /**
     * Both ids are lowercased. The source is checked first, so a missing source gets
     * 'mob-not-found'. After that, a null from cloneTemplate is reported as the target id already
     * existing.
     */
    private void cloneMob(CommandSender sender, String[] args) {
        if (args.length < 3) {
            plugin.messages().send(sender, "usage");
            return;
        }
        String sourceId = args[1].toLowerCase(Locale.ROOT);
        String targetId = args[2].toLowerCase(Locale.ROOT);
        if (!plugin.mobStorage().exists(sourceId)) {
            plugin.messages().send(sender, "mob-not-found", Map.of("mob", sourceId));
            return;
        }
        if (plugin.mobStorage().cloneTemplate(sourceId, targetId) == null) {
            plugin.messages().send(sender, "mob-exists", Map.of("mob", targetId));
            return;
        }
        plugin.messages().send(sender, "mob-cloned", Map.of("source", sourceId, "target", targetId));
    }

    /**
     * Has two forms. A player typing exactly 'spawn <id>' spawns the mob at their own position.
     * Any other use needs a world and three coordinates, with an optional facing word as the
     * seventh argument. The template id is looked up as typed, without lowercasing.
     */
    private void spawn(CommandSender sender, String[] args) {
        if (args.length < 2) {
            plugin.messages().send(sender, "usage");
            return;
        }
        MobTemplate template = plugin.mobStorage().get(args[1]);
        if (template == null) {
            plugin.messages().send(sender, "mob-not-found", Map.of("mob", args[1]));
            return;
        }
        // For a player, the pattern binding supplies the spawn position in the short form. A
        // console sender with only two arguments falls through to the length check and gets
        // 'usage'.
        if (sender instanceof Player player && args.length == 2) {
            if (plugin.activeMobManager().spawn(player, template) == null) {
                plugin.messages().send(sender, "invalid-entity");
                return;
            }
            plugin.messages().send(sender, "mob-spawned", Map.of("mob", template.id()));
            broadcastSpawnMessage(player.getName(), template);
            return;
        }
        if (args.length < 6) {
            plugin.messages().send(sender, "usage");
            return;
        }
        // 'current' resolves only for players; from the console it yields null and the command
        // stops with 'usage'. An unknown world name stops the command the same way.
        World world = "current".equalsIgnoreCase(args[2])
            ? (sender instanceof Player player ? player.getWorld() : null)
            : plugin.getServer().getWorld(args[2]);
        if (world == null) {
            plugin.messages().send(sender, "usage");
            return;
        }
        // The base location feeds relative '~' coordinates. It is null for the console, so
        // parseCoordinate turns any '~' coordinate from there into null.
        Location base = sender instanceof Player player ? player.getLocation() : null;
        Double x = parseCoordinate(args[3], base == null ? null : base.getX());
        Double y = parseCoordinate(args[4], base == null ? null : base.getY());
        Double z = parseCoordinate(args[5], base == null ? null : base.getZ());
        if (x == null || y == null || z == null) {
            plugin.messages().send(sender, "invalid-number");
            return;
        }
        Location location = new Location(world, x, y, z);
        // The facing word sets only yaw; pitch stays at the Location default. An unrecognised
        // direction aborts the spawn instead of spawning with no facing.
        if (args.length >= 7) {
            Float yaw = parseFacingYaw(args[6]);
            if (yaw == null) {
                plugin.messages().send(sender, "usage");
                return;
            }
            location.setYaw(yaw);
        }
        // A null result means the manager did not spawn the template's entity, reported as
        // 'invalid-entity'. The broadcast below runs only after a successful spawn.
        if (plugin.activeMobManager().spawn(location, template) == null) {
            plugin.messages().send(sender, "invalid-entity");
            return;
        }
        plugin.messages().send(sender, "mob-spawned", Map.of("mob", template.id()));
        broadcastSpawnMessage(sender.getName(), template);
    }

    /**
     * Live instances are removed before the template is deleted, so no active mob is left tied to
     * a template that storage no longer holds.
     */
    private void delete(CommandSender sender, String[] args) {
        if (args.length < 2) {
            plugin.messages().send(sender, "usage");
            return;
        }
        String id = args[1].toLowerCase(Locale.ROOT);
        if (!plugin.mobStorage().exists(id)) {
            plugin.messages().send(sender, "mob-not-found", Map.of("mob", id));
            return;
        }
        plugin.activeMobManager().removeByTemplate(id);
        plugin.mobStorage().delete(id);
        plugin.messages().send(sender, "mob-deleted", Map.of("mob", id));
    }

    /**
     * Sorted by id for a stable listing. Each row shows the entity type, the configured hit count,
     * and how many regular drops are stored; final drops are not counted.
     */
    private void listTemplates(CommandSender sender) {
        List<MobTemplate> mobs = plugin.mobStorage().all().stream()
            .sorted(Comparator.comparing(MobTemplate::id))
            .toList();
        if (mobs.isEmpty()) {
            plugin.messages().send(sender, "no-mobs");
            return;
        }
        sender.sendMessage(plugin.messages().prefix().append(Component.text("Configured mobs:", NamedTextColor.GOLD)));
        for (MobTemplate template : mobs) {
            sender.sendMessage(Component.text(" - " + template.id() + " [" + template.entityType().name() + "] hits=" + template.hits() + " drops=" + template.drops().size(), NamedTextColor.YELLOW));
        }
    }

    /**
     * Each row carries clickable buttons whose commands rebuild 'active <action> <activeId>', the
     * exact argument order activeControl reads. Changing either side means changing both,
     * including the '/sd' label written into the click commands.
     */
    private void listActive(Player player) {
        List<ActiveMob> active = plugin.activeMobManager().all().stream()
            .sorted(Comparator.comparing(a -> a.template().id()))
            .toList();
        if (active.isEmpty()) {
            plugin.messages().send(player, "no-active-mobs");
            return;
        }
        player.sendMessage(plugin.messages().prefix().append(Component.text("Active strike mobs:", NamedTextColor.GOLD)));
        for (ActiveMob mob : active) {
            // The location is read when the list is built, so the coordinates shown may be stale
            // by the time a button is clicked.
            Location location = mob.entity().getLocation();
            Component tp = Component.text("[TP]", NamedTextColor.GREEN)
                .clickEvent(ClickEvent.runCommand("/sd active tp " + mob.activeId()))
                .hoverEvent(HoverEvent.showText(Component.text("Teleport to this mob")));
            Component tphere = Component.text("[TPHERE]", NamedTextColor.AQUA)
                .clickEvent(ClickEvent.runCommand("/sd active tphere " + mob.activeId()))
                .hoverEvent(HoverEvent.showText(Component.text("Bring this mob to you")));
            Component kill = Component.text("[KILL]", NamedTextColor.RED)
                .clickEvent(ClickEvent.runCommand("/sd active kill " + mob.activeId()))
                .hoverEvent(HoverEvent.showText(Component.text("Kill this mob")));
            // Resulting layout: '[TP] [TPHERE] [KILL] boss #<activeId> hits=<remaining> @ world
            // x,y,z'.
            Component row = Component.text()
                .append(tp)
                .append(Component.space())
                .append(tphere)
                .append(Component.space())
                .append(kill)
                .append(Component.space())
                .append(Component.text(mob.template().id() + " #" + mob.activeId() + " hits=" + mob.remainingHits() + " @ " + format(location), NamedTextColor.YELLOW))
                .build();
            player.sendMessage(row);
        }
    }

    /**
     * Requires at least 'modify <id> <branch> <value>', so every branch handler can read args[3]
     * without a bound check of its own; some re-check anyway. The id is lowercased before lookup.
     * Handlers receive the live template object, which they change and then save.
     */
    private void modify(CommandSender sender, String[] args) {
        if (args.length < 4) {
            plugin.messages().send(sender, "usage");
            return;
        }
        String mobId = args[1].toLowerCase(Locale.ROOT);
        MobTemplate template = plugin.mobStorage().get(mobId);
        if (template == null) {
            plugin.messages().send(sender, "mob-not-found", Map.of("mob", mobId));
            return;
        }
        String branch = args[2].toLowerCase(Locale.ROOT);
        switch (branch) {
            case "hits" -> updateHits(sender, template, args);
            case "display" -> updateDisplay(sender, template, args);
            case "changeid" -> updateId(sender, template, args);
            case "entity" -> updateEntity(sender, template, args);
            case "deathmessage" -> updateDeathMessage(sender, template, args);
            case "spawnmessage" -> updateSpawnMessage(sender, template, args);
            case "nbt" -> updateNbt(sender, template, args);
            case "knockback" -> updateKnockback(sender, template, args);
            case "ai" -> updateAi(sender, template, args);
            case "cooldown" -> updateCooldown(sender, template, args);
            case "scale" -> updateScale(sender, template, args);
            case "command" -> updateCommands(sender, template, args);
            case "finaldrop" -> updateFinalDrops(sender, template, args);
            case "drops" -> updateDrops(sender, template, args);
            default -> plugin.messages().send(sender, "usage");
        }
    }

    /**
     * The hit count must be a whole number of at least 1; '0', '-3' and '1.5' all give
     * 'invalid-number'.
     */
    private void updateHits(CommandSender sender, MobTemplate template, String[] args) {
        Integer amount = parseInteger(args[3]);
        if (amount == null || amount < 1) {
            plugin.messages().send(sender, "invalid-number");
            return;
        }
        // The change is made on the template object first and then written by save; the success
        // message is sent only after the save call.
        template.setHits(amount);
        plugin.mobStorage().save(template);
        plugin.messages().send(sender, "mob-updated", Map.of("mob", template.id()));
    }

    /**
     * 'reset' restores the default display. 'set' takes text from the fifth argument onward. Any
     * other fourth word is treated as the start of the text itself, so 'modify boss display &cBig
     * Boss' stores '&cBig Boss'.
     */
    private void updateDisplay(CommandSender sender, MobTemplate template, String[] args) {
        if (args.length < 4) {
            plugin.messages().send(sender, "usage");
            return;
        }
        String action = args[3].toLowerCase(Locale.ROOT);
        if ("reset".equals(action)) {
            template.resetDisplay();
        } else {
            // The text keeps its original case because slice reads from args, not from the
            // lowercased action. Text that is blank after trimming is rejected below.
            int from = "set".equals(action) ? 4 : 3;
            String display = String.join(" ", slice(args, from)).trim();
            if (display.isEmpty()) {
                plugin.messages().send(sender, "usage");
                return;
            }
            template.setDisplayLines(ChatUtil.parseDisplayInput(display));
        }
        plugin.mobStorage().save(template);
        plugin.messages().send(sender, "mob-updated", Map.of("mob", template.id()));
    }

    /**
     * When rename returns false, the command answers with 'usage'. On success, live instances
     * under the old id are removed. No save call follows here, so the stored change rests on
     * rename.
     */
    private void updateId(CommandSender sender, MobTemplate template, String[] args) {
        String newId = args[3].toLowerCase(Locale.ROOT);
        String oldId = template.id();
        if (!plugin.mobStorage().rename(oldId, newId)) {
            plugin.messages().send(sender, "usage");
            return;
        }
        plugin.activeMobManager().removeByTemplate(oldId);
        plugin.messages().send(sender, "mob-renamed", Map.of("old", oldId, "new", newId));
    }

    /**
     * The name is uppercased to match the EntityType constant, so 'zombie' becomes ZOMBIE. valueOf
     * throws IllegalArgumentException for unknown names; it is caught here to send
     * 'invalid-entity' before anything is saved.
     */
    private void updateEntity(CommandSender sender, MobTemplate template, String[] args) {
        try {
            template.setEntityType(EntityType.valueOf(args[3].toUpperCase(Locale.ROOT)));
        } catch (IllegalArgumentException exception) {
            plugin.messages().send(sender, "invalid-entity");
            return;
        }
        plugin.mobStorage().save(template);
        plugin.messages().send(sender, "mob-updated", Map.of("mob", template.id()));
    }

    /**
     * Scale must be strictly positive: '0' and '-1' fail, '0.5' passes. A missing or unparseable
     * value gives 'invalid-scale' rather than 'invalid-number'.
     */
    private void updateScale(CommandSender sender, MobTemplate template, String[] args) {
        if (args.length < 4) {
            plugin.messages().send(sender, "usage");
            return;
        }
        Double value = parseDouble(args[3]);
        if (value == null || value <= 0.0d) {
            plugin.messages().send(sender, "invalid-scale");
            return;
        }
        template.setScale(value);
        plugin.mobStorage().save(template);
        plugin.messages().send(sender, "mob-updated", Map.of("mob", template.id()));
    }

    /**
     * Only 'set' and 'reset' are accepted; 'reset' stores null. Because the arguments are rejoined
     * with single spaces, the message text keeps its case but collapses repeated spaces.
     */
    private void updateDeathMessage(CommandSender sender, MobTemplate template, String[] args) {
        if (args.length < 4) {
            plugin.messages().send(sender, "usage");
            return;
        }
        String action = args[3].toLowerCase(Locale.ROOT);
        if ("reset".equals(action)) {
            template.setDeathMessage(null);
        } else if ("set".equals(action)) {
            String message = String.join(" ", slice(args, 4)).trim();
            if (message.isEmpty()) {
                plugin.messages().send(sender, "usage");
                return;
            }
            template.setDeathMessage(message);
        } else {
            plugin.messages().send(sender, "usage");
            return;
        }
        plugin.mobStorage().save(template);
        plugin.messages().send(sender, "mob-updated", Map.of("mob", template.id()));
    }

    /**
     * Follows the same set/reset rules as the death message. A null or blank spawn message makes
     * broadcastSpawnMessage fall back to the config text.
     */
    private void updateSpawnMessage(CommandSender sender, MobTemplate template, String[] args) {
        if (args.length < 4) {
            plugin.messages().send(sender, "usage");
            return;
        }
        String action = args[3].toLowerCase(Locale.ROOT);
        if ("reset".equals(action)) {
            template.setSpawnMessage(null);
        } else if ("set".equals(action)) {
            String message = String.join(" ", slice(args, 4)).trim();
            if (message.isEmpty()) {
                plugin.messages().send(sender, "usage");
                return;
            }
            template.setSpawnMessage(message);
        } else {
            plugin.messages().send(sender, "usage");
            return;
        }
        plugin.mobStorage().save(template);
        plugin.messages().send(sender, "mob-updated", Map.of("mob", template.id()));
    }

    /**
     * Expects 'modify <id> nbt <pack> <field> <value>'. The pack name is normalised (lowercased,
     * underscores turned into hyphens) before the switch.
     */
    private void updateNbt(CommandSender sender, MobTemplate template, String[] args) {
        if (args.length < 6) {
            plugin.messages().send(sender, "usage");
            return;
        }
        String pack = normalizeNbtToken(args[3]);
        switch (pack) {
            case "common" -> updateNbtCommon(sender, template, args[4], args[5]);
            case "slime", "sheep", "villager", "turtle" -> updateNbtEntity(sender, template, pack, args[4], args[5]);
            default -> plugin.messages().send(sender, "usage");
        }
    }

    /**
     * The value must be exactly 'true', 'false' or 'reset' as written. This check is
     * case-sensitive; only the turtle path lowercases the value before calling in. 'reset' becomes
     * null, which is what each setter receives.
     */
    private void updateNbtCommon(CommandSender sender, MobTemplate template, String fieldInput, String value) {
        String field = normalizeNbtToken(fieldInput);
        boolean validValue = "true".equals(value) || "false".equals(value) || "reset".equals(value);
        if (!validValue) {
            plugin.messages().send(sender, "usage");
            return;
        }
        Boolean setting = "reset".equals(value) ? null : Boolean.parseBoolean(value);
        switch (field) {
            case "baby" -> template.setBaby(setting);
            case "glowing" -> template.setGlowing(setting);
            case "silent" -> template.setSilent(setting);
            case "invulnerable" -> template.setInvulnerable(setting);
            case "gravity" -> template.setGravity(setting);
            case "custom-name-visible" -> template.setCustomNameVisible(setting);
            // The field is phrased as the negation of AI: 'no-ai true' calls setAi(false) and
            // 'no-ai false' calls setAi(true). 'reset' also calls setAi(true), because this path
            // passes no null to setAi.
            case "no-ai" -> template.setAi(setting == null ? true : !setting);
            // An unknown field returns here, so nothing is saved and no update message is sent.
            default -> {
                plugin.messages().send(sender, "usage");
                return;
            }
        }
        plugin.mobStorage().save(template);
        plugin.messages().send(sender, "mob-updated", Map.of("mob", template.id()));
    }

    /**
     * Each pack accepts exactly one field. The value is lowercased so 'RESET' and number checks
     * work, then uppercased again for names stored as constants.
     */
    private void updateNbtEntity(CommandSender sender, MobTemplate template, String pack, String fieldInput, String valueInput) {
        String field = normalizeNbtToken(fieldInput);
        String value = valueInput.toLowerCase(Locale.ROOT);
        switch (pack) {
            case "slime" -> {
                if (!"size".equals(field)) {
                    plugin.messages().send(sender, "usage");
                    return;
                }
                if ("reset".equals(value)) {
                    template.setSlimeSize(null);
                } else {
                    // Any integer of 1 or more is stored; tab completion suggests only 1 to 4.
                    Integer size = parseInteger(value);
                    if (size == null || size < 1) {
                        plugin.messages().send(sender, "invalid-number");
                        return;
                    }
                    template.setSlimeSize(size);
                }
            }
            case "sheep" -> {
                if (!"color".equals(field)) {
                    plugin.messages().send(sender, "usage");
                    return;
                }
                if ("reset".equals(value)) {
                    template.setSheepColor(null);
                } else {
                    // Stored as an uppercased string, for example 'light_blue' becomes
                    // 'LIGHT_BLUE'; it is not resolved to a DyeColor at this point.
                    template.setSheepColor(value.toUpperCase(Locale.ROOT));
                }
            }
            case "villager" -> {
                if (!"profession".equals(field)) {
                    plugin.messages().send(sender, "usage");
                    return;
                }
                if ("reset".equals(value)) {
                    template.setVillagerProfession(null);
                } else {
                    // Stored as an uppercased string such as 'FARMER'; it is not resolved to a
                    // profession at this point.
                    template.setVillagerProfession(value.toUpperCase(Locale.ROOT));
                }
            }
            case "turtle" -> {
                if (!"baby".equals(field)) {
                    plugin.messages().send(sender, "usage");
                    return;
                }
                // Delegates to the common 'baby' handling, which saves and sends its own message.
                // This case therefore returns instead of falling through to the save below, which
                // would send the update message twice.
                updateNbtCommon(sender, template, "baby", value);
                return;
            }
            default -> {
                plugin.messages().send(sender, "usage");
                return;
            }
        }
        plugin.mobStorage().save(template);
        plugin.messages().send(sender, "mob-updated", Map.of("mob", template.id()));
    }

    /**
     * Only 'true' or 'false' (in any case) is accepted. Unlike the nbt flags there is no 'reset',
     * so a plain boolean is always stored.
     */
    private void updateKnockback(CommandSender sender, MobTemplate template, String[] args) {
        if (args.length < 4) {
            plugin.messages().send(sender, "usage");
            return;
        }
        String value = args[3].toLowerCase(Locale.ROOT);
        if (!"true".equals(value) && !"false".equals(value)) {
            plugin.messages().send(sender, "usage");
            return;
        }
        template.setKnockback(Boolean.parseBoolean(value));
        plugin.mobStorage().save(template);
        plugin.messages().send(sender, "mob-updated", Map.of("mob", template.id()));
    }

    /**
     * Toggles AI directly. It writes the same setting as the nbt common 'no-ai' field but with the
     * opposite sense, so 'ai true' equals 'no-ai false'.
     */
    private void updateAi(CommandSender sender, MobTemplate template, String[] args) {
        if (args.length < 4) {
            plugin.messages().send(sender, "usage");
            return;
        }
        String value = args[3].toLowerCase(Locale.ROOT);
        if (!"true".equals(value) && !"false".equals(value)) {
            plugin.messages().send(sender, "usage");
            return;
        }
        template.setAi(Boolean.parseBoolean(value));
        plugin.mobStorage().save(template);
        plugin.messages().send(sender, "mob-updated", Map.of("mob", template.id()));
    }

    /**
     * Takes seconds as a decimal. Zero is allowed, since only negative values are rejected: '2.5'
     * stores 2.5 and '0' stores 0.
     */
    private void updateCooldown(CommandSender sender, MobTemplate template, String[] args) {
        if (args.length < 4) {
            plugin.messages().send(sender, "usage");
            return;
        }
        Double value = parseDouble(args[3]);
        if (value == null || value < 0.0d) {
            plugin.messages().send(sender, "invalid-number");
            return;
        }
        template.setCooldownSeconds(value);
        plugin.mobStorage().save(template);
        plugin.messages().send(sender, "mob-updated", Map.of("mob", template.id()));
    }

    /**
     * Commands are grouped under a lowercased id, and each id maps to a list. Adding twice under
     * 'reward' keeps both entries, in order. 'delete' drops the whole group for that id, not one
     * entry, and reports success even when the id was absent.
     */
    private void updateCommands(CommandSender sender, MobTemplate template, String[] args) {
        if (args.length < 4) {
            plugin.messages().send(sender, "usage");
            return;
        }
        String action = args[3].toLowerCase(Locale.ROOT);
        switch (action) {
            case "add" -> {
                if (args.length < 6) {
                    plugin.messages().send(sender, "usage");
                    return;
                }
                String id = args[4].toLowerCase(Locale.ROOT);
                // Command text is rejoined from the sixth argument on, with case kept: 'add reward
                // say hello' stores 'say hello' under 'reward'.
                String command = String.join(" ", slice(args, 5));
                // computeIfAbsent creates the group list on first use, so the first add for an id
                // never meets a missing list.
                template.commands().computeIfAbsent(id, key -> new ArrayList<>()).add(command);
                plugin.mobStorage().save(template);
                plugin.messages().send(sender, "command-added", Map.of("id", id));
            }
            case "delete" -> {
                if (args.length < 5) {
                    plugin.messages().send(sender, "usage");
                    return;
                }
                String id = args[4].toLowerCase(Locale.ROOT);
                template.commands().remove(id);
                plugin.mobStorage().save(template);
                plugin.messages().send(sender, "command-removed", Map.of("id", id));
            }
            case "list" -> {
                sender.sendMessage(plugin.messages().prefix().append(Component.text("Commands for " + template.id() + ":", NamedTextColor.GOLD)));
                if (template.commands().isEmpty()) {
                    sender.sendMessage(Component.text(" - none", NamedTextColor.GRAY));
                    return;
                }
                // Entries are numbered from 1 within each id, in stored order. The order of the
                // groups follows the map's iteration order.
                template.commands().forEach((id, value) -> {
                    if (value.isEmpty()) {
                        sender.sendMessage(Component.text(" - " + id + ": (empty)", NamedTextColor.GRAY));
                        return;
                    }
                    int index = 1;
                    for (String entry : value) {
                        sender.sendMessage(Component.text(" - " + id + " [" + index + "]: " + entry, NamedTextColor.YELLOW));
                        index++;
                    }
                });
            }
            default -> plugin.messages().send(sender, "usage");
        }
    }

    /**
     * The layout is 'modify <id> finaldrop <item|command> <action> ...'. Both the mode and the
     * action must be present before dispatch, and the handlers read any further arguments from
     * index 5.
     */
    private void updateFinalDrops(CommandSender sender, MobTemplate template, String[] args) {
        if (args.length < 4) {
            plugin.messages().send(sender, "usage");
            return;
        }
        String mode = args[3].toLowerCase(Locale.ROOT);
        if (args.length < 5) {
            plugin.messages().send(sender, "usage");
            return;
        }
        String action = args[4].toLowerCase(Locale.ROOT);
        switch (mode) {
            case "item" -> handleFinalItem(sender, template, action, args);
            case "command" -> handleFinalCommand(sender, template, action, args);
            default -> plugin.messages().send(sender, "usage");
        }
    }

    /**
     * 'add' needs a player who is holding something. The held stack is cloned, so later changes to
     * the player's hand do not alter the stored drop.
     */
    private void handleFinalItem(CommandSender sender, MobTemplate template, String action, String[] args) {
        switch (action) {
            case "add" -> {
                if (!(sender instanceof Player player)) {
                    plugin.messages().send(sender, "usage");
                    return;
                }
                ItemStack handItem = player.getInventory().getItemInMainHand();
                if (handItem.getType().isAir()) {
                    plugin.messages().send(sender, "drop-empty-hand");
                    return;
                }
                template.finalDrops().add(handItem.clone());
                plugin.mobStorage().save(template);
                // The reported id is the new list size, which is the 1-based index that 'delete'
                // expects for this item.
                plugin.messages().send(sender, "drop-added", Map.of("id", Integer.toString(template.finalDrops().size()), "mob", template.id()));
            }
            case "delete" -> {
                if (args.length < 6) {
                    plugin.messages().send(sender, "usage");
                    return;
                }
                // The index is 1-based and read from the sixth argument. With three final drops,
                // 'delete 3' removes list position 2. '0', '4' or a non-number gives
                // 'drop-missing', which echoes the raw input.
                Integer index = parseInteger(args[5]);
                if (index == null || index < 1 || index > template.finalDrops().size()) {
                    plugin.messages().send(sender, "drop-missing", Map.of("id", args[5]));
                    return;
                }
                // The subtraction produces a primitive int, so this calls List.remove(int) by
                // position and never remove(Object).
                template.finalDrops().remove(index - 1);
                plugin.mobStorage().save(template);
                plugin.messages().send(sender, "drop-removed", Map.of("id", Integer.toString(index), "mob", template.id()));
            }
            case "list" -> {
                sender.sendMessage(plugin.messages().prefix().append(Component.text("Final Drops for " + template.id() + ":", NamedTextColor.GOLD)));
                if (template.finalDrops().isEmpty()) {
                    sender.sendMessage(Component.text(" - none", NamedTextColor.GRAY));
                    return;
                }
                int index = 1;
                for (ItemStack drop : template.finalDrops()) {
                    sender.sendMessage(Component.text(" - " + index + " -> " + displayItem(drop), NamedTextColor.YELLOW));
                    index++;
                }
            }
            default -> plugin.messages().send(sender, "usage");
        }
    }

    /**
     * Follows the same grouping rules as regular commands but writes to finalCommands. Every
     * argument sits one place further right because of the extra mode word: the id is at args[5]
     * and the text starts at args[6].
     */
    private void handleFinalCommand(CommandSender sender, MobTemplate template, String action, String[] args) {
        switch (action) {
            case "add" -> {
                if (args.length < 7) {
                    plugin.messages().send(sender, "usage");
                    return;
                }
                String id = args[5].toLowerCase(Locale.ROOT);
                String command = String.join(" ", slice(args, 6));
                template.finalCommands().computeIfAbsent(id, key -> new ArrayList<>()).add(command);
                plugin.mobStorage().save(template);
                plugin.messages().send(sender, "command-added", Map.of("id", id));
            }
            case "delete" -> {
                if (args.length < 6) {
                    plugin.messages().send(sender, "usage");
                    return;
                }
                String id = args[5].toLowerCase(Locale.ROOT);
                template.finalCommands().remove(id);
                plugin.mobStorage().save(template);
                plugin.messages().send(sender, "command-removed", Map.of("id", id));
            }
            case "list" -> {
                sender.sendMessage(plugin.messages().prefix().append(Component.text("Final Commands for " + template.id() + ":", NamedTextColor.GOLD)));
                if (template.finalCommands().isEmpty()) {
                    sender.sendMessage(Component.text(" - none", NamedTextColor.GRAY));
                    return;
                }
                template.finalCommands().forEach((id, value) -> {
                    if (value.isEmpty()) {
                        sender.sendMessage(Component.text(" - " + id + ": (empty)", NamedTextColor.GRAY));
                        return;
                    }
                    int index = 1;
                    for (String entry : value) {
                        sender.sendMessage(Component.text(" - " + id + " [" + index + "]: " + entry, NamedTextColor.YELLOW));
                        index++;
                    }
                });
            }
            default -> plugin.messages().send(sender, "usage");
        }
    }

    /**
     * Regular drops use 'remove' where final item drops use 'delete', and the index is the fifth
     * argument instead of the sixth. Tab completion uses the same words.
     */
    private void updateDrops(CommandSender sender, MobTemplate template, String[] args) {
        if (args.length < 4) {
            plugin.messages().send(sender, "usage");
            return;
        }
        String action = args[3].toLowerCase(Locale.ROOT);
        switch (action) {
            case "add" -> {
                if (!(sender instanceof Player player)) {
                    plugin.messages().send(sender, "usage");
                    return;
                }
                ItemStack handItem = player.getInventory().getItemInMainHand();
                if (handItem.getType().isAir()) {
                    plugin.messages().send(sender, "drop-empty-hand");
                    return;
                }
                // The stack is cloned for the same reason as for final drops. The reported id is
                // the new size, usable directly with 'remove'.
                template.drops().add(handItem.clone());
                plugin.mobStorage().save(template);
                plugin.messages().send(sender, "drop-added", Map.of("id", Integer.toString(template.drops().size()), "mob", template.id()));
            }
            case "remove" -> {
                if (args.length < 5) {
                    plugin.messages().send(sender, "usage");
                    return;
                }
                // 1-based, so with two drops only '1' and '2' pass; the list position removed is
                // index - 1.
                Integer index = parseInteger(args[4]);
                if (index == null || index < 1 || index > template.drops().size()) {
                    plugin.messages().send(sender, "drop-missing", Map.of("id", args[4]));
                    return;
                }
                template.drops().remove(index - 1);
                plugin.mobStorage().save(template);
                plugin.messages().send(sender, "drop-removed", Map.of("id", Integer.toString(index), "mob", template.id()));
            }
            case "list" -> {
                sender.sendMessage(plugin.messages().prefix().append(Component.text("Drops for " + template.id() + ":", NamedTextColor.GOLD)));
                if (template.drops().isEmpty()) {
                    sender.sendMessage(Component.text(" - none", NamedTextColor.GRAY));
                    return;
                }
                int index = 1;
                for (ItemStack drop : template.drops()) {
                    sender.sendMessage(Component.text(" - " + index + " -> " + displayItem(drop), NamedTextColor.YELLOW));
                    index++;
                }
            }
            default -> plugin.messages().send(sender, "usage");
        }
    }

    /**
     * Expects 'active <tp|tphere|kill> <activeId>'. The id is checked before the action word, so a
     * bad action combined with an unknown id reports 'active-not-found' rather than 'usage'.
     */
    private void activeControl(Player player, String[] args) {
        if (args.length < 3) {
            plugin.messages().send(player, "usage");
            return;
        }
        ActiveMob activeMob = plugin.activeMobManager().get(args[2]);
        // An entity that is no longer valid (dead or unloaded) is treated as missing, so the
        // teleport and kill actions below run only on a valid entity.
        if (activeMob == null || !activeMob.entity().isValid()) {
            plugin.messages().send(player, "active-not-found");
            return;
        }
        switch (args[1].toLowerCase(Locale.ROOT)) {
            case "tp" -> {
                // tp moves the player to the mob; tphere below moves the mob to the player.
                player.teleport(activeMob.entity().getLocation());
                plugin.messages().send(player, "teleported");
            }
            case "tphere" -> {
                activeMob.entity().teleport(player.getLocation());
                plugin.messages().send(player, "teleported");
            }
            case "kill" -> {
                // The entity is removed from the world first and then deregistered from the
                // manager. Kill sends no confirmation message.
                activeMob.entity().remove();
                plugin.activeMobManager().remove(activeMob);
            }
            default -> plugin.messages().send(player, "usage");
        }
    }

    /**
     * Block coordinates are floored, so x = -0.5 shows as -1.
     */
    private String format(Location location) {
        return location.getWorld().getName() + " " + location.getBlockX() + "," + location.getBlockY() + "," + location.getBlockZ();
    }

    /**
     * Returns an empty list when from is at or past the end. Joining that list gives an empty
     * string, which callers treat as missing text.
     */
    private List<String> slice(String[] args, int from) {
        List<String> list = new ArrayList<>();
        for (int index = from; index < args.length; index++) {
            list.add(args[index]);
        }
        return list;
    }

    /**
     * Returning null instead of throwing lets callers handle bad input with one null check.
     * Numbers outside int range also fail to parse and return null.
     */
    private Integer parseInteger(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException exception) {
            return null;
        }
    }

    private Double parseDouble(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException exception) {
            return null;
        }
    }

    /**
     * Maps a compass word to Minecraft yaw, where 0 faces south and values grow clockwise: west is
     * 90, north 180 and east -90.
     */
    private Float parseFacingYaw(String value) {
        return switch (value.toLowerCase(Locale.ROOT)) {
            case "south" -> 0F;
            case "west" -> 90F;
            case "north" -> 180F;
            case "east" -> -90F;
            default -> null;
        };
    }

    /**
     * Accepts absolute numbers and '~' offsets from the sender's position. With base x = 100.5,
     * '~' gives 100.5, '~2' gives 102.5, '~-1.5' gives 99.0 and '12' gives 12.0. A '~' with no
     * base (console), or an offset that does not parse, yields null.
     */
    private Double parseCoordinate(String value, Double base) {
        if (value.startsWith("~")) {
            if (base == null) {
                return null;
            }
            if (value.length() == 1) {
                return base;
            }
            Double offset = parseDouble(value.substring(1));
            return offset == null ? null : base + offset;
        }
        return parseDouble(value);
    }

    /**
     * Lets users type 'NO_AI' or 'Custom_Name_Visible' and still match 'no-ai' and
     * 'custom-name-visible'.
     */
    private String normalizeNbtToken(String input) {
        return input.toLowerCase(Locale.ROOT).replace('_', '-');
    }

    /**
     * The template's own spawn message takes priority. A null or blank one falls back to the
     * config key 'messages.mob-spawn-broadcast'; if that is blank too, nothing is sent. The
     * %player% and %mob% tokens are substituted before the text is parsed, then every online
     * player receives it after the prefix.
     */
    private void broadcastSpawnMessage(String who, MobTemplate template) {
        String raw = template.spawnMessage();
        if (raw == null || raw.isBlank()) {
            raw = plugin.getConfig().getString("messages.mob-spawn-broadcast", "");
        }
        if (raw == null || raw.isBlank()) {
            return;
        }
        // who is the spawning sender's name, so a console spawn puts the console's name into
        // %player%.
        Map<String, String> placeholders = Map.of("player", who, "mob", template.displayPrimary());
        for (Player online : plugin.getServer().getOnlinePlayers()) {
            online.sendMessage(plugin.messages().prefix().append(plugin.messages().parse(apply(raw, placeholders))));
        }
    }

    /**
     * Branches are checked in order and the first match wins. The four-argument checks for
     * display, deathmessage, spawnmessage and nbt must therefore stay ahead of the general
     * four-argument modify block. The template is fetched only for modify and feeds the drop
     * indices, nbt packs and final command ids; an unknown id leaves it null and those lists
     * empty.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        MobTemplate template = null;
        if (args.length >= 2 && "modify".equalsIgnoreCase(args[0])) {
            template = plugin.mobStorage().get(args[1]);
        }
        if (args.length == 1) {
            return filter(args[0], List.of("help", "reload", "list", "listactive", "create", "clone", "spawn", "delete", "modify", "active"));
        }
        // Covers the template-id slot of the four subcommands that take one; ids are suggested as
        // stored.
        if (args.length == 2 && List.of("spawn", "delete", "modify", "clone").contains(args[0].toLowerCase(Locale.ROOT))) {
            return filter(args[1], plugin.mobStorage().all().stream().map(MobTemplate::id).toList());
        }
        if (args.length == 3 && "spawn".equalsIgnoreCase(args[0])) {
            // 'current' is listed first, ahead of the real world names, matching the keyword spawn
            // accepts in the same slot.
            List<String> worlds = new ArrayList<>(List.of("current"));
            for (World world : plugin.getServer().getWorlds()) {
                worlds.add(world.getName());
            }
            return filter(args[2], worlds);
        }
        // The three coordinate slots suggest only '~', leaving absolute numbers to the user; for
        // example 'spawn boss current 1' is completing the fourth argument.
        if (args.length >= 4 && args.length <= 6 && "spawn".equalsIgnoreCase(args[0])) {
            return filter(args[args.length - 1], List.of("~"));
        }
        // The seventh slot offers the four words parseFacingYaw understands.
        if (args.length == 7 && "spawn".equalsIgnoreCase(args[0])) {
            return filter(args[6], List.of("north", "south", "east", "west"));
        }
        if (args.length == 3 && "clone".equalsIgnoreCase(args[0])) {
            return List.of();
        }
        if (args.length == 2 && "active".equalsIgnoreCase(args[0])) {
            return filter(args[1], List.of("tp", "tphere", "kill"));
        }
        if (args.length == 3 && "active".equalsIgnoreCase(args[0])) {
            return filter(args[2], plugin.activeMobManager().all().stream().map(ActiveMob::activeId).toList());
        }
        // Lists every branch the modify switch handles, so a new branch needs an entry here as
        // well.
        if (args.length == 3 && "modify".equalsIgnoreCase(args[0])) {
            return filter(args[2], List.of("hits", "display", "changeid", "entity", "deathmessage", "spawnmessage", "nbt", "knockback", "ai", "cooldown", "scale", "command", "drops", "finaldrop"));
        }
        if (args.length == 4 && "modify".equalsIgnoreCase(args[0]) && "display".equalsIgnoreCase(args[2])) {
            return filter(args[3], List.of("set", "reset"));
        }
        if (args.length == 4 && "modify".equalsIgnoreCase(args[0]) && "deathmessage".equalsIgnoreCase(args[2])) {
            return filter(args[3], List.of("set", "reset"));
        }
        if (args.length == 4 && "modify".equalsIgnoreCase(args[0]) && "spawnmessage".equalsIgnoreCase(args[2])) {
            return filter(args[3], List.of("set", "reset"));
        }
        if (args.length == 4 && "modify".equalsIgnoreCase(args[0]) && "nbt".equalsIgnoreCase(args[2])) {
            return filter(args[3], nbtPackOptions(template));
        }
        if (args.length == 5 && "modify".equalsIgnoreCase(args[0]) && "nbt".equalsIgnoreCase(args[2])) {
            return filter(args[4], nbtFieldOptions(args[3]));
        }
        if (args.length == 6 && "modify".equalsIgnoreCase(args[0]) && "nbt".equalsIgnoreCase(args[2])) {
            return filter(args[5], nbtValueOptions(args[3], args[4]));
        }
        if (args.length == 4 && "modify".equalsIgnoreCase(args[0])) {
            if ("command".equalsIgnoreCase(args[2])) {
                return filter(args[3], List.of("add", "delete", "list"));
            }
            if ("drops".equalsIgnoreCase(args[2])) {
                return filter(args[3], List.of("add", "remove", "list"));
            }
            if ("finaldrop".equalsIgnoreCase(args[2])) {
                return filter(args[3], List.of("command", "item"));
            }
            if ("knockback".equalsIgnoreCase(args[2])) {
                return filter(args[3], List.of("true", "false"));
            }
            if ("ai".equalsIgnoreCase(args[2])) {
                return filter(args[3], List.of("true", "false"));
            }
            if ("entity".equalsIgnoreCase(args[2])) {
                return filter(args[3], Arrays.stream(EntityType.values()).map(Enum::name).toList());
            }
            if ("scale".equalsIgnoreCase(args[2])) {
                return List.of();
            }
        }
        // Suggests 1 up to the drop count, matching the 1-based index that updateDrops removes by.
        if (args.length == 5 && "modify".equalsIgnoreCase(args[0]) && "drops".equalsIgnoreCase(args[2]) && "remove".equalsIgnoreCase(args[3])) {
            if (template == null) {
                return List.of();
            }
            List<String> ids = new ArrayList<>();
            for (int i = 1; i <= template.drops().size(); i++) {
                ids.add(Integer.toString(i));
            }
            return filter(args[4], ids);
        }
        if (args.length == 5 && "modify".equalsIgnoreCase(args[0]) && "finaldrop".equalsIgnoreCase(args[2])) {
            return filter(args[4], List.of("add", "list", "delete"));
        }
        // Suggests 1 up to the final drop count, matching the index that handleFinalItem deletes
        // by.
        if (args.length == 6 && "modify".equalsIgnoreCase(args[0]) && "finaldrop".equalsIgnoreCase(args[2]) && "item".equalsIgnoreCase(args[3]) && "delete".equalsIgnoreCase(args[4])) {
            if (template == null) {
                return List.of();
            }
            List<String> ids = new ArrayList<>();
            for (int i = 1; i <= template.finalDrops().size(); i++) {
                ids.add(Integer.toString(i));
            }
            return filter(args[5], ids);
        }
        if (args.length == 6 && "modify".equalsIgnoreCase(args[0]) && "finaldrop".equalsIgnoreCase(args[2]) && "command".equalsIgnoreCase(args[3]) && "delete".equalsIgnoreCase(args[4])) {
            if (template == null) {
                return List.of();
            }
            // Offers existing group ids, since 'delete' removes a whole group by its id.
            return filter(args[5], new ArrayList<>(template.finalCommands().keySet()));
        }
        return List.of();
    }

    /**
     * Case-insensitive prefix match. An empty input matches every option, so a fresh argument slot
     * lists everything.
     */
    private List<String> filter(String input, List<String> options) {
        String lower = input.toLowerCase(Locale.ROOT);
        return options.stream().filter(option -> option.toLowerCase(Locale.ROOT).startsWith(lower)).collect(Collectors.toList());
    }

    /**
     * Starts with 'common', then the template's entity type in lowercase, then whichever of the
     * four special packs are not already present. A SHEEP template gives common, sheep, slime,
     * villager, turtle; a ZOMBIE template gives common, zombie, slime, sheep, villager, turtle.
     */
    private List<String> nbtPackOptions(MobTemplate template) {
        List<String> options = new ArrayList<>();
        options.add("common");
        if (template == null) {
            options.addAll(List.of("turtle", "slime", "sheep", "villager"));
            return options;
        }
        options.add(template.entityType().name().toLowerCase(Locale.ROOT));
        if (!options.contains("slime")) {
            options.add("slime");
        }
        if (!options.contains("sheep")) {
            options.add("sheep");
        }
        if (!options.contains("villager")) {
            options.add("villager");
        }
        if (!options.contains("turtle")) {
            options.add("turtle");
        }
        return options;
    }

    /**
     * Field names per pack, matching the single field each pack accepts in updateNbtEntity and the
     * seven common fields in updateNbtCommon.
     */
    private List<String> nbtFieldOptions(String packInput) {
        String pack = normalizeNbtToken(packInput);
        return switch (pack) {
            case "common" -> List.of("baby", "glowing", "silent", "invulnerable", "custom-name-visible", "no-ai", "gravity");
            case "turtle" -> List.of("baby");
            case "slime" -> List.of("size");
            case "sheep" -> List.of("color");
            case "villager" -> List.of("profession");
            default -> List.of();
        };
    }

    /**
     * Any common field gets the true/false/reset trio whatever the field name. Slime sizes 1 to 4
     * are suggestions only. Lists built from constants use the constant names and append 'reset'.
     */
    private List<String> nbtValueOptions(String packInput, String fieldInput) {
        String pack = normalizeNbtToken(packInput);
        String field = normalizeNbtToken(fieldInput);
        if ("common".equals(pack) || ("turtle".equals(pack) && "baby".equals(field))) {
            return List.of("true", "false", "reset");
        }
        if ("slime".equals(pack) && "size".equals(field)) {
            return List.of("1", "2", "3", "4", "reset");
        }
        if ("sheep".equals(pack) && "color".equals(field)) {
            List<String> options = Arrays.stream(DyeColor.values()).map(Enum::name).collect(Collectors.toCollection(ArrayList::new));
            options.add("reset");
            return options;
        }
        if ("villager".equals(pack) && "profession".equals(field)) {
            List<String> options = Arrays.stream(Villager.Profession.values()).map(profession -> profession.name()).collect(Collectors.toCollection(ArrayList::new));
            options.add("reset");
            return options;
        }
        return List.of();
    }

    /**
     * Replaces every occurrence of each '%key%' token as plain text; tokens with no matching key
     * are left as they are.
     */
    private String apply(String raw, Map<String, String> placeholders) {
        String output = raw;
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            output = output.replace("%" + entry.getKey() + "%", entry.getValue());
        }
        return output;
    }

    /**
     * Uses the custom display name as plain text when one is set, otherwise the material name,
     * such as DIAMOND_SWORD.
     */
    private String displayItem(ItemStack stack) {
        ItemMeta meta = stack.getItemMeta();
        if (meta == null || !meta.hasDisplayName() || meta.displayName() == null) {
            return stack.getType().name();
        }
        return PlainTextComponentSerializer.plainText().serialize(meta.displayName());
    }
}
