// Stand-in for Minecraft's ClientChunkCache, not part of the mod: only the mixin's target.
package net.minecraft.client.multiplayer;

public class ClientChunkCache {
}
