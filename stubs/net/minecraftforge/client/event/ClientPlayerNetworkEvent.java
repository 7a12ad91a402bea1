// Stand-in for Forge's ClientPlayerNetworkEvent, not part of the mod.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class ClientPlayerNetworkEvent extends Event {
    /** The player joined a world. */
    public static class LoggingIn extends ClientPlayerNetworkEvent {
    }

    /** The player left it. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
