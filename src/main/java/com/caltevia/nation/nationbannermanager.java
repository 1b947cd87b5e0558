/*
 * Links a white banner item, marked in its custom data with a nation id, to that nation's banner
 * record in nationmanager. Placement takes two events. handleUseItemOnBlock checks the player's
 * nation, the banner's destroyed and placed state, and the owner of the target chunk, then stores
 * a pending entry. handleBannerPlaced, fired for the resulting block in the same game tick, uses
 * up that entry and asks the manager to record the location. Break handling, explosion filtering,
 * periodic validation and the aura all rely on the location and destroyed flag the manager keeps.
 * PENDING_PLACEMENTS is the only state held here, with one entry per player.
 */
package com.caltevia.nation;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractBannerBlock;
import net.neoforged.neoforge.event.entity.player.UseItemOnBlockEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

/**
 * Handles the nation-specific vanilla banner item.
 *
 * It can only be placed in the owning nation's own territory, its placed position is tracked,
 * it is protected from explosions and it grants an aura to nearby members of its nation.
 */
public final class nationbannermanager {
    /**
     * An item counts as a nation banner only when the flag key is true and the id key parses as a
     * UUID. Changing these keys would stop banners already handed out from being recognised.
     */
    private static final String CUSTOM_KEY_IS_NATION_BANNER = "SelkasNationBanner";
    private static final String CUSTOM_KEY_NATION_ID = "NationId";
    /**
     * Both intervals are in ticks, so each runs once every 20 ticks. Validation counts server
     * ticks, while the aura counts level game time.
     */
    private static final int VALIDATION_INTERVAL_TICKS = 20;
    private static final int AURA_CHECK_INTERVAL_TICKS = 20;
    /**
     * Compared as a squared distance: 8 × 8 = 64 against distSqr.
     */
    private static final double AURA_RADIUS_BLOCKS = 8.0D;
    /**
     * Maps a player UUID to a placement that passed the use-event checks and is waiting for the
     * matching block-place event.
     */
    private static final Map<UUID, PendingBannerPlacement> PENDING_PLACEMENTS = new HashMap<>();

    private nationbannermanager() {
    }

    /**
     * If the inventory cannot take the banner, it is dropped into the world instead, so it is
     * never lost.
     */
    public static void giveNationBanner(ServerPlayer player, nationmanager.nationdata nation) {
        ItemStack banner = createNationBanner(nation);
        if (!player.getInventory().add(banner)) {
            player.drop(banner, false);
        }
    }

