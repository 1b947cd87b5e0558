// Stand-in for the game's MobEffects: the effects the mod grants.
package net.minecraft.world.effect;

public final class MobEffects {
    public static final MobEffect DIG_SPEED = new MobEffect("minecraft:haste", "Haste");
    public static final MobEffect DAMAGE_BOOST = new MobEffect("minecraft:strength", "Strength");
    public static final MobEffect REGENERATION = new MobEffect("minecraft:regeneration", "Regeneration");

    private MobEffects() {
    }
}
