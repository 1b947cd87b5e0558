// Stand-in for the game's ServerPlayer: a player on the server, with effects, menus, and the lines of what the player sees.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.Set;
import java.util.TreeMap;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class ServerPlayer extends Player {
    private static final double SOUND_RANGE = 16.0;
    public ServerGamePacketListenerImpl connection;
    private final List<String> seen = new ArrayList<>();
    private final Map<String, Integer> particlesSeen = new TreeMap<>();
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    /** The boss bars shown to this player, each with its description as last shown. */
    private final Map<ServerBossEvent, String> bossBars = new LinkedHashMap<>();
    private final Set<MobEffect> endedThisTick = new HashSet<>();
    private Component menuTitle;
    private int containerCounter;
    private boolean disconnected;

    public ServerPlayer(ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.connection = new ServerGamePacketListenerImpl(this);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) level;
    }

    public void sendSystemMessage(Component message) {
        show(message.markup());
    }

    /** Host only: adds a line to what this player sees (nothing reaches a player who has left). */
    public void show(String line) {
        if (!disconnected) {
            seen.add(line);
        }
    }

    /** Host only: the player has left; their connection is gone. */
    public void disconnect() {
        disconnected = true;
    }

    /** Permission level 4 for operators, else 0. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(getServer(), this, getGameProfile().getName(), getServer().getPlayerList().isOp(getGameProfile()) ? 4 : 0);
    }

    public MobEffectInstance getEffect(MobEffect effect) {
        return effects.get(effect);
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return List.copyOf(effects.values());
    }

    /** Takes the effect when it is new, stronger, or as strong and longer; true when taken. */
    public boolean addEffect(MobEffectInstance instance) {
        MobEffectInstance current = effects.get(instance.getEffect());
        if (current != null && (instance.getAmplifier() < current.getAmplifier()
                || instance.getAmplifier() == current.getAmplifier() && instance.getDuration() <= current.getDuration())) {
            return false;
        }
        effects.put(instance.getEffect(), instance);
        if (current == null && !endedThisTick.remove(instance.getEffect()) || current != null && current.getAmplifier() != instance.getAmplifier()) {
            show("effect gained: " + instance.describe());
        }
        return true;
    }

    /** The stack lands on the ground (there are no item entities here, so it is only reported). */
    public void drop(ItemStack stack, boolean includeThrowerName) {
        show("dropped " + stack.describe());
    }

    /** Heard by the other players of this level within 16 blocks (more for louder sounds), not by this player. */
    public void playSound(SoundEvent sound, float volume, float pitch) {
        double range = SOUND_RANGE * Math.max(1.0F, volume);
        for (ServerPlayer listener : level().players()) {
            if (listener != this && listener.distanceToSqr(getX(), getY(), getZ()) <= range * range) {
                listener.show(describeSound(sound, volume, pitch) + " from " + getGameProfile().getName());
            }
        }
    }

    /** Heard by this player only. */
    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
        show(describeSound(sound, volume, pitch));
    }

    private static String describeSound(SoundEvent sound, float volume, float pitch) {
        return "sound " + sound.getLocation() + " (volume " + volume + ", pitch " + pitch + ")";
    }

    /** Builds the provider's menu and makes it the open one (replacing any open menu). */
    public OptionalInt openMenu(MenuProvider provider) {
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        // Any open menu is replaced without being closed, unlike the game, which closes it first.
        containerMenu = menu;
        menuTitle = provider.getDisplayName();
        describeMenu("menu opened").forEach(this::show);
        return OptionalInt.of(containerCounter);
    }

    public void closeContainer() {
        if (containerMenu != null) {
            // Null here; in the game the open menu falls back to the player's own inventory menu.
            containerMenu = null;
            menuTitle = null;
            show("menu closed");
        }
    }

    public void teleportTo(ServerLevel destination, double x, double y, double z) {
        // Only the level and position change; the game also moves the player between the levels
        // and tells the client.
        this.level = destination;
        setPos(x, y, z);
    }

    /**
     * One player tick: effects count down, every inventory stack ticks, then PlayerTickEvent.Post. An effect that
     * runs out and is given again in the same tick never leaves the player's screen, so it is not reported.
     */
    public void tick() {
        for (MobEffectInstance effect : List.copyOf(effects.values())) {
            if (!effect.tick()) {
                effects.remove(effect.getEffect());
                endedThisTick.add(effect.getEffect());
            }
        }
        getInventory().tick();
        // Only Post fires here; NeoForge also posts PlayerTickEvent.Pre before the tick.
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
        for (MobEffect effect : endedThisTick) {
            show("effect ended: " + effect.getDisplayName());
        }
        endedThisTick.clear();
    }

    public void bossBarShown(ServerBossEvent bar) {
        bossBars.put(bar, bar.describe());
        show("bossbar added: " + bar.describe());
    }

    public void bossBarHidden(ServerBossEvent bar) {
        bossBars.remove(bar);
        show("bossbar removed: " + bar.describe());
    }

    public Collection<ServerBossEvent> getBossBars() {
        return List.copyOf(bossBars.keySet());
    }

    /** Particles are counted by type and reported once when the lines are next read. */
    public void particlesSeen(String type, int count) {
        particlesSeen.merge(type, count, Integer::sum);
    }

    /**
     * Host only: what this player has seen since the last call. A boss bar that changed is reported once, as it
     * now is, and particles as counts by type; both come last.
     */
    public List<String> drainSeen() {
        for (Map.Entry<ServerBossEvent, String> bar : bossBars.entrySet()) {
            String now = bar.getKey().describe();
            if (!now.equals(bar.setValue(now))) {
                show("bossbar now: " + now);
            }
        }
        particlesSeen.forEach((type, count) -> show("particles: " + count + " " + type));
        particlesSeen.clear();
        List<String> lines = List.copyOf(seen);
        seen.clear();
        return lines;
    }

    /**
     * Host only: the open menu (every menu here is a chest menu), its title and its slots, leaving out empty slots
     * and filler (items named blank).
     */
    public List<String> describeMenu(String heading) {
        ChestMenu chest = (ChestMenu) containerMenu;
        List<String> lines = new ArrayList<>();
        int filler = 0;
        List<String> slots = new ArrayList<>();
        for (int slot = 0; slot < chest.getContainer().getContainerSize(); slot++) {
            ItemStack stack = chest.getContainer().getItem(slot);
            Component name = stack.get(DataComponents.CUSTOM_NAME);
            if (!stack.isEmpty() && name != null && name.getString().isBlank()) {
                filler++;
            } else if (!stack.isEmpty()) {
                slots.add("  slot " + slot + ": " + stack.describe());
            }
        }
        lines.add(heading + ": " + menuTitle.markup() + " (" + chest.getType() + ", "
                + chest.getContainer().getContainerSize() + " slots, " + filler + " filler)");
        lines.addAll(slots);
        return lines;
    }
}
