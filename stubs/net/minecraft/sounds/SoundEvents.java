// Stand-in for the game's SoundEvents: the sound played for each claimed chunk.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = new SoundEvent(ResourceLocation.parse("minecraft:entity.experience_orb.pickup"));

    private SoundEvents() {
    }
}
