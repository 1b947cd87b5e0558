// Stand-in for NeoForge's KeyConflictContext: where a key mapping is active.
package net.neoforged.neoforge.client.settings;

/**
 * Only IN_GAME exists here; NeoForge also has UNIVERSAL and GUI.
 */
public enum KeyConflictContext {
    /** Active only while no screen is open. */
    IN_GAME
}
