// Stand-in for the game's launcher: starts a singleplayer game on a world folder and turns typed lines into player actions.
package net.minecraft.client.main;

import com.caltevia.SelkasGeoPoltics;
import com.caltevia.SelkasGeoPolticsClient;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.suggestion.Suggestion;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import javax.imageio.ImageIO;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.neoforged.bus.EventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.UseItemOnBlockEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.lwjgl.glfw.GLFW;

/**
 * Unlike the game's own launcher class, which only holds a static entry point, this stub is an
 * instance that owns one MinecraftServer, a mod event bus and the joined players, and must be
 * closed so that everyone leaves and the world is saved.
 */
public final class Main implements AutoCloseable {
    public static final String USAGE = String.join("\n",
            "usage: Main <world folder> [script file]   (lines are read from standard input without a script)",
            "Each line is one action; # starts a comment. NAME is a player name, DIM a dimension id (default minecraft:overworld).",
            "  join NAME | leave NAME | op NAME",
            "  run NAME|console COMMAND...      run a command (a leading / is optional)",
            "  complete NAME|console PARTIAL... tab-complete a partial command (a trailing space counts)",
            "  chat NAME TEXT...",
            "  tick [N]                         N game ticks (default 1)",
            "  tp NAME X Y Z [DIM]",
            "  give NAME ITEM [COUNT]           e.g. minecraft:white_banner, selkasgeopoltics:claimer, minecraft:diamond_pickaxe",
            "  hold NAME SLOT                   select hotbar slot 0-8",
            "  offhand NAME                     swap the held stack with the offhand",
            "  use NAME X Y Z FACE              use the held item on that block's face (up, down, north, south, east, west)",
            "  break NAME X Y Z",
            "  setblock X Y Z BLOCK [DIM]",
            "  explode X Y Z RADIUS [DIM]",
            "  click NAME SLOT                  click a slot of the open menu",
            "  look NAME                        what the player sees now",
            "  key KEY                          press a key on the client (a letter like N or a GLFW key code), then one client tick",
            "  mouse press|release X Y [BUTTON] | mouse drag X Y DX DY [BUTTON] | mouse scroll X Y AMOUNT",
            "  screen FILE.png                  save the open client screen",
            "  map NAME FILE.png                save the held map's pixels",
            "  tabs | save | help",
            "Output: [NAME] lines are what that player sees, [console] the server console, [world] world events, [host] launcher notes.");

    private static final int SPAWN_Y = 64;
    private final MinecraftServer server;
    private final EventBus modBus = new EventBus();
    private final Map<ResourceKey<CreativeModeTab>, List<ItemStack>> creativeTabs = new LinkedHashMap<>();
    /** Everyone who joined this game, by lower-case name (a player who left stays until a rejoin). */
    private final Map<String, ServerPlayer> players = new LinkedHashMap<>();
    /** Host lines about the world itself (explosions, set blocks), printed as [world]. */
    private final List<String> worldLines = new ArrayList<>();
    private String clientPlayerName;
    private boolean closed;

