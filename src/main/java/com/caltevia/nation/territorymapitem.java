package com.caltevia.nation;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.level.Level;

/**
 * The territory map item. Each inventory tick on the server hands the carrying player to
 * territorymapmanager, which draws the claims; the vanilla map update is not run, because it
 * would paint terrain over them.
 */
public class territorymapitem extends MapItem {
    public territorymapitem(Properties properties) {
        super(properties);
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        // Client ticks and holders other than a server player are skipped, and super is never
        // called, so only the server path updates this map.
        if (!level.isClientSide() && entity instanceof ServerPlayer player) {
            territorymapmanager.tickCarriedMap(player, stack, isSelected);
        }
    }
}