    /**
     * Acts only on the server, only in the ITEM_BEFORE_BLOCK phase, and only for stacks carrying a
     * nation id; all other uses pass through untouched. Each refusal cancels the use with FAIL and
     * clears any pending entry.
     */
    public static void handleUseItemOnBlock(UseItemOnBlockEvent event) {
        if (event.getLevel().isClientSide() || event.getUsePhase() != UseItemOnBlockEvent.UsePhase.ITEM_BEFORE_BLOCK) {
            return;
        }

        if (!(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }

        ItemStack itemStack = event.getItemStack();
        Optional<UUID> bannerNationIdOptional = getNationId(itemStack);
        if (bannerNationIdOptional.isEmpty()) {
            return;
        }

        if (player.level().getServer() == null) {
            return;
        }

        nationmanager manager = nationmanager.get(player.level().getServer());
        UUID bannerNationId = bannerNationIdOptional.get();
        Optional<nationmanager.nationdata> playerNationOptional = manager.getNationForPlayer(player.getUUID());
        if (playerNationOptional.isEmpty()) {
            cancelPlacement(event, player, "You must be in a nation to place a nation banner.");
            return;
        }

        nationmanager.nationdata playerNation = playerNationOptional.get();
        if (!playerNation.id().equals(bannerNationId)) {
            cancelPlacement(event, player, "This banner does not belong to your nation.");
            return;
        }

        // The state is refreshed and the nation read again, so the destroyed and location checks
        // below use the manager's current record. The earlier copy is kept if the second lookup
        // finds nothing.
        manager.refreshActiveBannerState(player.level().getServer(), playerNation.id());
        playerNation = manager.getNationById(playerNation.id()).orElse(playerNation);
        if (playerNation.banner().destroyed()) {
            cancelPlacement(event, player, "This nation banner was destroyed. Request a replacement with /nation banner request.");
            return;
        }
        if (playerNation.banner().location().isPresent()) {
            cancelPlacement(event, player, "Your nation already has a placed banner.");
            return;
        }

        // When the spot cannot take a block, this returns without cancelling and without a pending
        // entry, leaving normal behaviour. getClickedPos is where the block would go, so its chunk
        // is the one checked.
        BlockPlaceContext placeContext = new BlockPlaceContext(event.getUseOnContext());
        if (!placeContext.canPlace()) {
            return;
        }

        BlockPos placePos = placeContext.getClickedPos();
        ChunkPos placeChunk = new ChunkPos(placePos);
        nationmanager.territoryclaim territory = new nationmanager.territoryclaim(
            player.level().dimension().location().toString(),
            placeChunk.x,
            placeChunk.z
        );
        // Refuses an unclaimed chunk as well as a chunk owned by another nation.
        Optional<nationmanager.nationdata> owningNation = manager.getNationAt(territory);
        if (owningNation.isEmpty() || !owningNation.get().id().equals(playerNation.id())) {
            cancelPlacement(event, player, "Nation banners can only be placed inside your own claimed territory.");
            return;
        }

        // The game time is stored so that handleBannerPlaced accepts this entry only within the
        // same tick.
        PENDING_PLACEMENTS.put(player.getUUID(), new PendingBannerPlacement(
            bannerNationId,
            territory,
            player.level().getGameTime()
        ));
    }

    public static void handleBannerPlaced(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide()) {
            return;
        }

        // The entry is removed before any check, so a non-banner placement still consumes it and a
        // new use must pass the checks again. An entry from an earlier tick belongs to a use whose
        // placement failed, so it is not taken for this placement.
        PendingBannerPlacement pending = PENDING_PLACEMENTS.remove(player.getUUID());
        if (pending == null || pending.createdAtGameTime() != player.level().getGameTime()) {
            return;
        }

        // A non-banner block has already used up the entry here, so nothing is recorded for it.
        if (!(event.getPlacedBlock().getBlock() instanceof AbstractBannerBlock)) {
            return;
        }

        nationmanager.bannerlocation actualLocation = new nationmanager.bannerlocation(
            player.level().dimension().location().toString(),
            event.getPos().getX(),
            event.getPos().getY(),
            event.getPos().getZ()
        );

        if (player.level().getServer() == null) {
            return;
        }

        nationmanager manager = nationmanager.get(player.level().getServer());
        // The chunk is worked out again from the real block position. If it differs from the chunk
        // approved at use time, the location is not recorded.
        nationmanager.territoryclaim actualTerritory = new nationmanager.territoryclaim(
            actualLocation.dimensionId(),
            new ChunkPos(event.getPos()).x,
            new ChunkPos(event.getPos()).z
        );
        if (!pending.expectedTerritory().equals(actualTerritory)) {
            return;
        }

        // The manager makes the final decision. Only its failure message is passed to the player.
        nationmanager.nationactionresult result = manager.markBannerPlaced(pending.nationId(), actualLocation);
        if (!result.success()) {
            player.sendSystemMessage(result.message());
        }
    }

