/*
 * Changes the first-person item render in two steps. At method entry, the item argument is
 * replaced with the empty stack constant when LinkRenderer says the local player holds the link
 * item. After the first matrix push, the main hand is shifted and rotated by pull or recoil
 * amounts keyed by entity id. Because the swap happens at HEAD, the later injection sees the
 * replaced stack.
 */
package gr.m;

import gr.renrenix.LinkRenderer;

import net.minecraft.class_11659;
import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.class_759;
import net.minecraft.class_7833;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Hides the first-person item the mod flags and tilts the main hand by the mod's pull and recoil amounts.
@Mixin(class_759.class)
abstract class FirstPersonHandMixin {

    @ModifyVariable(method = "method_3228", at = @At("HEAD"), argsOnly = true)
    private class_1799 hideEquippedItem(class_1799 stack) {
        class_746 player = class_310.method_1551().field_1724;
        // Only the local player's entity id is checked, so the stacks of other players rendered
        // through this path are left as they are.
        return (player != null && LinkRenderer.holdsLinkItem(player.method_5628(), stack))
                ? class_1799.field_8037 : stack;
    }

    @Inject(method = "method_3228",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/class_4587;method_22903()V",
                    shift = At.Shift.AFTER, ordinal = 0))
    private void applyArmRotation(class_742 player, float tickProgress,
            float pitch, class_1268 hand, float swingProgress, class_1799 stack, float equipProgress,
            class_4587 matrices, class_11659 queue, int light, CallbackInfo ci) {
        // Only the main hand, field_5808, is posed. Off-hand rendering is left untouched.
        if (hand != class_1268.field_5808) {
            return;
        }
        int entityId = player.method_5628();
        float pull = LinkRenderer.getPullAmount(entityId);
        float recoil = LinkRenderer.getRecoilAmount(entityId);
        // armSide is 1 when the main arm is field_6183 and -1 otherwise. This mirrors the sideways
        // shift and the second rotation for the other arm.
        float armSide = player.method_6068() == class_1306.field_6183 ? 1.0f : -1.0f;

        // Pull takes priority over recoil. Pull needs a non-empty stack, while recoil needs an
        // empty one, including a stack emptied by hideEquippedItem. With pull 0.5 and armSide 1,
        // the hand moves by (-0.06, 0.075, 0.09), then turns 24 degrees and -10 degrees.
        if (pull > 0.0f && !stack.method_7960()) {
            matrices.method_46416(-armSide * 0.12f * pull, 0.15f * pull, 0.18f * pull);
            matrices.method_22907(class_7833.field_40714.rotationDegrees(48.0f * pull));
            matrices.method_22907(class_7833.field_40718.rotationDegrees(-armSide * 20.0f * pull));
        } else if (recoil > 0.0f && stack.method_7960()) {
            // Recoil 1 lifts the hand 0.15, moves it -0.27 on z and tilts it -16 degrees. Every
            // term scales linearly with recoil.
            matrices.method_46416(0.0f, 0.15f * recoil, -0.27f * recoil);
            matrices.method_22907(class_7833.field_40714.rotationDegrees(-16.0f * recoil));
        }
    }
}
