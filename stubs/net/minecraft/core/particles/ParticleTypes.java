// Stand-in for the game's ParticleTypes: the particle the claimer sends.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final SimpleParticleType END_ROD = new SimpleParticleType("minecraft:end_rod");

    private ParticleTypes() {
    }
}
