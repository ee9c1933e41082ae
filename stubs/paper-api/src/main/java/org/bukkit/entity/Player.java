// Stand-in for the Paper API (not the real thing): a player prints what it is sent as "[name] text".
package org.bukkit.entity;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player extends LivingEntity implements CommandSender, OfflinePlayer {
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();

    public Player(String name, Location location) {
        super(EntityType.PLAYER, location);
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public void sendMessage(Component message) {
        System.out.println("[" + name + "] " + PlainTextComponentSerializer.plainText().serialize(message));
    }
}
