/*
 * Runs once the camera update has finished. Whenever a shake array is present, in either view, it
 * shifts yaw and pitch. Only in first person, and only when the focused entity's bounce is large
 * enough, does it then set field_18719 and push the camera position backward along its own axes.
 */
package gr.m;

import gr.renrenix.EffectRenderer;
import gr.renrenix.WingEffect;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Adds the mod's rotation offset to the camera and, in first person, moves the camera back by the mod's offset.
@Mixin(class_4184.class)
abstract class CameraOffsetMixin {

    @Shadow protected abstract void method_19324(float forward, float up, float right);

    @Shadow protected abstract float method_19318(float value);

    @Shadow protected abstract void method_19325(float yaw, float pitch);

    @Shadow private boolean field_18719;

    @Shadow private float field_18717;

    @Shadow private float field_18718;

    @Inject(method = "method_19321", at = @At("TAIL"))
    private void adjustCameraOffset(class_1937 area, class_1297 focusedEntity, boolean thirdPerson,
            boolean inverseView, float tickProgress, CallbackInfo ci) {

        // A null array means no shake. Otherwise index 0 is added to field_18718 and passed as the
        // yaw argument, and index 1 is added to field_18717 and passed as the pitch argument.
        float[] shake = EffectRenderer.getShakeOffset();
        if (shake != null) {
            method_19325(this.field_18718 + shake[0], this.field_18717 + shake[1]);
        }

        if (thirdPerson) {
            return;
        }

        float bounce = WingEffect.getBounceOffset(focusedEntity);
        // Bounce values at or below 0.05 count as none. ViewBobMixin cancels bobbing above the
        // same cutoff, so the two hooks switch on and off together.
        if (bounce <= 0.05F) {
            return;
        }
        this.field_18719 = true;
        // The forward argument is the negated result of method_19318, so the position moves
        // backward. For a bounce of 0.5, the camera moves back by method_19318(0.5) with no up or
        // sideways shift.
        method_19324(-this.method_19318(bounce), 0.0F, 0.0F);
    }
}