    /** Starts a game on the world folder: mods constructed, registration, creative tabs, payloads, keys, server, commands. */
    public Main(Path worldFolder) throws IOException {
        ((EventBus) NeoForge.EVENT_BUS).clear();
        Minecraft.reset();
        Blocks.bootstrap();
        Items.bootstrap();
        for (Class<?> modClass : List.of(SelkasGeoPoltics.class, SelkasGeoPolticsClient.class)) {
            constructMod(modClass);
        }
        modBus.post(new RegisterEvent(BuiltInRegistries.BLOCK));
        modBus.post(new RegisterEvent(BuiltInRegistries.ITEM));
        for (ResourceKey<CreativeModeTab> tab : CreativeModeTabs.allTabs()) {
            creativeTabs.put(tab, modBus.post(new BuildCreativeModeTabContentsEvent(tab)).getEntries());
        }
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterKeyMappingsEvent());
        server = new MinecraftServer(worldFolder);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
    }

    /** Constructs a @Mod class with the mod bus (both load here: this is a singleplayer client). */
    private void constructMod(Class<?> modClass) {
        try {
            modClass.getConstructor(net.neoforged.bus.api.IEventBus.class).newInstance(modBus);
        } catch (InvocationTargetException exception) {
            throw new IllegalStateException("Mod " + modClass.getAnnotation(Mod.class).value() + " failed to construct", exception.getCause());
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Mod class " + modClass.getName() + " needs a public (IEventBus) constructor", exception);
        }
    }

    /** The online player with this name (any letter case). */
    public ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) {
            throw new IllegalArgumentException("No player named " + name + " is online");
        }
        return player;
    }

    /** The offline-mode id: the same name gets the same id in every run. */
    public static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** A player logs in at the spawn point; the first to join in this game is the client's own player. */
    public ServerPlayer join(String name) {
        if (server.getPlayerList().getPlayerByName(name) != null) {
            throw new IllegalArgumentException(name + " is already online");
        }
        ServerPlayer player = new ServerPlayer(server.overworld(), new GameProfile(offlineId(name), name));
        // In the game a new player is placed at the level's spawn point and lifted onto the ground
        // there; this stub always puts each joining player at 0.5, 64, 0.5, whatever the terrain.
        player.setPos(0.5, SPAWN_Y, 0.5);
        ServerPlayer previous = players.put(name.toLowerCase(Locale.ROOT), player);
        if (previous != null) {
            previous.drainSeen().forEach(player::show);
        }
        server.getPlayerList().placeNewPlayer(player);
        if (clientPlayerName == null || clientPlayerName.equalsIgnoreCase(name)) {
            clientPlayerName = name;
            Minecraft.getInstance().joinWorld(player);
        }
        return player;
    }

    public void leave(String name) {
        ServerPlayer player = player(name);
        player.closeContainer();
        server.getPlayerList().remove(player);
    }

    public void op(String name) {
        server.getPlayerList().op(player(name).getGameProfile());
    }

    private CommandSourceStack source(String who) {
        return "console".equalsIgnoreCase(who) ? server.createCommandSourceStack() : player(who).createCommandSourceStack();
    }

    /** Runs a command as the player (or "console"); returns the command's result, 0 when it failed. */
    public int command(String who, String command) {
        return server.getCommands().performPrefixedCommand(source(who), command);
    }

    /** The suggestions shown for a partially typed command. */
    public List<String> complete(String who, String partial) {
        String input = partial.startsWith("/") ? partial.substring(1) : partial;
        ParseResults<CommandSourceStack> parse = server.getCommands().getDispatcher().parse(input, source(who));
        return server.getCommands().getDispatcher().getCompletionSuggestions(parse).join().getList().stream().map(Suggestion::getText).toList();
    }

    /** Ticks the game: each tick the server (game time, players, server tick event), then the client tick. */
    public void tick(int ticks) {
        for (int tick = 0; tick < ticks; tick++) {
            // In the game the client and the integrated server tick on separate threads, so their
            // ticks need not alternate; here each server tick is always followed by exactly one
            // client tick event, so results do not depend on timing.
            server.tickServer();
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        }
    }

    /** Within the player's level. */
    public void teleport(String name, double x, double y, double z) {
        player(name).setPos(x, y, z);
    }

    public void teleport(String name, double x, double y, double z, String dimension) {
        player(name).teleportTo(level(dimension), x, y, z);
    }

    private ServerLevel level(String dimension) {
        ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(dimension)));
        if (level == null) {
            throw new IllegalArgumentException("No dimension " + dimension);
        }
        return level;
    }

    /** A chat line: ServerChatEvent, then (unless cancelled) "<Name> text" to everyone. True when it was broadcast. */
    public boolean chat(String name, String text) {
        ServerPlayer player = player(name);
        Component message = Component.literal(text);
        if (NeoForge.EVENT_BUS.post(new ServerChatEvent(player, text)).isCanceled()) {
            return false;
        }
        // The broadcast uses the text captured before the event was posted, so a handler that
        // replaces the message has no effect here, unlike NeoForge, where
        // ServerChatEvent.setMessage changes what is sent; the line also goes out as a system
        // message rather than a signed player chat message.
        Component line = Component.literal("<" + player.getGameProfile().getName() + "> ").append(message);
        server.getPlayerList().getPlayers().forEach(online -> online.sendSystemMessage(line));
        return true;
    }

    public void give(String name, String itemId, int count) {
        if (count < 1) {
            throw new IllegalArgumentException("COUNT must be at least 1");
        }
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(itemId));
        if (item == null) {
            throw new IllegalArgumentException("No item " + itemId);
        }
        give(name, new ItemStack(item, count));
    }

    /** Into the inventory, or dropped when it does not fit. */
    public void give(String name, ItemStack stack) {
        ServerPlayer player = player(name);
        if (!player.getInventory().add(stack)) {
            player.drop(stack, false);
        }
    }

    public void hold(String name, int hotbarSlot) {
        if (hotbarSlot < 0 || hotbarSlot > 8) {
            throw new IllegalArgumentException("Hotbar slots are 0 to 8");
        }
        player(name).getInventory().selected = hotbarSlot;
    }

    /** Swaps the held stack with the offhand one. */
    public void offhand(String name) {
        Inventory inventory = player(name).getInventory();
        ItemStack held = inventory.getSelected();
        inventory.items.set(inventory.selected, inventory.offhand.get(0));
        inventory.offhand.set(0, held);
    }

    /**
     * Uses the held item on a block face: UseItemOnBlockEvent (before the block reacts); then a block item places its
     * block where BlockPlaceContext says, BlockEvent.EntityPlaceEvent fires (cancelled: the old block is put back),
     * and one item is used up. True when a block was placed.
     */
    public boolean use(String name, int x, int y, int z, Direction face) {
        ServerPlayer player = player(name);
        ItemStack stack = player.getMainHandItem();
        UseOnContext context = new UseOnContext(player, stack, new BlockPos(x, y, z), face);
        if (NeoForge.EVENT_BUS.post(new UseItemOnBlockEvent(context, UseItemOnBlockEvent.UsePhase.ITEM_BEFORE_BLOCK)).isCanceled()) {
            return false;
        }
        if (!(stack.getItem() instanceof BlockItem blockItem)) {
            return false;
        }
        BlockPlaceContext placeContext = new BlockPlaceContext(context);
        if (!placeContext.canPlace()) {
            return false;
        }
        BlockPos pos = placeContext.getClickedPos();
        ServerLevel level = player.level();
        BlockState previous = level.getBlockState(pos);
        BlockState placed = blockItem.getBlock().defaultBlockState();
        // The game's BlockItem placement asks the block for its placement state, so facing and
        // orientation follow the click, and the clicked block may handle the use first; this stub
        // always places the default state and never lets the clicked block react.
        level.setBlock(pos, placed);
        if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, placed, player)).isCanceled()) {
            level.setBlock(pos, previous);
            return false;
        }
        stack.shrink(1);
        if (stack.isEmpty()) {
            player.getInventory().items.set(player.getInventory().selected, ItemStack.EMPTY);
        }
        player.show("placed " + placed + " at " + pos);
        return true;
    }

    /**
     * Breaks a block: PlayerEvent.BreakSpeed with the bare-hand speed 1.0 (speed 0 leaves it standing), then
     * BlockEvent.BreakEvent (cancelled: it stays); otherwise it becomes air. True when it broke.
     */
    public boolean breakBlock(String name, int x, int y, int z) {
        ServerPlayer player = player(name);
        ServerLevel level = player.level();
        BlockPos pos = new BlockPos(x, y, z);
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) {
            player.show("nothing to break at " + pos);
            return false;
        }
        // In the game the original BreakSpeed value comes from the player's dig speed with the
        // held tool and effects, and mining then takes ticks; here the starting speed is always
        // 1.0, and any positive result removes the block at once, with no drops.
        float speed = NeoForge.EVENT_BUS.post(new PlayerEvent.BreakSpeed(player, state, 1.0F)).getNewSpeed();
        if (speed <= 0.0F) {
            player.show("cannot break " + state + " at " + pos + " (break speed 0)");
            return false;
        }
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) {
            player.show(state + " at " + pos + " did not break");
            return false;
        }
        level.setBlock(pos, Blocks.AIR.defaultBlockState());
        player.show("broke " + state + " at " + pos + " (break speed " + speed + ")");
        return true;
    }

    public void setBlock(String dimension, int x, int y, int z, String blockId) {
        Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(blockId));
        if (block == null) {
            throw new IllegalArgumentException("No block " + blockId);
        }
        level(dimension).setBlock(new BlockPos(x, y, z), block.defaultBlockState());
    }

    public void setBlock(int x, int y, int z, String blockId) {
        setBlock("minecraft:overworld", x, y, z, blockId);
    }

    public BlockState getBlock(String dimension, int x, int y, int z) {
        return level(dimension).getBlockState(new BlockPos(x, y, z));
    }

    /**
     * An explosion: every non-air block whose centre is within the radius is affected; ExplosionEvent.Detonate may
     * take blocks out of that list, then what is left becomes air. Returns the removed positions.
     */
    public List<BlockPos> explode(String dimension, double x, double y, double z, double radius) {
        ServerLevel level = level(dimension);
        List<BlockPos> affected = new ArrayList<>();
        // The game's explosion casts rays whose strength drops with each block's blast resistance,
        // so strong blocks shield those behind them and edge blocks may survive; this stub takes
        // every non-air block whose centre lies in the sphere. Example: radius 1.5 at 0.5 64.5 0.5
        // gives reach 2, a 5 by 5 by 5 box from -2 62 -2, each centre tested against a squared
        // distance of 2.25.
        int reach = (int) Math.ceil(radius);
        for (int bx = (int) Math.floor(x) - reach; bx <= (int) Math.floor(x) + reach; bx++) {
            for (int by = (int) Math.floor(y) - reach; by <= (int) Math.floor(y) + reach; by++) {
                for (int bz = (int) Math.floor(z) - reach; bz <= (int) Math.floor(z) + reach; bz++) {
                    double dx = bx + 0.5 - x;
                    double dy = by + 0.5 - y;
                    double dz = bz + 0.5 - z;
                    BlockPos pos = new BlockPos(bx, by, bz);
                    if (dx * dx + dy * dy + dz * dz <= radius * radius && !level.getBlockState(pos).isAir()) {
                        affected.add(pos);
                    }
                }
            }
        }
        int before = affected.size();
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, affected));
        for (BlockPos pos : affected) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState());
        }
        worldLines.add("explosion at " + x + " " + y + " " + z + " radius " + radius + " in " + level + ": "
                + before + " blocks affected, " + affected.size() + " removed, " + (before - affected.size()) + " spared");
        return List.copyOf(affected);
    }

    public List<BlockPos> explode(double x, double y, double z, double radius) {
        return explode("minecraft:overworld", x, y, z, radius);
    }

    /** Clicks a slot of the player's open menu (a plain left click). */
    public void click(String name, int slot) {
        ServerPlayer player = player(name);
        if (player.containerMenu == null) {
            throw new IllegalStateException(name + " has no menu open");
        }
        player.containerMenu.clicked(slot, 0, ClickType.PICKUP, player);
    }

    /** What the player sees now: place, held items, inventory, effects, boss bars, open menu. */
    public List<String> look(String name) {
        ServerPlayer player = player(name);
        List<String> lines = new ArrayList<>();
        lines.add(String.format(Locale.ROOT, "at %.1f %.1f %.1f in %s, chunk %d %d, facing %.0f",
                player.getX(), player.getY(), player.getZ(), player.level(), player.chunkPosition().x, player.chunkPosition().z, player.getYRot()));
        Inventory inventory = player.getInventory();
        lines.add("hand (slot " + inventory.selected + "): " + inventory.getSelected().describe());
        lines.add("offhand: " + player.getOffhandItem().describe());
        for (int slot = 0; slot < Inventory.INVENTORY_SIZE; slot++) {
            if (!inventory.items.get(slot).isEmpty()) {
                lines.add("  slot " + slot + ": " + inventory.items.get(slot).describe());
            }
        }
        for (MobEffectInstance effect : player.getActiveEffects()) {
            lines.add("effect: " + effect.describe());
        }
        for (ServerBossEvent bar : player.getBossBars()) {
            lines.add("bossbar: " + bar.describe());
        }
        if (player.containerMenu != null) {
            lines.addAll(player.describeMenu("menu open"));
            if (!player.containerMenu.getCarried().isEmpty()) {
                lines.add("carried: " + player.containerMenu.getCarried().describe());
            }
        }
        return lines;
    }

    /** A key press on the client (to the open screen or the key mappings), then one client tick so mappings act. */
    public void key(int glfwKey) {
        Minecraft.getInstance().pressKey(glfwKey);
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** A letter or digit ("N"), "escape", or a GLFW key code. */
    public static int keyCode(String key) {
        if (key.length() == 1 && Character.isLetterOrDigit(key.charAt(0))) {
            return Character.toUpperCase(key.charAt(0));
        }
        if (key.equalsIgnoreCase("escape") || key.equalsIgnoreCase("esc")) {
            return GLFW.GLFW_KEY_ESCAPE;
        }
        return Integer.parseInt(key);
    }

    public void mousePress(double x, double y, int button) {
        Minecraft.getInstance().mouseClicked(x, y, button);
    }

    public void mouseRelease(double x, double y, int button) {
        Minecraft.getInstance().mouseReleased(x, y, button);
    }

    public void mouseDrag(double x, double y, double dx, double dy, int button) {
        Minecraft.getInstance().mouseDragged(x, y, button, dx, dy);
    }

    public void mouseScroll(double x, double y, double amount) {
        Minecraft.getInstance().mouseScrolled(x, y, amount);
    }

    public void saveScreen(Path png) throws IOException {
        Minecraft.getInstance().saveScreen(png);
    }

    /** Writes the pixels of the map in the player's main hand (else offhand) as a 128x128 PNG (markers are not pixels). */
    public MapItemSavedData saveMap(String name, Path png) throws IOException {
        ServerPlayer player = player(name);
        MapId mapId = player.getMainHandItem().get(DataComponents.MAP_ID);
        if (mapId == null) {
            mapId = player.getOffhandItem().get(DataComponents.MAP_ID);
        }
        MapItemSavedData data = MapItem.getSavedData(mapId, player.level());
        if (data == null) {
            throw new IllegalStateException(name + " holds no map with data");
        }
        BufferedImage image = new BufferedImage(MapItemSavedData.SIZE, MapItemSavedData.SIZE, BufferedImage.TYPE_INT_ARGB);
        for (int pixelZ = 0; pixelZ < MapItemSavedData.SIZE; pixelZ++) {
            for (int pixelX = 0; pixelX < MapItemSavedData.SIZE; pixelX++) {
                image.setRGB(pixelX, pixelZ, MapColor.getColorFromPackedId(data.colors[pixelX + pixelZ * MapItemSavedData.SIZE]));
            }
        }
        Path parent = png.toAbsolutePath().getParent();
        if (parent != null) {
            Files.createDirectories(parent);
        }
        ImageIO.write(image, "png", png.toFile());
        return data;
    }

    public void save() throws IOException {
        server.saveAll();
    }

    /** The creative tab contents the mods added, one line per tab. */
    public List<String> tabs() {
        List<String> lines = new ArrayList<>();
        creativeTabs.forEach((tab, entries) -> lines.add(tab.location() + ": "
                + (entries.isEmpty() ? "(nothing added)" : String.join(", ", entries.stream().map(stack -> stack.getItem() + " (" + stack.getHoverName().getString() + ")").toList()))));
        return lines;
    }

    /** What the player (or "console") has seen since the last call; clears it. */
    public List<String> seen(String who) {
        if ("console".equalsIgnoreCase(who)) {
            return server.drainConsole();
        }
        ServerPlayer player = players.get(who.toLowerCase(Locale.ROOT));
        return player == null ? List.of() : player.drainSeen();
    }

    /** Host only: every pending line as it is printed: [Name], then [console], then [world]. */
    public List<String> drainAll() {
        List<String> lines = new ArrayList<>();
        for (ServerPlayer player : players.values()) {
            player.drainSeen().forEach(line -> lines.add("[" + player.getGameProfile().getName() + "] " + line));
        }
        server.drainConsole().forEach(line -> lines.add("[console] " + line));
        worldLines.forEach(line -> lines.add("[world] " + line));
        worldLines.clear();
        return lines;
    }

    /** Logs everyone out and saves the world. */
    @Override
    public void close() throws IOException {
        if (closed) {
            return;
        }
        closed = true;
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
            leave(player.getGameProfile().getName());
        }
        save();
    }

    /** Performs one typed line; returns the lines to print (its own results, then what everyone saw). */
    public List<String> perform(String line) {
        List<String> out = new ArrayList<>();
        String trimmed = line.strip();
        if (trimmed.isEmpty() || trimmed.startsWith("#")) {
            return out;
        }
        String[] words = trimmed.split("\\s+");
        String verb = words[0].toLowerCase(Locale.ROOT);
        try {
            switch (verb) {
                case "join" -> join(arg(words, 1));
                case "leave" -> leave(arg(words, 1));
                case "op" -> op(arg(words, 1));
                case "run" -> command(arg(words, 1), rest(line, 2));
                case "complete" -> {
                    String partial = rest(line, 2);
                    out.add("[" + (words[1].equalsIgnoreCase("console") ? "console" : player(words[1]).getGameProfile().getName())
                            + "] suggestions for \"" + partial + "\": " + String.join(", ", complete(arg(words, 1), partial)));
                }
                case "chat" -> chat(arg(words, 1), rest(line, 2));
                case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                case "tp" -> {
                    if (words.length > 5) {
                        teleport(arg(words, 1), number(words, 2), number(words, 3), number(words, 4), words[5]);
                    } else {
                        teleport(arg(words, 1), number(words, 2), number(words, 3), number(words, 4));
                    }
                }
                case "give" -> give(arg(words, 1), arg(words, 2), words.length > 3 ? Integer.parseInt(words[3]) : 1);
                case "hold" -> hold(arg(words, 1), Integer.parseInt(arg(words, 2)));
                case "offhand" -> offhand(arg(words, 1));
                case "use" -> {
                    Direction face = Direction.byName(arg(words, 5));
                    if (face == null) {
                        throw new IllegalArgumentException("FACE is one of up, down, north, south, east, west");
                    }
                    use(arg(words, 1), integer(words, 2), integer(words, 3), integer(words, 4), face);
                }
                case "break" -> breakBlock(arg(words, 1), integer(words, 2), integer(words, 3), integer(words, 4));
                case "setblock" -> {
                    setBlock(words.length > 5 ? words[5] : "minecraft:overworld", integer(words, 1), integer(words, 2), integer(words, 3), arg(words, 4));
                    worldLines.add("set " + arg(words, 4) + " at " + words[1] + " " + words[2] + " " + words[3]);
                }
                case "explode" -> explode(words.length > 5 ? words[5] : "minecraft:overworld", number(words, 1), number(words, 2), number(words, 3), number(words, 4));
                case "click" -> click(arg(words, 1), Integer.parseInt(arg(words, 2)));
                case "look" -> {
                    String name = player(arg(words, 1)).getGameProfile().getName();
                    look(name).forEach(seenLine -> out.add("[" + name + "] " + seenLine));
                }
                case "key" -> key(keyCode(arg(words, 1)));
                case "mouse" -> mouse(words);
                case "screen" -> {
                    saveScreen(Path.of(arg(words, 1)));
                    out.add("[host] saved the screen to " + words[1]);
                }
                case "map" -> {
                    MapItemSavedData data = saveMap(arg(words, 1), Path.of(arg(words, 2)));
                    out.add("[host] saved the map (centre " + data.centerX + " " + data.centerZ + ", scale " + data.scale + ") to " + words[2]);
                    for (MapItemSavedData.Decoration marker : data.getDecorations()) {
                        out.add(String.format(Locale.ROOT, "[host] map marker %s at pixel %.1f %.1f", marker.type().id(), marker.x(), marker.z()));
                    }
                }
                case "tabs" -> tabs().forEach(tabLine -> out.add("[tabs] " + tabLine));
                case "save" -> {
                    save();
                    out.add("[host] saved");
                }
                case "help" -> out.addAll(Arrays.asList(USAGE.split("\n")));
                default -> throw new IllegalArgumentException("unknown action \"" + words[0] + "\" (try help)");
            }
        } catch (RuntimeException | IOException exception) {
            out.add("[host] error: " + (exception.getMessage() == null ? exception.toString() : exception.getMessage()));
        }
        out.addAll(drainAll());
        return out;
    }

    private void mouse(String[] words) {
        switch (arg(words, 1).toLowerCase(Locale.ROOT)) {
            case "press" -> mousePress(number(words, 2), number(words, 3), words.length > 4 ? integer(words, 4) : 0);
            case "release" -> mouseRelease(number(words, 2), number(words, 3), words.length > 4 ? integer(words, 4) : 0);
            case "drag" -> mouseDrag(number(words, 2), number(words, 3), number(words, 4), number(words, 5), words.length > 6 ? integer(words, 6) : 0);
            case "scroll" -> mouseScroll(number(words, 2), number(words, 3), number(words, 4));
            default -> throw new IllegalArgumentException("mouse press|release|drag|scroll");
        }
    }

    private static String arg(String[] words, int index) {
        if (index >= words.length) {
            throw new IllegalArgumentException("missing argument " + index + " for " + words[0] + " (try help)");
        }
        return words[index];
    }

    private static double number(String[] words, int index) {
        return Double.parseDouble(arg(words, index));
    }

    private static int integer(String[] words, int index) {
        return (int) Math.floor(number(words, index));
    }

    /** The line after its first count words, as typed (inner and trailing spaces kept). */
    private static String rest(String line, int count) {
        String remaining = line.stripLeading();
        for (int word = 0; word < count; word++) {
            int space = remaining.indexOf(' ');
            if (space < 0) {
                throw new IllegalArgumentException("missing text after \"" + line.strip() + "\"");
            }
            remaining = remaining.substring(space + 1).stripLeading();
        }
        return remaining;
    }

    /**
     * The game's launcher reads named options such as --username and --gameDir and opens the game
     * window; this stub takes a world folder and an optional script file, and it performs each
     * line read from the script or standard input. Exit code 2 means the arguments were wrong.
     */
    public static void main(String[] args) throws IOException {
        if (args.length < 1 || args.length > 1 && !Files.isRegularFile(Path.of(args[1]))) {
            System.err.println(args.length < 1 ? USAGE : "No script file " + args[1]);
            System.exit(2);
        }
        PrintStream out = System.out;
        try (Main game = new Main(Path.of(args[0]));
             BufferedReader reader = args.length > 1 ? Files.newBufferedReader(Path.of(args[1]))
                     : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            out.println("[host] world " + args[0] + " started; type help for the actions");
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (!line.isBlank() && !line.strip().startsWith("#")) {
                    out.println("> " + line);
                }
                game.perform(line).forEach(out::println);
            }
            game.close();
            game.drainAll().forEach(out::println);
            out.println("[host] saved and closed");
        }
    }
}
