/*
 * Cancels the held-item render at its start when three things hold: the state is a class_10055,
 * the arm being drawn equals its field_55303, and LinkRenderer says the state's field_53528 holds
 * the link item in this stack. Every other arm or state draws normally.
 */
package gr.m;

import gr.renrenix.LinkRenderer;

import net.minecraft.class_10055;
import net.minecraft.class_10426;
import net.minecraft.class_10444;
import net.minecraft.class_11659;
import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_989;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Skips drawing a player's main-arm item when the mod hides it.
@Mixin(class_989.class)
abstract class HeldItemMixin {

    @Inject(method = "method_4192", at = @At("HEAD"), cancellable = true)
    private void cancelItemRender(class_10426 state, class_10444 item,
            class_1799 stack, class_1306 arm, class_4587 matrices, class_11659 queue,
            int light, CallbackInfo ci) {
        // The (Object) cast lets the pattern test compile against the declared class_10426
        // parameter. Bindings from the pattern are only used once the instanceof has succeeded.
        if ((Object) state instanceof class_10055 player
                && arm == player.field_55303
                && LinkRenderer.holdsLinkItem(player.field_53528, stack)) {
            ci.cancel();
        }
    }
}
