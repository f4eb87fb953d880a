package gr.m;

import gr.renrenix.ModClient;

import net.minecraft.class_310;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

// Passes every screen being opened through the mod, which may hand back a different one.
@Mixin(class_310.class)
abstract class ScreenSwapMixin {

    @ModifyVariable(method = "method_1507", at = @At("HEAD"), argsOnly = true)
    private class_437 replaceScreen(class_437 screen) {
        return ModClient.wrapScreen(screen);
    }
}
