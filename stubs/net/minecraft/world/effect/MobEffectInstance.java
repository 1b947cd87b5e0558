// Stand-in for the game's MobEffectInstance: an effect with its amplifier and the ticks it has left.
package net.minecraft.world.effect;

public class MobEffectInstance {
    private static final String[] LEVELS = {"I", "II", "III", "IV", "V"};
    private final MobEffect effect;
    private int duration;
    private final int amplifier;

    /** The ambient, visible and icon flags only change how the game draws the effect; nothing draws it here. */
    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public MobEffect getEffect() {
        return effect;
    }

    public int getDuration() {
        return duration;
    }

    public int getAmplifier() {
        return amplifier;
    }

    /** Counts one tick down; false once the effect has run out. */
    public boolean tick() {
        // Every effect runs out here, even at duration -1, which the game treats as never ending.
        return --duration > 0;
    }

    /** Host only: e.g. "Haste II, 60 ticks left". */
    public String describe() {
        String level = amplifier >= 0 && amplifier < LEVELS.length ? LEVELS[amplifier] : String.valueOf(amplifier + 1);
        return effect.getDisplayName() + " " + level + ", " + duration + " ticks left";
    }
}
