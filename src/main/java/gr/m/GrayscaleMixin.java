/*
 * Puts two independent HEAD hooks on method_62168. One cancels the whole call when
 * ModController.shouldApply holds. The other rewrites the first int argument while ModController
 * reports the client is in the current world.
 */
package gr.m;

import gr.renrenix.ModController;

import net.minecraft.class_310;
import net.minecraft.class_9955;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Lets the mod skip this render call or turn its color into a warm gray of the same luminance.
@Mixin(class_9955.class)
abstract class GrayscaleMixin {

    @Inject(method = "method_62168", at = @At("HEAD"), cancellable = true)
    private void cancelGrayscaleEffect(CallbackInfo ci) {
        if (ModController.shouldApply(class_310.method_1551())) {
            ci.cancel();
        }
    }

    /**
     * ordinal 0 picks the first int parameter, which is treated below as an ARGB color.
     */
    @ModifyVariable(method = "method_62168", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private int desaturateColor(int color) {
        if (!ModController.isInCurrentWorld(class_310.method_1551())) {
            return color;
        }
        // Each channel is scaled to 0..1 and mixed with Rec. 709 luma weights. Those weights sum
        // to 1, so lum stays within 0..1.
        float r = ((color >> 16) & 0xFF) / 255f;
        float g = ((color >> 8) & 0xFF) / 255f;
        float b = (color & 0xFF) / 255f;
        float lum = (0.2126f * r) + (0.7152f * g) + (0.0722f * b);
        // Red, green and blue receive 60, 58 and 56 percent of the luminance, giving a darker gray
        // with a red lean. For example, white becomes channels 153, 148 and 143.
        int nr = Math.round(lum * 0.60f * 255f);
        int ng = Math.round(lum * 0.58f * 255f);
        int nb = Math.round(lum * 0.56f * 255f);
        // The alpha byte is copied unchanged. Each new channel is at most 153, so no shifted value
        // spills into the neighbouring byte.
        return (color & 0xFF000000) | (nr << 16) | (ng << 8) | nb;
    }
}
