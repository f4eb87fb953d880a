package gr.m;

import net.minecraft.class_4184;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

// Invoker exposing the game renderer's field-of-view computation to the mod.
@Mixin(class_757.class)
public interface FovAccessor {

    /**
     * The upgrader$ prefix keeps the invoker from clashing with names on class_757; callers cast
     * the renderer to FovAccessor.
     */
    @Invoker("method_3196")
    float upgrader$fov(class_4184 camera, float tickProgress, boolean changingFov);
}
