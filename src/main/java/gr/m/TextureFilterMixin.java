/*
 * Links two render methods through ModClient.getHudMode. Inside method_70895, the integer from the
 * window's method_4495 is multiplied by the mode. Inside method_70887, the filter argument becomes
 * LINEAR whenever the mode is above 1.
 */
package gr.m;

import com.mojang.blaze3d.textures.FilterMode;

import gr.renrenix.ModClient;

import net.minecraft.class_1041;
import net.minecraft.class_11228;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.Redirect;

// Multiplies the window's scale value by the mod's factor and uses linear filtering when that factor is above one.
@Mixin(class_11228.class)
abstract class TextureFilterMixin {

    @Redirect(method = "method_70895",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/class_1041;method_4495()I"))
    private int scaleTextureDimension(class_1041 window) {
        // With a window value of 2 and a mode of 3, the caller receives 6. A mode of 1 returns the
        // vanilla value, and a mode of 0 would return 0.
        return window.method_4495() * ModClient.getHudMode();
    }

    @ModifyArg(method = "method_70887",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/class_12136;method_75297(Lcom/mojang/blaze3d/textures/FilterMode;)Lnet/minecraft/class_12137;"))
    private FilterMode forceLinearFilter(FilterMode original) {
        // A mode of 1 or less keeps whatever filter vanilla passed.
        return ModClient.getHudMode() > 1 ? FilterMode.LINEAR : original;
    }
}
