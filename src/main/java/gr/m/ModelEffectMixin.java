/*
 * Runs after the biped model has set its vanilla part angles. It then passes the model's parts to
 * eight mod effects in a fixed order. Each effect is keyed by the state's field_53528, and six of
 * them also take field_55303. All the effects receive the same part objects in turn, so a later
 * one sees whatever the earlier ones left.
 */
package gr.m;

import gr.renrenix.ChargeEffect;
import gr.renrenix.CombatOverlay;
import gr.renrenix.HitEffectRenderer;
import gr.renrenix.HitFeedbackRenderer;
import gr.renrenix.LinkRenderer;
import gr.renrenix.ParryEffects;
import gr.renrenix.TotemEffects;
import gr.renrenix.WingEffect;

import net.minecraft.class_10034;
import net.minecraft.class_10055;
import net.minecraft.class_572;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Runs the mod's pose effects against the biped model after vanilla angles are set.
@Mixin(class_572.class)
abstract class ModelEffectMixin {

    @Inject(method = "method_17087(Lnet/minecraft/class_10034;)V", at = @At("TAIL"))
    private void applyModelEffects(class_10034 state, CallbackInfo ci) {
        // States that are not class_10055 keep only the vanilla angles. The (Object) cast lets the
        // pattern test compile against the class_10034 parameter.
        if (!((Object) state instanceof class_10055 biped)) {
            return;
        }
        class_572<?> self = (class_572<?>) (Object) this;
        // Parts such as field_3401 and field_27433 are passed to most of the calls below.
        // Reordering these lines can therefore change which effect's adjustment is the one drawn.
        LinkRenderer.applyLinkArmPose(biped.field_53528, biped.field_55303, self.field_3391, self.field_3401, self.field_27433);
        HitFeedbackRenderer.applyHitAnimation(biped.field_53528, self.field_3398, self.field_27433, self.field_3401);
        HitEffectRenderer.applyHeldPose(biped.field_53528, biped.field_55303, self.field_3398, self.field_3401, self.field_27433);
        TotemEffects.animateLimbs(biped.field_53528, self.field_3401, self.field_27433, self.field_3392, self.field_3397);
        WingEffect.animateArms(biped.field_53528, biped.field_55303, self.field_3391, self.field_3401, self.field_27433);
        ChargeEffect.applyChargePose(biped.field_53528, biped.field_55303, self.field_3398, self.field_3391, self.field_3401, self.field_27433, self.field_3392, self.field_3397);
        CombatOverlay.animateArms(biped.field_53528, biped.field_55303, self.field_3398, self.field_3391, self.field_3401, self.field_27433);
        ParryEffects.applyArmPose(biped.field_53528, biped.field_55303, self.field_3391, self.field_3401, self.field_27433);
    }
}
