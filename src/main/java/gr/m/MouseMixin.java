/*
 * Sends mouse button and scroll events to ModClient first. The vanilla handler is cancelled
 * whenever the matching ModClient call returns true.
 */
package gr.m;

import gr.renrenix.ModClient;

import net.minecraft.class_11910;
import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Lets the mod swallow mouse button and scroll events.
@Mixin(class_312.class)
abstract class MouseMixin {

    @Inject(method = "method_1601", at = @At("HEAD"), cancellable = true)
    private void cancelMouseButton(long window, class_11910 buttons, int action, CallbackInfo ci) {
        // onMouseClick takes the action before the button input, the reverse of this hook's
        // parameter order.
        if (ModClient.onMouseClick(window, action, buttons)) {
            ci.cancel();
        }
    }

    @Inject(method = "method_1598", at = @At("HEAD"), cancellable = true)
    private void cancelMouseScroll(long window, double horizontal, double vertical, CallbackInfo ci) {
        // Only the vertical amount reaches the mod. A scroll is still swallowed whole, horizontal
        // part included, when the call returns true.
        if (ModClient.onScroll(window, vertical)) {
            ci.cancel();
        }
    }
}
