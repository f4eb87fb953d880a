/*
 * Lets ParryEffects take over the first-person main-hand item whenever its local progress is zero
 * or more; a negative value leaves vanilla behaviour. At method entry, two float arguments are
 * zeroed and the main hand's matrix stack is handed to saveMainTransform. After the first push,
 * ParryEffects applies its transform. The item draw call is replaced with
 * ParryEffects.renderFirstPerson for the main-hand stack. Each hook reads the progress on its own.
 */
package gr.m;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import gr.renrenix.ParryEffects;

import net.minecraft.class_11659;
import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_742;
import net.minecraft.class_759;
import net.minecraft.class_811;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Lets the mod pose and draw the first-person main-hand item while its progress value is set.
@Mixin(class_759.class)
abstract class HeldItemTransformMixin {

    /**
     * ordinal 2 selects the third float parameter, which the injectors below name swingProgress.
     * It becomes 0 while progress is non-negative.
     */
    @ModifyVariable(method = "method_3228",
            at = @At("HEAD"), argsOnly = true, ordinal = 2)
    private float suppressSwapOffsetX(float swapOffsetX) {
        float progress = ParryEffects.getLocalProgress();
        return progress >= 0.0f ? 0.0f : swapOffsetX;
    }

    /**
     * ordinal 3 selects the fourth float parameter, which the injectors below name equipProgress.
     * It is zeroed under the same progress rule.
     */
    @ModifyVariable(method = "method_3228",
            at = @At("HEAD"), argsOnly = true, ordinal = 3)
    private float suppressSwapOffsetY(float swapOffsetY) {
        float progress = ParryEffects.getLocalProgress();
        return progress >= 0.0f ? 0.0f : swapOffsetY;
    }

    /**
     * Acts only for the main hand and regardless of progress. It gives ParryEffects the matrix
     * stack at method entry, before any vanilla push or transform.
     */
    @Inject(method = "method_3228", at = @At("HEAD"))
    private void applyOffhandTransform(class_742 player, float tickProgress,
            float pitch, class_1268 hand, float swingProgress, class_1799 stack, float equipProgress,
            class_4587 matrices, class_11659 queue, int light, CallbackInfo ci) {
        if (hand == class_1268.field_5808) {
            ParryEffects.saveMainTransform(matrices);
        }
    }

    @Inject(method = "method_3228",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/class_4587;method_22903()V",
                    shift = At.Shift.AFTER, ordinal = 0))
    private void applyMainHandTransform(class_742 player, float tickProgress,
            float pitch, class_1268 hand, float swingProgress, class_1799 stack, float equipProgress,
            class_4587 matrices, class_11659 queue, int light, CallbackInfo ci) {
        float progress = ParryEffects.getLocalProgress();
        // The off hand is always skipped. For the main hand, a negative progress means no
        // transform.
        if (hand != class_1268.field_5808 || progress < 0.0f) {
            return;
        }
        // arm is 1 when the main arm is field_6183 and -1 otherwise, so ParryEffects can mirror
        // its transform.
        float arm = player.method_6068() == class_1306.field_6183 ? 1.0f : -1.0f;
        ParryEffects.applyItemTransform(matrices, progress, arm);
    }

    @WrapOperation(method = "method_3228",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/class_759;method_3233(Lnet/minecraft/class_1309;Lnet/minecraft/class_1799;Lnet/minecraft/class_811;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;I)V"))
    private void wrapItemRender(class_759 renderer, class_1309 entity, class_1799 stack,
            class_811 mode, class_4587 matrices, class_11659 queue,
            int light, Operation<Void> original) {
        float progress = ParryEffects.getLocalProgress();
        // This is an identity comparison with the stack returned by method_6047. An equal but
        // separate stack does not count.
        boolean isMainBinding = entity.method_6047() == stack;
        // Only display modes field_4322 and field_4321 are taken over, with signs 1 and -1. Any
        // other mode, a stack that is not the main-hand one, or a negative progress falls through
        // to the original call.
        if (progress >= 0.0f && isMainBinding
                && (mode == class_811.field_4322
                || mode == class_811.field_4321)) {
            float armSign = mode == class_811.field_4322 ? 1.0f : -1.0f;
            ParryEffects.renderFirstPerson(matrices, queue, light, armSign, progress);
        } else {
            original.call(renderer, entity, stack, mode, matrices, queue, light);
        }
    }
}
