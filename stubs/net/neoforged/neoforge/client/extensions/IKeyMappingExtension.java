// Stand-in for NeoForge's IKeyMappingExtension: the loader's additions to KeyMapping.
package net.neoforged.neoforge.client.extensions;

import net.neoforged.neoforge.client.settings.KeyConflictContext;

public interface IKeyMappingExtension {
    void setKeyConflictContext(KeyConflictContext keyConflictContext);
}
