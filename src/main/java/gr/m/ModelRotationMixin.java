/*
 * Runs at the end of the player renderer's transform setup. It adds a yaw rotation when WingEffect
 * returns an angle for the state's field_53528. A NaN result means no angle and leaves the vanilla
 * transforms alone.
 */
package gr.m;

import gr.renrenix.WingEffect;

import net.minecraft.class_10055;
import net.minecraft.class_1007;
import net.minecraft.class_4587;
import net.minecraft.class_7833;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Adds a yaw rotation from the mod's angle to the player's render transforms.
@Mixin(class_1007.class)
abstract class ModelRotationMixin {

    @Inject(method = "method_4212(Lnet/minecraft/class_10055;Lnet/minecraft/class_4587;FF)V", at = @At("TAIL"))
    private void applyBodyRotation(class_10055 state, class_4587 matrices, float bodyYaw, float baseHeight,
            CallbackInfo ci) {
        float rotation = WingEffect.getAngle(state.field_53528);
        if (Float.isNaN(rotation)) {
            return;
        }
        // The extra turn is bodyYaw minus the mod angle, about field_40716. For example, bodyYaw
        // 90 with an angle of 30 adds a 60-degree turn on top of the existing transforms.
        matrices.method_22907(class_7833.field_40716.rotationDegrees(bodyYaw - rotation));
    }
}
