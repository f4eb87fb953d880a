/*
 * Replaces every read of the static class_2960 field field_53901 inside method_22710 with the
 * identifier from PlayerMarkers.getIndicatorTexture.
 */
package gr.m;

import gr.renrenix.PlayerMarkers;

import net.minecraft.class_2960;
import net.minecraft.class_761;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

// Redirects a static texture lookup in the world renderer to the mod's texture.
@Mixin(class_761.class)
abstract class WorldRendererMixin {

    @Redirect(method = "method_22710",
            at = @At(value = "FIELD", opcode = Opcodes.GETSTATIC,
                    target = "Lnet/minecraft/class_761;field_53901:Lnet/minecraft/class_2960;"))
    private class_2960 replaceCloudTexture() {
        // The call runs on every read, so a changed return value is picked up the next time
        // method_22710 runs.
        return PlayerMarkers.getIndicatorTexture();
    }
}