    /**
     * If the position matches a nation's recorded banner, the manager marks it destroyed and
     * returns that nation. Only online members of that nation are told.
     */
    public static void handleAllowedBannerBreak(ServerPlayer player, Level level, BlockPos pos) {
        if (player.level().getServer() == null) {
            return;
        }

        nationmanager manager = nationmanager.get(player.level().getServer());
        nationmanager.bannerlocation location = new nationmanager.bannerlocation(
            level.dimension().location().toString(),
            pos.getX(),
            pos.getY(),
            pos.getZ()
        );

        manager.markBannerDestroyedAt(location).ifPresent(nation -> {
            Component message = Component.literal("The banner of ")
                .append(Component.literal(nation.name()).withStyle(nation.color().formatting()))
                .append(Component.literal(" has been destroyed."));

            MinecraftServer server = player.level().getServer();
            if (server == null) {
                return;
            }

            for (ServerPlayer onlinePlayer : server.getPlayerList().getPlayers()) {
                if (manager.getNationForPlayer(onlinePlayer.getUUID())
                    .map(onlineNation -> onlineNation.id().equals(nation.id()))
                    .orElse(false)) {
                    onlinePlayer.sendSystemMessage(message);
                }
            }
        });
    }

    /**
     * Taking a position out of the affected list keeps the explosion from destroying that block.
     * The iterator's remove is used because the list is changed while it is being walked.
     */
    public static void handleExplosionDetonate(ExplosionEvent.Detonate event) {
        if (event.getLevel().isClientSide() || event.getLevel().getServer() == null) {
            return;
        }

        List<BlockPos> affectedBlocks = event.getAffectedBlocks();
        if (affectedBlocks.isEmpty()) {
            return;
        }

        nationmanager manager = nationmanager.get(event.getLevel().getServer());
        Iterator<BlockPos> iterator = affectedBlocks.iterator();
        while (iterator.hasNext()) {
            BlockPos pos = iterator.next();
            if (isProtectedNationBanner(event.getLevel(), manager, pos)) {
                iterator.remove();
            }
        }
    }

    public static void validateBanners(MinecraftServer server) {
        // Runs on every 20th server tick, for example ticks 0, 20 and 40.
        if (server.getTickCount() % VALIDATION_INTERVAL_TICKS != 0) {
            return;
        }

        nationmanager.get(server).refreshAllBannerStates(server);
    }

    /**
     * Runs for each player on every 20th game tick. It refreshes that player's nation banner state
     * before checking the range.
     */
    public static void applyBannerAura(ServerPlayer player) {
        if (player.level().isClientSide() || player.level().getGameTime() % AURA_CHECK_INTERVAL_TICKS != 0L) {
            return;
        }

        if (player.level().getServer() == null) {
            return;
        }

        MinecraftServer server = player.level().getServer();
        nationmanager manager = nationmanager.get(server);
        Optional<nationmanager.nationdata> nationOptional = manager.getNationForPlayer(player.getUUID());
        if (nationOptional.isEmpty()) {
            return;
        }

        nationmanager.nationdata nation = nationOptional.get();
        manager.refreshActiveBannerState(server, nation.id());
        nation = manager.getNationById(nation.id()).orElse(nation);
        Optional<nationmanager.bannerlocation> bannerLocationOptional = nation.banner().location();
        if (nation.banner().destroyed() || bannerLocationOptional.isEmpty()) {
            return;
        }

        nationmanager.bannerlocation bannerLocation = bannerLocationOptional.get();
        if (!bannerLocation.dimensionId().equals(player.level().dimension().location().toString())) {
            return;
        }

        BlockPos bannerPos = bannerLocation.toBlockPos();
        if (!player.level().isLoaded(bannerPos)) {
            return;
        }

        // Apply only within a short radius of the banner.
        if (player.blockPosition().distSqr(bannerPos) > (AURA_RADIUS_BLOCKS * AURA_RADIUS_BLOCKS)) {
            return;
        }

        MobEffectInstance currentRegeneration = player.getEffect(MobEffects.REGENERATION);
        if (currentRegeneration == null || currentRegeneration.getAmplifier() <= 0) {
            player.addEffect(new MobEffectInstance(
                MobEffects.REGENERATION,
                3 * 20,
                0,
                true,
                false,
                true
            ));
        }

        MobEffectInstance currentStrength = player.getEffect(MobEffects.DAMAGE_BOOST);
        if (currentStrength == null || currentStrength.getAmplifier() <= 0) {
            player.addEffect(new MobEffectInstance(
                MobEffects.DAMAGE_BOOST,
                3 * 20,
                0,
                true,
                false,
                true
            ));
        }
    }

