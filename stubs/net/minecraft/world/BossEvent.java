// Stand-in for the game's BossEvent: a boss bar's name, colour and progress.
package net.minecraft.world;

import java.util.Locale;
import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    protected Component name;
    protected float progress = 1.0F;
    protected BossBarColor color;

    protected BossEvent(Component name, BossBarColor color) {
        this.name = name;
        this.color = color;
    }

    public void setName(Component name) {
        this.name = name;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setColor(BossBarColor color) {
        this.color = color;
    }

    /** Host only: e.g. "{red}Rome Claimer - 04:59{/}" red 99%. */
    public String describe() {
        return "\"" + name.markup() + "\" " + color.name().toLowerCase(Locale.ROOT) + " " + Math.round(progress * 100) + "%";
    }

    /**
     * The game also has PINK, which is missing here.
     */
    public enum BossBarColor {
        BLUE, RED, GREEN, YELLOW, PURPLE, WHITE
    }

    /**
     * Only PROGRESS exists here; the game also has notched overlays.
     */
    public enum BossBarOverlay {
        PROGRESS
    }
}
