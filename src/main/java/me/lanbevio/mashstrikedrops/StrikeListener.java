/*
 * Replaces normal damage on tracked mobs with a hit counter and rewards. onStrike maps the damager
 * to a player, looks the entity up in the plugin's active mob manager, applies the template
 * cooldown and cancels the damage. It then counts the hit, hands out a random drop and a random
 * command group, and either broadcasts a hit message with knockback and a sound or, once no hits
 * remain, runs the final drop, final commands, death broadcast, sound and top-hitter list before
 * removing the mob. The other handlers keep tracked mobs from environmental damage, strip their
 * vanilla death loot and experience, and block name tags on them. Settings are read from the
 * plugin config at each event rather than stored here.
 */
package me.lanbevio.mashstrikedrops;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.util.Vector;

public final class StrikeListener implements Listener {

    /**
     * Source of the config, the message service and the active mob manager used throughout.
     */
    private final MashStrikeDropsPlugin plugin;

    public StrikeListener(MashStrikeDropsPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(ignoreCancelled = true)
    public void onStrike(EntityDamageByEntityEvent event) {
        // For damagers that resolve to no player the method returns early and leaves the event
        // untouched.
        Player player = resolvePlayer(event.getDamager());
        if (player == null) {
            return;
        }
        // Null means the entity is not a tracked strike mob.
        ActiveMob activeMob = plugin.activeMobManager().get(event.getEntity());
        if (activeMob == null) {
            return;
        }
        // canHit also sets the next allowed time, so it must run only once per accepted hit. A hit
        // during the cooldown is not counted, and its vanilla damage is cancelled too.
        if (!canHit(activeMob)) {
            event.setCancelled(true);
            return;
        }

        // Accepted hits are cancelled as well, so the mob's health never drops from player hits
        // and the hit counter alone decides when it ends.
        event.setCancelled(true);
        activeMob.recordHit(player);
        // A returned value at or below zero marks this as the killing hit.
        int remaining = activeMob.decreaseHits();
        plugin.activeMobManager().updateRemainingHits(activeMob);

        // Per-hit rewards and commands run on every accepted hit, including the last, so a killing
        // hit yields both a regular drop and a final drop.
        ItemStack reward = rewardPlayer(player, activeMob);
        executeCommands(player, activeMob.template());

        // The hit broadcast is sent only while hits remain; the killing hit gets the death
        // broadcast instead.
        if (remaining > 0 && plugin.getConfig().getBoolean("hit-message.enabled", true)) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("player", player.getName());
            placeholders.put("mob", displayName(activeMob.template()));
            placeholders.put("hits", Integer.toString(Math.max(remaining, 0)));
            // Shows "nothing" when the template has no per-hit drops.
            placeholders.put("drop", reward == null ? "nothing" : displayItem(reward));
            for (Player online : Bukkit.getOnlinePlayers()) {
                plugin.messages().send(online, "hit", placeholders);
            }
        }

        if (remaining <= 0) {
            ItemStack finalDrop = rewardFinalDrop(player, activeMob);
            executeFinalCommands(player, activeMob.template());
            // Names the final drop when one was given, otherwise this hit's regular reward.
            sendDeathMessage(player.getName(), finalDrop != null ? finalDrop : reward, activeMob.template());
            // Sound, top-hitter list and death message all run before the mob is removed from the
            // manager.
            playSound(plugin.getConfig().getString("sounds.death"), activeMob.entity().getLocation());
            sendTopHitters(activeMob);
            plugin.activeMobManager().remove(activeMob);
        } else {
            if (activeMob.template().knockback()) {
                applyKnockback(player, activeMob.entity());
            } else {
                // With knockback disabled the velocity is set to zero so the mob stays where it
                // stands.
                activeMob.entity().setVelocity(new Vector(0, 0, 0));
            }
            playSound(plugin.getConfig().getString("sounds.hit"), activeMob.entity().getLocation());
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onGeneralDamage(EntityDamageEvent event) {
        // Entity-on-entity damage is left to onStrike.
        if (event instanceof EntityDamageByEntityEvent) {
            return;
        }
        ActiveMob activeMob = plugin.activeMobManager().get(event.getEntity());
        if (activeMob == null) {
            return;
        }
        switch (event.getCause()) {
            // These causes are cancelled and the mob keeps going.
            case FALL, FIRE, FIRE_TICK, LAVA, DROWNING -> event.setCancelled(true);
            default -> {
                // Any other environmental damage ends the mob without rewards
                event.setCancelled(true);
                // "Environment" fills the player placeholder, and with no reward the "mob-death"
                // message key is used when the template has no custom text.
                sendDeathMessage("Environment", null, activeMob.template());
                playSound(plugin.getConfig().getString("sounds.death"), activeMob.entity().getLocation());
                plugin.activeMobManager().remove(activeMob);
            }
        }
    }

    @EventHandler
    public void onDeath(EntityDeathEvent event) {
        ActiveMob activeMob = plugin.activeMobManager().get(event.getEntity());
        if (activeMob == null) {
            return;
        }
        // Whatever way a tracked mob dies, its vanilla loot and experience are removed and it is
        // untracked.
        event.getDrops().clear();
        event.setDroppedExp(0);
        plugin.activeMobManager().remove(activeMob);
    }

    @EventHandler(ignoreCancelled = true)
    public void onNameTag(PlayerInteractEntityEvent event) {
        if (plugin.activeMobManager().get(event.getRightClicked()) == null) {
            return;
        }
        ItemStack hand = event.getPlayer().getInventory().getItemInMainHand();
        // Only a name tag held in the main hand is checked.
        if (hand.getType() == Material.NAME_TAG) {
            event.setCancelled(true);
        }
    }

    private Player resolvePlayer(Entity damager) {
        if (damager instanceof Player player) {
            return player;
        }
        // AbstractArrow also covers tridents; other projectiles resolve to null.
        if (damager instanceof AbstractArrow arrow && arrow.getShooter() instanceof Player shooter) {
            return shooter;
        }
        return null;
    }

    private ItemStack rewardPlayer(Player player, ActiveMob activeMob) {
        MobTemplate template = activeMob.template();
        boolean direct = plugin.getConfig().getBoolean("drops.give-directly", true);

        if (template.drops().isEmpty()) {
            return null;
        }
        // Picks uniformly among the pool and clones, so the template's own stack is never handed
        // out or changed.
        ItemStack stack = template.drops().get(ThreadLocalRandom.current().nextInt(template.drops().size())).clone();
        if (direct) {
            // addItem returns the part that did not fit, and that part is dropped at the player's
            // feet.
            Map<Integer, ItemStack> leftover = player.getInventory().addItem(stack);
            for (ItemStack item : leftover.values()) {
                player.getWorld().dropItemNaturally(player.getLocation(), item);
            }
        } else {
            // Otherwise the stack is thrown from the mob toward the player.
            throwReward(activeMob.entity().getLocation(), player, stack);
        }
        // Returned so the caller can name the item in messages.
        return stack;
    }

    private void executeCommands(Player player, MobTemplate template) {
        ConsoleCommandSender consoleSender = Bukkit.getConsoleSender();
        if (!template.commands().isEmpty()) {
            List<String> keys = new ArrayList<>(template.commands().keySet());
            // Each group is equally likely whatever its size, e.g. with two keys each runs on half
            // the hits.
            String selected = keys.get(ThreadLocalRandom.current().nextInt(keys.size()));
            List<String> commands = template.commands().get(selected);
            if (commands != null) {
                for (String command : commands) {
                    Bukkit.dispatchCommand(consoleSender, replace(command, player, template));
                }
            }
        }

        // Global commands run after the template group on every accepted hit; a missing list
        // yields no commands.
        List<String> global = plugin.getConfig().getStringList("global-hit-commands");
        for (String command : global) {
            Bukkit.dispatchCommand(consoleSender, replace(command, player, template));
        }
    }

    /**
     * Unlike executeCommands, no global commands are added for the final hit.
     */
    private void executeFinalCommands(Player player, MobTemplate template) {
        if (template.finalCommands().isEmpty()) {
            return;
        }
        ConsoleCommandSender consoleSender = Bukkit.getConsoleSender();
        List<String> keys = new ArrayList<>(template.finalCommands().keySet());
        String selected = keys.get(ThreadLocalRandom.current().nextInt(keys.size()));
        List<String> commands = template.finalCommands().get(selected);
        if (commands == null || commands.isEmpty()) {
            return;
        }
        for (String command : commands) {
            Bukkit.dispatchCommand(consoleSender, replace(command, player, template));
        }
    }

    private ItemStack rewardFinalDrop(Player player, ActiveMob activeMob) {
        MobTemplate template = activeMob.template();
        if (template.finalDrops().isEmpty()) {
            return null;
        }
        ItemStack stack = template.finalDrops().get(ThreadLocalRandom.current().nextInt(template.finalDrops().size())).clone();
        boolean direct = plugin.getConfig().getBoolean("drops.give-directly", true);

        if (direct) {
            Map<Integer, ItemStack> leftover = player.getInventory().addItem(stack);
            for (ItemStack item : leftover.values()) {
                player.getWorld().dropItemNaturally(player.getLocation(), item);
            }
        } else {
            throwReward(activeMob.entity().getLocation(), player, stack);
        }
        return stack;
    }

    private String replace(String command, Player player, MobTemplate template) {
        // Only %player% and %mob% are replaced; the mob name has its colour codes stripped, so
        // commands receive plain text.
        return command.replace("%player%", player.getName()).replace("%mob%", plainDisplayName(template));
    }

    private void sendDeathMessage(String killer, ItemStack reward, MobTemplate template) {
        // A non-blank template death message replaces the shared message keys and is sent with the
        // message prefix.
        String raw = template.deathMessage();
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("player", killer);
        placeholders.put("mob", displayName(template));
        placeholders.put("drop", reward == null ? "nothing" : displayItem(reward));
        if (raw != null && !raw.isBlank()) {
            for (Player online : Bukkit.getOnlinePlayers()) {
                online.sendMessage(plugin.messages().prefix().append(plugin.messages().parse(apply(raw, placeholders))));
            }
            return;
        }
        // Without custom text the key depends on whether any item was given.
        String key = reward == null ? "mob-death" : "mob-death-loot";
        for (Player online : Bukkit.getOnlinePlayers()) {
            plugin.messages().send(online, key, placeholders);
        }
    }

    private String displayName(MobTemplate template) {
        return template.displayPrimary();
    }

    private String plainDisplayName(MobTemplate template) {
        return ChatColor.stripColor(ChatUtil.color(template.displayPrimary()));
    }

    /**
     * Each %key% is replaced literally; placeholders with no matching key stay in the text.
     */
    private String apply(String raw, Map<String, String> placeholders) {
        String output = raw;
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            output = output.replace("%" + entry.getKey() + "%", entry.getValue());
        }
        return output;
    }

    private void playSound(String soundName, Location location) {
        if (soundName == null || soundName.isBlank()) {
            return;
        }
        try {
            // The name is uppercased to match the enum; an unknown name throws
            // IllegalArgumentException, which is ignored, so nothing plays.
            Sound sound = Sound.valueOf(soundName.toUpperCase(Locale.ROOT));
            location.getWorld().playSound(location, sound, 1.0F, 1.0F);
        } catch (IllegalArgumentException ignored) {
        }
    }

    private void applyKnockback(Player player, LivingEntity entity) {
        // Pushes away from the player; if both stand on the same spot it falls back to the reverse
        // of the player's facing direction.
        Vector direction = entity.getLocation().toVector().subtract(player.getLocation().toVector());
        if (direction.lengthSquared() == 0) {
            direction = player.getLocation().getDirection().multiply(-1);
        }
        // E.g. a mob three blocks east gives (3,0,0), normalized to (1,0,0), scaled to (0.4,0,0),
        // then lifted to (0.4,0.35,0).
        Vector velocity = direction.normalize().multiply(0.4).setY(0.35);
        entity.setVelocity(velocity);
    }

    private void throwReward(Location origin, Player player, ItemStack stack) {
        // Drops one block above the mob's position.
        Location dropLocation = origin.clone().add(0.0, 1.0, 0.0);
        Item dropped = origin.getWorld().dropItem(dropLocation, stack);
        Vector velocity = player.getEyeLocation().toVector().subtract(dropLocation.toVector());
        // A zero vector is skipped because normalizing it would divide by zero; otherwise the item
        // is aimed at the player's eyes at 0.35 with a 0.25 upward lift.
        if (velocity.lengthSquared() > 0) {
            dropped.setVelocity(velocity.normalize().multiply(0.35).setY(0.25));
        }
    }

    private void sendTopHitters(ActiveMob activeMob) {
        // Disabled unless top-hitters.enabled is set.
        if (!plugin.getConfig().getBoolean("top-hitters.enabled", false)) {
            return;
        }
        // Zero or negative amounts are raised to 1.
        int amount = Math.max(1, plugin.getConfig().getInt("top-hitters.amount", 5));
        String header = plugin.getConfig().getString("messages.top-hitters-header", "");
        String title = plugin.getConfig().getString("messages.top-hitters-title", "&6Top Hitters");
        String line = plugin.getConfig().getString("messages.top-hitters-line", "&e%pos%. &f%player% &7- &c%hits%");
        String footer = plugin.getConfig().getString("messages.top-hitters-footer", "");
        String mobName = displayName(activeMob.template());

        List<Map.Entry<UUID, Integer>> sorted = new ArrayList<>(activeMob.hitterCounts().entrySet());
        // Sorted by hit count, highest first; List.sort is stable, so ties keep the map's
        // iteration order.
        sorted.sort((first, second) -> Integer.compare(second.getValue(), first.getValue()));
        if (sorted.isEmpty()) {
            return;
        }

        // Header, title and footer only support %mob%; each ranking line supports %pos%, %player%
        // and %hits%.
        Map<String, String> headerPlaceholders = Map.of("mob", mobName);
        for (Player online : Bukkit.getOnlinePlayers()) {
            if (!header.isBlank()) {
                online.sendMessage(plugin.messages().parse(apply(header, headerPlaceholders)));
            }
            if (!title.isBlank()) {
                online.sendMessage(plugin.messages().parse(apply(title, headerPlaceholders)));
            }
        }

        int limit = Math.min(amount, sorted.size());
        for (int i = 0; i < limit; i++) {
            Map.Entry<UUID, Integer> entry = sorted.get(i);
            // Looked up as an offline player so hitters who have left still appear; an unknown
            // name shows as "Unknown".
            String name = plugin.getServer().getOfflinePlayer(entry.getKey()).getName();
            if (name == null) {
                name = "Unknown";
            }
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("pos", Integer.toString(i + 1));
            placeholders.put("player", name);
            placeholders.put("hits", Integer.toString(entry.getValue()));
            for (Player online : Bukkit.getOnlinePlayers()) {
                online.sendMessage(plugin.messages().parse(apply(line, placeholders)));
            }
        }
        for (Player online : Bukkit.getOnlinePlayers()) {
            if (!footer.isBlank()) {
                online.sendMessage(plugin.messages().parse(apply(footer, headerPlaceholders)));
            }
        }
    }

    private boolean canHit(ActiveMob activeMob) {
        double cooldownSeconds = activeMob.template().cooldownSeconds();
        // A zero or negative cooldown accepts every hit and leaves nextHitAllowedAt unchanged.
        if (cooldownSeconds <= 0) {
            return true;
        }
        long now = System.currentTimeMillis();
        if (now < activeMob.nextHitAllowedAt()) {
            return false;
        }
        // E.g. 1.5 seconds becomes 1500 ms; fractions of a millisecond are truncated by the cast.
        long next = now + (long) (cooldownSeconds * 1000L);
        activeMob.setNextHitAllowedAt(next);
        return true;
    }

    private String displayItem(ItemStack stack) {
        ItemMeta meta = stack.getItemMeta();
        // Uses the custom display name as plain text, otherwise the material's enum name such as
        // DIAMOND_SWORD.
        if (meta != null && meta.hasDisplayName() && meta.displayName() != null) {
            return PlainTextComponentSerializer.plainText().serialize(meta.displayName());
        }
        return stack.getType().name();
    }
}
