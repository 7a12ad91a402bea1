// Stand-in for Forge's Event, not part of the mod.
package net.minecraftforge.eventbus.api;

public class Event {
}
