// Stand-in for the game's player Inventory: 36 slots (0-8 the hotbar), a selected hotbar slot and an offhand slot.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;
    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(INVENTORY_SIZE, ItemStack.EMPTY));
    public final List<ItemStack> offhand = new ArrayList<>(Collections.nCopies(1, ItemStack.EMPTY));
    public int selected;
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    public ItemStack getSelected() {
        return items.get(selected);
    }

    /**
     * Tops up matching stacks (the held one first), then fills the first empty slots. The given stack
     * is used up by what fits; true when all of it fit.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        ItemStack received = stack.copy();
        int before = stack.getCount();
        List<Integer> order = new ArrayList<>();
        // The offhand is never topped up here, unlike the game, which checks it after the held
        // slot.
        order.add(selected);
        for (int slot = 0; slot < INVENTORY_SIZE; slot++) {
            if (slot != selected) {
                order.add(slot);
            }
        }
        for (int slot : order) {
            ItemStack existing = items.get(slot);
            if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, stack)) {
                int moved = Math.min(stack.getCount(), existing.getMaxStackSize() - existing.getCount());
                if (moved > 0) {
                    existing.setCount(existing.getCount() + moved);
                    stack.shrink(moved);
                }
            }
        }
        for (int slot = 0; slot < INVENTORY_SIZE && !stack.isEmpty(); slot++) {
            if (items.get(slot).isEmpty()) {
                ItemStack placed = stack.copy();
                placed.setCount(Math.min(stack.getCount(), stack.getMaxStackSize()));
                items.set(slot, placed);
                stack.shrink(placed.getCount());
            }
        }
        if (stack.getCount() != before && player instanceof ServerPlayer serverPlayer) {
            received.setCount(before - Math.max(0, stack.getCount()));
            serverPlayer.show("received " + received.describe());
        }
        // True only when all of it fit; the game's add is true when any of it fit.
        return stack.isEmpty();
    }

    /** Ticks every stack: the hotbar slot in hand is the selected one; the offhand is never selected. */
    public void tick() {
        for (int slot = 0; slot < INVENTORY_SIZE; slot++) {
            items.get(slot).inventoryTick(player.level(), player, slot, slot == selected);
        }
        offhand.get(0).inventoryTick(player.level(), player, SLOT_OFFHAND, false);
    }
}
