// Stand-in for NeoForge's Dist: the client or the dedicated server side.
package net.neoforged.api.distmarker;

public enum Dist {
    /**
     * Only CLIENT exists here; NeoForge also has DEDICATED_SERVER.
     */
    CLIENT
}
