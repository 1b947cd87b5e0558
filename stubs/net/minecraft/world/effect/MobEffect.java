// Stand-in for the game's MobEffect: a status effect known by its id and English name.
package net.minecraft.world.effect;

public final class MobEffect {
    private final String id;
    private final String displayName;

    public MobEffect(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    /**
     * A plain String here; the game's MobEffect gives a Component.
     */
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        return id;
    }
}
