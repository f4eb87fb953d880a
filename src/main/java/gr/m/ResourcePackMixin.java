/*
 * Runs after a pack manager is constructed. If any of the providers passed in is a class_1065, it
 * replaces the provider set with a copy that has a new EncryptedPackProvider added.
 */
package gr.m;

import gr.renrenix.EncryptedPackProvider;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.class_1065;
import net.minecraft.class_3283;
import net.minecraft.class_3285;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Appends the mod's pack provider to pack managers that were given a class_1065 provider.
@Mixin(class_3283.class)
abstract class ResourcePackMixin {

    @Shadow @Final @Mutable
    private Set<class_3285> field_14227;

    @Inject(method = "<init>", at = @At("RETURN"))
    private void injectResourceProfile(class_3285[] baseProviders, CallbackInfo ci) {
        boolean hasClientPacks = false;
        // The loop keeps scanning after a match. A single class_1065 among any number of providers
        // is enough, and an empty array leaves the set unchanged.
        for (class_3285 provider : baseProviders) {
            if (provider instanceof class_1065) {
                hasClientPacks = true;
            }
        }
        if (!hasClientPacks) {
            return;
        }
        // LinkedHashSet keeps the existing providers in their iteration order and puts the new
        // provider last. The original set is only read, never added to.
        Set<class_3285> merged = new LinkedHashSet<>(this.field_14227);
        merged.add(new EncryptedPackProvider());
        this.field_14227 = merged;
    }
}
