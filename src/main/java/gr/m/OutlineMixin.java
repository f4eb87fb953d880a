/*
 * Answers the client's outline test with true for any entity that PlayerMarkers flags, skipping
 * the vanilla check. Unflagged entities fall through to that check. Together with EntityGlowMixin,
 * flagged entities get both an outline and a fixed color.
 */
package gr.m;

import gr.renrenix.PlayerMarkers;

import net.minecraft.class_1297;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Forces the outline for entities the mod marks.
@Mixin(class_310.class)
abstract class OutlineMixin {

    @Inject(method = "method_27022", at = @At("HEAD"), cancellable = true)
    private void forceOutline(class_1297 entity, CallbackInfoReturnable<Boolean> cir) {
        if (PlayerMarkers.shouldMark(entity)) {
            cir.setReturnValue(true);
        }
    }
}
