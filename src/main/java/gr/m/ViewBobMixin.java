/*
 * Skips the view-bob step whenever the local player's bounce offset is above 0.05. This is the
 * same cutoff CameraOffsetMixin uses before moving the first-person camera back.
 */
package gr.m;

import gr.renrenix.WingEffect;

import net.minecraft.class_310;
import net.minecraft.class_746;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Cancels the view bob while the mod moves the first-person camera back.
@Mixin(class_757.class)
abstract class ViewBobMixin {

    @Inject(method = "method_3172", at = @At("HEAD"), cancellable = true)
    private void cancelViewBob(CallbackInfo ci) {
        class_746 player = class_310.method_1551().field_1724;
        // With no local player, such as outside a world, bobbing runs as usual.
        if (player == null) {
            return;
        }
        if (WingEffect.getBounceOffset(player) > 0.05F) {
            ci.cancel();
        }
    }
}
