// Stand-in for the Paper API (not the real thing): 36 slots of up to 64 items; slot 0 is the main hand.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;
import java.util.stream.Collectors;

import org.bukkit.Material;

/**
 * Unlike Paper, the main hand is always slot 0 here rather than the hotbar slot the player holds.
 */
public class PlayerInventory {
    /**
     * Paper limits each stack by its material, for example 16 for ender pearls; this stub allows
     * 64 for every item.
     */
    private static final int MAX_STACK = 64;
    private final ItemStack[] slots = new ItemStack[36];

    public ItemStack getItemInMainHand() {
        return slots[0] == null ? new ItemStack(Material.AIR, 0) : slots[0];
    }

    public void setItemInMainHand(ItemStack item) {
        slots[0] = item;
    }

    /**
     * Fills similar stacks first, then empty slots; returns what did not fit under index 0.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack item) {
        int left = item.getAmount();
        for (int i = 0; i < slots.length && left > 0; i++) {
            if (item.isSimilar(slots[i]) && slots[i].getAmount() < MAX_STACK) {
                int added = Math.min(left, MAX_STACK - slots[i].getAmount());
                slots[i].setAmount(slots[i].getAmount() + added);
                left -= added;
            }
        }
        for (int i = 0; i < slots.length && left > 0; i++) {
            if (slots[i] == null) {
                slots[i] = item.clone();
                slots[i].setAmount(Math.min(left, MAX_STACK));
                left -= slots[i].getAmount();
            }
        }
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        if (left > 0) {
            ItemStack rest = item.clone();
            rest.setAmount(left);
            leftover.put(0, rest);
        }
        return leftover;
    }

    @Override
    public String toString() {
        return Arrays.stream(slots).filter(Objects::nonNull).map(stack -> stack.getType() + " x" + stack.getAmount()).collect(Collectors.joining(", "));
    }
}
