/*
 * Hands each key event to ModClient.onKeyPress before the keyboard handler runs, passing the
 * window, action and input through unchanged. Vanilla handling is cancelled whenever that call
 * returns true.
 */
package gr.m;

import gr.renrenix.ModClient;

import net.minecraft.class_11908;
import net.minecraft.class_309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Lets the mod swallow key events.
@Mixin(class_309.class)
abstract class KeyboardMixin {

    @Inject(method = "method_1466", at = @At("HEAD"), cancellable = true)
    private void cancelKeyPress(long window, int action, class_11908 input, CallbackInfo ci) {
        if (ModClient.onKeyPress(window, action, input)) {
            ci.cancel();
        }
    }
}
