/*
 * Client-only entry point that registers two in-game key mappings, N and M by default, and each
 * client tick turns pending presses into the "nation menu" and "nation map" commands sent to the
 * server. openTerritoryMap replaces the current screen with a territory map screen built from a
 * received snapshot payload.
 */
package com.caltevia;

import com.mojang.blaze3d.platform.InputConstants;
import com.caltevia.client.territorymapscreen;
import com.caltevia.network.territorymapsnapshotpayload;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.glfw.GLFW;

@Mod(value = SelkasGeoPoltics.MODID, dist = Dist.CLIENT)
public class SelkasGeoPolticsClient {
    private static final String KEY_CATEGORY = "key.categories.caltevia";
    /**
     * The keys are static so the same instances are registered at startup and polled every tick.
     */
    private static final KeyMapping OPEN_NATION_MENU_KEY = createInGameKey("key.caltevia.open_nation_menu", GLFW.GLFW_KEY_N);
    private static final KeyMapping OPEN_NATION_MAP_KEY = createInGameKey("key.caltevia.open_nation_map", GLFW.GLFW_KEY_M);

    public SelkasGeoPolticsClient(IEventBus modEventBus) {
        modEventBus.addListener(this::registerKeyMappings);
        NeoForge.EVENT_BUS.register(this);
    }

    public static void openTerritoryMap(territorymapsnapshotpayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.setScreen(new territorymapscreen(payload));
    }

    private void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(OPEN_NATION_MENU_KEY);
        event.register(OPEN_NATION_MAP_KEY);
    }

    @SubscribeEvent
    public void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // Without a player or connection there is nowhere to send commands, so the tick does
        // nothing.
        if (minecraft.player == null || minecraft.player.connection == null) {
            return;
        }

        // Looping drains every queued click, so two presses within one tick send the command
        // twice.
        while (OPEN_NATION_MENU_KEY.consumeClick()) {
            minecraft.player.connection.sendCommand("nation menu");
        }

        while (OPEN_NATION_MAP_KEY.consumeClick()) {
            minecraft.player.connection.sendCommand("nation map");
        }
    }

    private static KeyMapping createInGameKey(String translationKey, int glfwKey) {
        KeyMapping keyMapping = new KeyMapping(translationKey, InputConstants.Type.KEYSYM, glfwKey, KEY_CATEGORY);
        // The in-game context makes the key act only while no screen is open, so typing N or M
        // into a GUI does not trigger it.
        keyMapping.setKeyConflictContext(KeyConflictContext.IN_GAME);
        return keyMapping;
    }
}
