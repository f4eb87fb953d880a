/*
 * Injects into class_757 and forwards it, with a field of view read through FovAccessor, to
 * ModController.render.
 */
package gr.m;

import gr.renrenix.ModController;

import net.minecraft.class_4184;
import net.minecraft.class_757;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Hands each frame's drawn world to the mod's ambient occlusion pass.
@Mixin(class_757.class)
abstract class AmbientOcclusionMixin {

    /**
     * TAIL places the call after method_3188's own body, so it runs once per call with that call's
     * tick counter.
     */
    @Inject(method = "method_3188(Lnet/minecraft/class_9779;)V", at = @At("TAIL"))
    private void renderAmbientOcclusion(class_9779 tickCounter, CallbackInfo ci) {
        // The field of view in degrees, as PlayerMarkers.renderHud takes it.
        class_4184 camera = ((class_757) (Object) this).method_19418();
        ModController.render((class_757) (Object) this, ((FovAccessor) (Object) this).upgrader$fov(camera, tickCounter.method_60637(false), true));
    }
}
