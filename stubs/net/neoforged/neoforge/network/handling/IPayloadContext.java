// Stand-in for NeoForge's IPayloadContext: what a payload handler is told about its delivery (nothing the mod reads).
package net.neoforged.neoforge.network.handling;

/**
 * Empty here, unlike NeoForge's context, which has methods.
 */
public interface IPayloadContext {
}
