/*
 * Hooks the start of the entity's glow color lookup. For any entity that PlayerMarkers flags, it
 * returns the fixed value 0xFF4D7E.
 */
package gr.m;

import gr.renrenix.PlayerMarkers;

import net.minecraft.class_1297;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Forces the glow outline color for entities the mod marks.
@Mixin(class_1297.class)
abstract class EntityGlowMixin {

    @Inject(method = "method_22861", at = @At("HEAD"), cancellable = true)
    private void overrideGlowColor(CallbackInfoReturnable<Integer> cir) {
        if (PlayerMarkers.shouldMark((class_1297) (Object) this)) {
            // Setting the return value on this cancellable HEAD hook ends the method at once, so
            // the vanilla color logic never runs for flagged entities.
            cir.setReturnValue(0xFF4D7E);
        }
    }
}
