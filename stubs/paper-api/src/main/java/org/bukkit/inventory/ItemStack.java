// Stand-in for the Paper API (not the real thing): a stack of one material, with an optional display name.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private int amount;
    private Component displayName;

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /**
     * Never null here, even for air, where Paper returns null for air.
     */
    public ItemMeta getItemMeta() {
        return new ItemMeta(displayName);
    }

    public void setItemMeta(ItemMeta meta) {
        displayName = meta.displayName();
    }

    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && Objects.equals(displayName, other.displayName);
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.displayName = displayName;
        return copy;
    }

    /**
     * The keys material, amount and name belong to this stub only; Paper's serialize writes a
     * different map.
     */
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("material", type.name());
        map.put("amount", amount);
        if (displayName != null) {
            map.put("name", PlainTextComponentSerializer.plainText().serialize(displayName));
        }
        return map;
    }

    public static ItemStack deserialize(Map<?, ?> map) {
        ItemStack stack = new ItemStack(Material.valueOf(String.valueOf(map.get("material"))), map.get("amount") instanceof Number number ? number.intValue() : 1);
        if (map.get("name") != null) {
            stack.displayName = Component.text(String.valueOf(map.get("name")));
        }
        return stack;
    }
}
