/*
 * Hooks the start of the entity-to-entity push method. It cancels the push only when both sides
 * are class_1657, one of them is the client's local player, and ModClient asks for cancelling.
 * Every other push runs unchanged.
 */
package gr.m;

import gr.renrenix.ModClient;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Stops players pushing each other when the local player is one of them and the mod asks for it.
@Mixin(class_1297.class)
abstract class EntityPushMixin {

    @Inject(method = "method_5697(Lnet/minecraft/class_1297;)V", at = @At("HEAD"), cancellable = true)
    private void cancelPlayerPush(class_1297 other, CallbackInfo ci) {
        class_1297 self = (class_1297) (Object) this;
        // Any push that involves a non-player, on either side, passes through untouched.
        if (!(self instanceof class_1657) || !(other instanceof class_1657)) {
            return;
        }
        class_310 client = class_310.method_1551();
        class_746 local = client.field_1724;
        // field_1724 can be null outside a world. Both entities here are non-null players, so
        // neither comparison can match and the push goes ahead.
        if ((self == local || other == local) && ModClient.shouldCancelPlayerPush()) {
            ci.cancel();
        }
    }
}
