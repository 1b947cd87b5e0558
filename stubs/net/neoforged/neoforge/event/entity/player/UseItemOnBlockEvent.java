// Stand-in for NeoForge's UseItemOnBlockEvent: a player using an item on a block, per phase; cancelling stops the use.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class UseItemOnBlockEvent extends Event implements ICancellableEvent {
    private final UseOnContext context;
    private final UsePhase usePhase;

    public UseItemOnBlockEvent(UseOnContext context, UsePhase usePhase) {
        this.context = context;
        this.usePhase = usePhase;
    }

    public Level getLevel() {
        return context.getLevel();
    }

    public Player getPlayer() {
        return context.getPlayer();
    }

    public ItemStack getItemStack() {
        return context.getItemInHand();
    }

    public UseOnContext getUseOnContext() {
        return context;
    }

    public UsePhase getUsePhase() {
        return usePhase;
    }

    /** The result would go back to the client; here the cancelled use just does nothing. */
    public void cancelWithResult(ItemInteractionResult result) {
        setCanceled(true);
    }

    /**
     * Only ITEM_BEFORE_BLOCK exists here; NeoForge also has the BLOCK and ITEM_AFTER_BLOCK phases.
     */
    public enum UsePhase {
        ITEM_BEFORE_BLOCK
    }
}