    /**
     * Drops the pending placement so a stored approval cannot carry over for this player.
     */
    public static void clearPlayer(ServerPlayer player) {
        PENDING_PLACEMENTS.remove(player.getUUID());
    }

    /**
     * Returns empty when custom data is missing, the flag is absent or false, or the id is blank
     * or not a valid UUID.
     */
    public static Optional<UUID> getNationId(ItemStack stack) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null) {
            return Optional.empty();
        }

        CompoundTag tag = customData.copyTag();
        if (!tag.contains(CUSTOM_KEY_IS_NATION_BANNER) || !tag.getBoolean(CUSTOM_KEY_IS_NATION_BANNER)) {
            return Optional.empty();
        }

        String nationId = tag.contains(CUSTOM_KEY_NATION_ID) ? tag.getString(CUSTOM_KEY_NATION_ID) : "";
        if (nationId.isBlank()) {
            return Optional.empty();
        }

        try {
            return Optional.of(UUID.fromString(nationId));
        } catch (IllegalArgumentException exception) {
            return Optional.empty();
        }
    }

    /**
     * Makes a white banner named after the nation with " Banner" added, styled in the nation's
     * formatting, with glint forced on and custom data holding the flag and the id as a string.
     */
    private static ItemStack createNationBanner(nationmanager.nationdata nation) {
        ItemStack banner = new ItemStack(Items.WHITE_BANNER);
        banner.set(DataComponents.CUSTOM_NAME, Component.literal(nation.name() + " Banner")
            .withStyle(nation.color().formatting()));
        banner.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
        CustomData.update(DataComponents.CUSTOM_DATA, banner, tag -> {
            tag.putBoolean(CUSTOM_KEY_IS_NATION_BANNER, true);
            tag.putString(CUSTOM_KEY_NATION_ID, nation.id().toString());
        });
        return banner;
    }

    /**
     * Clears the pending entry as well as cancelling, so an approval stored by an earlier use
     * cannot match a later placement.
     */
    private static void cancelPlacement(UseItemOnBlockEvent event, ServerPlayer player, String message) {
        PENDING_PLACEMENTS.remove(player.getUUID());
        event.cancelWithResult(ItemInteractionResult.FAIL);
        player.sendSystemMessage(Component.literal(message));
    }

    /**
     * True only if the block at pos is a banner and matches the recorded location of any nation
     * whose banner is not destroyed, in this dimension. Each banner block caught in an explosion
     * is checked against every nation.
     */
    private static boolean isProtectedNationBanner(Level level, nationmanager manager, BlockPos pos) {
        if (!(level.getBlockState(pos).getBlock() instanceof AbstractBannerBlock)) {
            return false;
        }

        String dimensionId = level.dimension().location().toString();
        for (nationmanager.nationdata nation : manager.getAllNations()) {
            if (nation.banner().destroyed() || nation.banner().location().isEmpty()) {
                continue;
            }

            nationmanager.bannerlocation location = nation.banner().location().get();
            if (!location.dimensionId().equals(dimensionId)) {
                continue;
            }

            if (location.blockX() == pos.getX()
                && location.blockY() == pos.getY()
                && location.blockZ() == pos.getZ()) {
                return true;
            }
        }

        return false;
    }

    /**
     * The territory is the chunk approved at use time. createdAtGameTime ties the entry to that
     * single tick.
     */
    private record PendingBannerPlacement(
        UUID nationId,
        nationmanager.territoryclaim expectedTerritory,
        long createdAtGameTime
    ) {
    }
}
