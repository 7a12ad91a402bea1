// Stand-in for Mixin's CallbackInfo, not part of the mod.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfo {
    private boolean cancelled;

    /** The injected method returns at once. */
    public void cancel() {
        cancelled = true;
    }
}
