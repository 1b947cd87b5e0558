// Stand-in for the game's BlockBehaviour: the properties a block is built from.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.material.MapColor;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    /** Only replaceable is kept: nothing here draws a block's map colour, drops items or times a break. */
    public static class Properties {
        boolean replaceable;

        public static Properties of() {
            return new Properties();
        }

        public Properties mapColor(MapColor mapColor) {
            return this;
        }

        public Properties requiresCorrectToolForDrops() {
            return this;
        }

        public Properties strength(float strength) {
            return this;
        }

        /** Air-like: a placed block may take this block's place. */
        public Properties replaceable() {
            this.replaceable = true;
            return this;
        }

        public boolean isReplaceable() {
            return replaceable;
        }
    }
}
