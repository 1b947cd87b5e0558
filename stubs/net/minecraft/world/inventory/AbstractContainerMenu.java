// Stand-in for the game's AbstractContainerMenu: numbered slots and the stack carried by the mouse.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(MenuType<?> menuType) {
        this.menuType = menuType;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    public ItemStack getCarried() {
        return carried;
    }

    /** A pick-up click swaps the carried stack with the slot's stack; clicks outside the slots do nothing. */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Always swaps whole stacks; the game merges equal stacks and splits them on right-click.
        if (clickType == ClickType.PICKUP && slotId >= 0 && slotId < slotCount()) {
            ItemStack inSlot = getSlotItem(slotId);
            setSlotItem(slotId, carried);
            carried = inSlot;
        }
    }

    /** Shift-click: moves the slot's stack to the other part of the menu; returns what was moved. */
    public abstract ItemStack quickMoveStack(Player player, int index);

    protected abstract int slotCount();

    protected abstract ItemStack getSlotItem(int slotId);

    protected abstract void setSlotItem(int slotId, ItemStack stack);
}
