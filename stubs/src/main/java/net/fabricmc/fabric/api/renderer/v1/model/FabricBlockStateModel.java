// Stand-in for the Fabric API type the mod calls (not Fabric itself).
package net.fabricmc.fabric.api.renderer.v1.model;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.renderer.v1.mesh.QuadEmitter;
import net.minecraft.class_1058;
import net.minecraft.class_1087;
import net.minecraft.class_10889;
import net.minecraft.class_1920;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_5819;

// Injected into class_1087 (BlockStateModel); the defaults read the vanilla side of the model.
public interface FabricBlockStateModel {
    /**
     * Abstract here, so every implementing model must supply it. Fabric instead gives a default
     * that emits the model's vanilla parts.
     */
    void emitQuads(QuadEmitter emitter, class_1920 blockView, class_2338 pos, class_2680 state, class_5819 random, Predicate<class_2350> cullTest);

    // The geometry is the list of parts the random picks.
    default Object createGeometryKey(class_1920 blockView, class_2338 pos, class_2680 state, class_5819 random) {
        List<class_10889> parts = new ArrayList<>();
        ((class_1087) this).method_68513(random, parts);
        return parts;
    }

    default class_1058 particleSprite(class_1920 blockView, class_2338 pos, class_2680 state) {
        return ((class_1087) this).method_68511();
    }
}
