// Stand-in for Mixin's CallbackInfoReturnable, not part of the mod.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfoReturnable<R> extends CallbackInfo {
    private R returnValue;

    /** The injected method returns this value at once. */
    public void setReturnValue(R returnValue) {
        this.returnValue = returnValue;
        cancel();
    }
}
