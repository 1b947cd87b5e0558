/*
 * Registers the mod's claimer block, its block item and a territory map item that stacks to one,
 * puts them in creative tabs, and registers a server-to-client territory map snapshot payload.
 * Game events then arrive at the instance's annotated handlers, which forward each one to the
 * static managers in the nation package. The class keeps no state of its own beyond the static
 * registry holders. Block breaks are the one place it decides anything itself: it checks the
 * chunk's territory with the nation manager and cancels the break before any banner or claimer
 * hooks run.
 */
package com.caltevia;

import com.mojang.logging.LogUtils;
import com.caltevia.command.modcommand;
import com.caltevia.nation.claimermanager;
import com.caltevia.nation.claimsessionmanager;
import com.caltevia.nation.nationbannermanager;
import com.caltevia.nation.nationmanager;
import com.caltevia.nation.nationuimanager;
import com.caltevia.nation.territorymapitem;
import com.caltevia.nation.territorynotificationmanager;
import com.caltevia.network.territorymapsnapshotpayload;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.UseItemOnBlockEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;

@Mod(SelkasGeoPoltics.MODID)
public class SelkasGeoPoltics {
    public static final String MODID = "selkasgeopoltics";
    public static final Logger LOGGER = LogUtils.getLogger();

    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MODID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);

    public static final DeferredBlock<Block> CLAIMER_BLOCK = BLOCKS.registerSimpleBlock(
        "claimer",
        BlockBehaviour.Properties.of()
            .mapColor(MapColor.COLOR_BROWN)
            .requiresCorrectToolForDrops()
            .strength(3.5f)
    );

    /**
     * The item is built from the deferred block holder, so it shares the "claimer" id and places
     * that block.
     */
    public static final DeferredItem<BlockItem> CLAIMER_ITEM = ITEMS.registerSimpleBlockItem("claimer", CLAIMER_BLOCK);
    public static final DeferredItem<territorymapitem> TERRITORY_MAP_ITEM = ITEMS.registerItem(
        "territory_map",
        territorymapitem::new,
        new Item.Properties().stacksTo(1)
    );

    public SelkasGeoPoltics(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);

        // Registering the instance lets the non-static @SubscribeEvent methods receive game-bus
        // events; the creative-tab and payload hooks are mod-bus events, so they are added as
        // listeners below instead.
        NeoForge.EVENT_BUS.register(this);

        modEventBus.addListener(this::addCreative);
        modEventBus.addListener(this::registerPayloadHandlers);
    }

    private void addCreative(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.BUILDING_BLOCKS) {
            event.accept(CLAIMER_ITEM);
        }

        if (event.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES) {
            event.accept(TERRITORY_MAP_ITEM);
        }
    }

    @SubscribeEvent
    public void registerCommands(RegisterCommandsEvent event) {
        modcommand.register(event.getDispatcher());
    }

    private void registerPayloadHandlers(RegisterPayloadHandlersEvent event) {
        // The registrar is versioned "1" and the payload is play-to-client only, so clients
        // receive it and the handler just delegates to the payload's own handle method.
        event.registrar("1").playToClient(
            territorymapsnapshotpayload.TYPE,
            territorymapsnapshotpayload.STREAM_CODEC,
            (payload, context) -> territorymapsnapshotpayload.handle(payload, context)
        );
    }

    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        // Only the server-side player is ticked, after its own tick (Post), so per-player manager
        // state is updated once per server tick.
        if (event.getEntity().level().isClientSide() || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // Session and notification ticks run regardless of the server; the banner aura and
        // top-nation strength both need the server because the nation manager is looked up from
        // it.
        claimsessionmanager.tickPlayer(player);
        territorynotificationmanager.tickPlayer(player);
        if (player.level().getServer() != null) {
            nationbannermanager.applyBannerAura(player);
            nationmanager.get(player.level().getServer()).applyTopNationStrength(player);
        }
    }

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // Login only syncs the player's name into the server's nation data; it sets up no
        // per-player manager state.
        if (player.level().getServer() != null) {
            nationmanager.get(player.level().getServer()).syncPlayerName(player);
        }
    }

    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // Each manager that holds per-player state is cleared here; a new manager that keeps such
        // state needs its own call added so entries do not outlive the session.
        claimsessionmanager.clearPlayer(player);
        claimermanager.clearPlayer(player);
        territorynotificationmanager.clearPlayer(player);
        nationbannermanager.clearPlayer(player);
        nationuimanager.clearPlayer(player);
    }

    @SubscribeEvent
    public void onServerChat(ServerChatEvent event) {
        nationuimanager.handleServerChat(event);
    }

    @SubscribeEvent
    public void onUseItemOnBlock(UseItemOnBlockEvent event) {
        claimermanager.handleUseItemOnBlock(event);
        nationbannermanager.handleUseItemOnBlock(event);
    }

    @SubscribeEvent
    public void onBlockPlaced(BlockEvent.EntityPlaceEvent event) {
        claimermanager.handleClaimerPlaced(event);
        nationbannermanager.handleBannerPlaced(event);
    }

    @SubscribeEvent
    public void onBlockBreak(BlockEvent.BreakEvent event) {
        // Breaks by anything other than a server player in a real, server-side Level pass through
        // unchecked and reach neither the permission check nor the break hooks.
        if (!(event.getPlayer() instanceof ServerPlayer player) || !(event.getLevel() instanceof Level level) || level.isClientSide()) {
            return;
        }

        if (player.level().getServer() == null) {
            return;
        }

        nationmanager manager = nationmanager.get(player.level().getServer());
        // Block coordinates map to chunks by flooring division by 16, so block x=37, z=-5 becomes
        // chunk (2, -1), keyed together with the dimension id string.
        ChunkPos chunkPos = new ChunkPos(event.getPos());
        nationmanager.territoryclaim territory = new nationmanager.territoryclaim(
            level.dimension().location().toString(),
            chunkPos.x,
            chunkPos.z
        );
        // Returning after cancelling means the banner and claimer break hooks only ever see breaks
        // the nation manager allowed.
        if (!manager.canPlayerBreak(player, territory)) {
            event.setCanceled(true);
            return;
        }

        nationbannermanager.handleAllowedBannerBreak(player, level, event.getPos());
        claimermanager.handleAllowedBlockBreak(player, level, event.getPos());
    }

    @SubscribeEvent
    public void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        // Every break-speed event is handed over; any filtering by player or side is left to the
        // claimer manager.
        claimermanager.adjustBreakSpeed(event);
    }

    @SubscribeEvent
    public void onExplosionDetonate(ExplosionEvent.Detonate event) {
        nationbannermanager.handleExplosionDetonate(event);
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        // All three managers tick after the server tick (Post), in this fixed order.
        claimermanager.tickServer(event.getServer());
        nationbannermanager.validateBanners(event.getServer());
        nationuimanager.tickServer(event.getServer());
    }
}
