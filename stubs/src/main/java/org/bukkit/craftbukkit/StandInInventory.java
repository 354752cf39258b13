// Stand-in for CraftBukkit's inventories (the real server is not served here): menus and the player inventory.
package org.bukkit.craftbukkit;

import java.util.*;
import java.util.function.Predicate;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.*;

/** getItem returns the stack in the slot itself (live, as CraftBukkit's mirrors are); setItem stores a copy. */
public class StandInInventory implements Inventory {
    final ItemStack[] slots;
    final InventoryHolder holder;
    final String title;

    public StandInInventory(InventoryHolder holder, int size, String title) { this.holder = holder; slots = new ItemStack[size]; this.title = title; }
    /** The slots addItem and firstEmpty use. */
    int storage() { return slots.length; }

    @Override public int getSize() { return slots.length; }
    @Override public int getMaxStackSize() { return 64; }
    @Override public ItemStack getItem(int i) { return slots[i] == null || slots[i].isEmpty() ? slots[i] = null : slots[i]; }
    @Override public void setItem(int i, ItemStack item) { slots[i] = item == null || item.isEmpty() ? null : item.clone(); }
    @Override public ItemStack[] getContents() {
        ItemStack[] out = new ItemStack[slots.length];
        for (int i = 0; i < out.length; i++) out[i] = getItem(i);
        return out;
    }
    @Override public ItemStack[] getStorageContents() { return Arrays.copyOf(getContents(), storage()); }

    @Override public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int n = 0; n < items.length; n++) {
            // A null stack raises NullPointerException here, whereas CraftBukkit's addItem rejects
            // it with IllegalArgumentException.
            ItemStack item = Objects.requireNonNull(items[n], "ItemStack cannot be null");
            int amount = item.getAmount(), max = Math.min(item.getMaxStackSize(), getMaxStackSize());
            for (int pass = 0; pass < 2; pass++) for (int i = 0; i < storage() && amount > 0; i++) {
                ItemStack s = getItem(i);
                if (pass == 0 && s != null && s.isSimilar(item) && s.getAmount() < max) {
                    int move = Math.min(amount, max - s.getAmount());
                    s.setAmount(s.getAmount() + move);
                    amount -= move;
                } else if (pass == 1 && s == null) {
                    (slots[i] = item.clone()).setAmount(Math.min(amount, max));
                    amount -= slots[i].getAmount();
                }
            }
            if (amount > 0) { ItemStack rest = item.clone(); rest.setAmount(amount); left.put(n, rest); }
        }
        return left;
    }

    private int first(Predicate<ItemStack> p, int size) {
        for (int i = 0; i < size; i++) if (p.test(getItem(i))) return i;
        return -1;
    }
    @Override public int firstEmpty() { return first(Objects::isNull, storage()); }
    @Override public InventoryHolder getHolder() { return holder; }

    /** A player's inventory: 41 slots, the first 36 for storage; the main hand is hotbar slot 0. */
    static final class Player extends StandInInventory implements PlayerInventory {
        Player(HumanEntity owner) { super(owner, 41, "Player"); }
        @Override int storage() { return 36; }
        /**
         * The main hand is fixed at slot 0 here, while CraftBukkit reads whichever hotbar slot the
         * player has selected.
         */
        @Override public ItemStack getItemInMainHand() { ItemStack s = getItem(0); return s == null ? new ItemStack(Material.AIR, 0) : s; }
        @Override public void setItemInMainHand(ItemStack item) { setItem(0, item); }
        @Override public HumanEntity getHolder() { return (HumanEntity) holder; }
    }
}
