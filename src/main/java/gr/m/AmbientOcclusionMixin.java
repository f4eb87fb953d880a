package gr.m;

import gr.renrenix.ModController;

import net.minecraft.class_757;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Hands each frame's drawn world to the mod's ambient occlusion pass.
@Mixin(class_757.class)
abstract class AmbientOcclusionMixin {

    @Inject(method = "method_3188(Lnet/minecraft/class_9779;)V", at = @At("TAIL"))
    private void renderAmbientOcclusion(class_9779 tickCounter, CallbackInfo ci) {
        ModController.render((class_757) (Object) this, tickCounter.method_60637(false));
    }
}
