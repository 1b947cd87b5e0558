// Stand-in for the game's SimpleParticleType: a particle kind known by its id.
package net.minecraft.core.particles;

public final class SimpleParticleType {
    private final String id;

    public SimpleParticleType(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
