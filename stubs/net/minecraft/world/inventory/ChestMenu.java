// Stand-in for the game's ChestMenu: the chest's rows of slots, then the player's 27 inventory and 9 hotbar slots.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/** Abstract here: the mod's menu is the only chest menu, and it brings its own shift-click (quickMoveStack). */
public abstract class ChestMenu extends AbstractContainerMenu {
    private final SimpleContainer container;
    private final Inventory playerInventory;
    private final int containerRows;

    public ChestMenu(MenuType<?> menuType, int containerId, Inventory playerInventory, SimpleContainer container, int rows) {
        super(menuType);
        this.container = container;
        this.playerInventory = playerInventory;
        this.containerRows = rows;
    }

    public SimpleContainer getContainer() {
        return container;
    }

    @Override
    protected int slotCount() {
        return containerRows * 9 + Inventory.INVENTORY_SIZE;
    }

    @Override
    protected ItemStack getSlotItem(int slotId) {
        return slotId < containerRows * 9 ? container.getItem(slotId) : playerInventory.items.get(inventoryIndex(slotId));
    }

    @Override
    protected void setSlotItem(int slotId, ItemStack stack) {
        if (slotId < containerRows * 9) {
            container.setItem(slotId, stack);
        } else {
            playerInventory.items.set(inventoryIndex(slotId), stack);
        }
    }

    /** Menu slots after the chest show inventory slots 9-35, then the hotbar 0-8. */
    private int inventoryIndex(int slotId) {
        int index = slotId - containerRows * 9;
        return index < 27 ? index + 9 : index - 27;
    }
}
