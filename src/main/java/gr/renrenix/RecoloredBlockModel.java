/*
 * Wraps chosen block models so that, while ModController.isActive() holds, their quads are drawn
 * with texture coordinates moved onto replacement sprites. register() installs a
 * ModelLoadingPlugin whose after-bake hook, modifyBakedModel, checks each baked model against the
 * strings table and spriteNames, gathers replacement sprites and wraps the model with a
 * QuadTransform built on remapUv. At render time emitQuads applies that transform around the
 * delegate's own emission; every other query passes straight through.
 */
package gr.renrenix;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelModifier;
import net.fabricmc.fabric.api.renderer.v1.mesh.MutableQuadView;
import net.fabricmc.fabric.api.renderer.v1.mesh.QuadAtlas;
import net.fabricmc.fabric.api.renderer.v1.mesh.QuadEmitter;
import net.fabricmc.fabric.api.renderer.v1.mesh.QuadTransform;
import net.fabricmc.fabric.api.renderer.v1.model.FabricBlockStateModel;
import net.fabricmc.fabric.api.renderer.v1.model.SpriteFinder;
import net.fabricmc.fabric.api.renderer.v1.sprite.FabricErrorCollectingSpriteGetter;
import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_1087;
import net.minecraft.class_10889;
import net.minecraft.class_1767;
import net.minecraft.class_1920;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_4730;
import net.minecraft.class_5819;
import net.minecraft.class_9826;

/**
 * model receives every forwarded call; transform is applied only in emitQuads while the controller
 * is active.
 */
record RecoloredBlockModel(class_1087 model, QuadTransform transform) implements class_1087, FabricBlockStateModel {
    /**
     * Entries 0–39 seed spriteNames, entry 40 is the required method_12836 value and entry 41 the
     * method_12832 prefix checked in modifyBakedModel.
     */
    private static final String[] strings = {StringDecoderFour.decode("", 1874597393),StringDecoderFour.decode("", -1457177754),StringDecoderFour.decode("", 2147107567),StringDecoderFour.decode("", -2106959347),StringDecoderFour.decode("", 2124746604),StringDecoderFour.decode("", 151961834),StringDecoderFour.decode("", 641080415),StringDecoderFour.decode("", 1127411478),StringDecoderFour.decode("", 607635860),StringDecoderFour.decode("", 1074350367),StringDecoderFour.decode("", -1069554824),StringDecoderFour.decode("", -627120070),StringDecoderFour.decode("", -1944278168),StringDecoderFour.decode("", -38639861),StringDecoderFour.decode("", -1722403221),StringDecoderFour.decode("", -720995304),StringDecoderFour.decode("", 1413458170),StringDecoderFour.decode("", 1200134482),StringDecoderFour.decode("", 496882773),StringDecoderFour.decode("", -1196583051),StringDecoderFour.decode("", -735961423),StringDecoderFour.decode("", 1720016429),StringDecoderFour.decode("", 436054668),StringDecoderFour.decode("", -1972898659),StringDecoderFour.decode("", 308639543),StringDecoderFour.decode("", 1234313679),StringDecoderFour.decode("", 1179672285),StringDecoderFour.decode("", 1928445120),StringDecoderFour.decode("", -1277913614),StringDecoderFour.decode("", -901304886),StringDecoderFour.decode("", -1751024858),StringDecoderFour.decode("", -552476175),StringDecoderFour.decode("", -463741466),StringDecoderFour.decode("", -2028029097),StringDecoderFour.decode("", -436896778),StringDecoderFour.decode("", -558646392),StringDecoderFour.decode("", -1002191893),StringDecoderFour.decode("", -805644717),StringDecoderFour.decode("", -773131608),StringDecoderFour.decode("", -356617935),StringDecoderFour.decode("", 1097552444),StringDecoderFour.decode("", -565378906)};
    /**
     * Declared after strings because static fields initialise in text order, so buildSpriteNames
     * sees the filled table.
     */
    static final Set<String> spriteNames = RecoloredBlockModel.buildSpriteNames();

    /**
     * Set.of throws on duplicate elements, so the forty fixed entries must be distinct; per-colour
     * additions go through the HashSet, which absorbs repeats.
     */
    private static Set<String> buildSpriteNames() {
        HashSet result = new HashSet(Set.of(strings[0], strings[1], strings[2], strings[3], strings[4], strings[5], strings[6], strings[7], strings[8], strings[9], strings[10], strings[11], strings[12], strings[13], strings[14], strings[15], strings[16], strings[17], strings[18], strings[19], strings[20], strings[21], strings[22], strings[23], strings[24], strings[25], strings[26], strings[27], strings[28], strings[29], strings[30], strings[31], strings[32], strings[33], strings[34], strings[35], strings[36], strings[37], strings[38], strings[39]));
        for (class_1767 color : class_1767.values()) {
            result.add(color.method_15434() + "");
            result.add(color.method_15434() + "");
        }
        return Set.copyOf(result);
    }

    static void register() {
        ModelLoadingPlugin.register(RecoloredBlockModel::registerModifier);
    }

    @Override
    public void method_68513(class_5819 random, List<class_10889> list) {
        this.model.method_68513(random, list);
    }

    @Override
    public class_1058 method_68511() {
        return this.model.method_68511();
    }

    /**
     * A null delegate key is returned as is; while active the key is wrapped in a GeometryKey, so
     * it differs from the delegate's own key.
     */
    @Override
    public Object createGeometryKey(class_1920 blockView, class_2338 pos, class_2680 state, class_5819 random) {
        Object baseKey = this.model.createGeometryKey(blockView, pos, state, random);
        if (baseKey == null) {
            return null;
        }
        if (!ModController.isActive()) {
            return baseKey;
        }
        return new GeometryKey(this, baseKey);
    }

    @Override
    public class_1058 particleSprite(class_1920 blockView, class_2338 pos, class_2680 state) {
        return this.model.particleSprite(blockView, pos, state);
    }

    @Override
    public void emitQuads(QuadEmitter emitter, class_1920 blockView, class_2338 pos, class_2680 state, class_5819 random, Predicate<class_2350> cullTest) {
        FabricBlockStateModel delegate = this.model;
        if (!ModController.isActive()) {
            delegate.emitQuads(emitter, blockView, pos, state, random, cullTest);
            return;
        }
        // The finally pops the pushed transform even if the delegate throws, keeping the emitter's
        // transform stack balanced.
        emitter.pushTransform(this.transform);
        try {
            delegate.emitQuads(emitter, blockView, pos, state, random, cullTest);
        } finally {
            emitter.popTransform();
        }
    }

    private static void registerModifier(ModelLoadingPlugin.Context pluginContext) {
        pluginContext.modifyBlockModelAfterBake().register(RecoloredBlockModel::modifyBakedModel);
    }

    private static class_1087 modifyBakedModel(class_1087 model, ModelModifier.AfterBakeBlock.Context context) {
        class_9826 baker = context.baker().method_65732();
        // The id checked comes from the class_1058 returned by method_68511, not from the model
        // itself.
        class_2960 modelId = model.method_68511().method_45851().method_45816();
        if (!modelId.method_12836().equals(strings[40]) || !modelId.method_12832().startsWith(strings[41])) {
            return model;
        }
        // The path after the strings[41] prefix must be one of spriteNames, else the model is
        // returned unwrapped.
        String blockName = modelId.method_12832().substring(strings[41].length());
        if (!spriteNames.contains(blockName)) {
            return model;
        }
        // Each sprite is requested under the ModController.makeIdentifier id but stored under the
        // class_2960.method_60656 id, so quads showing the latter get the former.
        HashMap<class_2960, class_1058> sprites = new HashMap<class_2960, class_1058>();
        for (String name : spriteNames) {
            class_2960 spriteId = ModController.makeIdentifier("" + name);
            class_1058 sprite = baker.method_65739(new class_4730(class_1059.field_5275, spriteId), spriteId::toString);
            // A sprite whose id differs from the requested one is a substitute, so it is skipped.
            if (!sprite.method_45851().method_45816().equals(spriteId)) continue;
            sprites.put(class_2960.method_60656("" + name), sprite);
        }
        // Wrapping also requires a replacement for the model's own checked sprite id.
        if (!sprites.containsKey(modelId)) {
            return model;
        }
        // The cast requires method_65732's result to implement FabricErrorCollectingSpriteGetter;
        // the finder lets remapUv find each quad's current sprite.
        SpriteFinder finder = ((FabricErrorCollectingSpriteGetter)baker).spriteFinder(QuadAtlas.BLOCK);
        QuadTransform transform = quad -> RecoloredBlockModel.remapUv(finder, sprites, quad);
        return new RecoloredBlockModel(model, transform);
    }

    // Maps each vertex's UV from the original sprite's area onto the replacement sprite.
    private static boolean remapUv(SpriteFinder finder, Map<class_2960, class_1058> sprites, MutableQuadView quad) {
        // Returning true keeps every quad; other atlases and sprites without an entry pass
        // unchanged.
        if (quad.atlas() != QuadAtlas.BLOCK) {
            return true;
        }
        class_1058 original = finder.find(quad);
        class_1058 replaced = sprites.get(original.method_45851().method_45816());
        if (replaced == null) {
            return true;
        }
        // Each u becomes a fraction of the original span, e.g. bounds 0.25 and 0.5 with u 0.375
        // give (0.375−0.25)/(0.5−0.25) = 0.5, which replaced.method_4580 maps into the
        // replacement; v works the same way.
        for (int i = 0; i < 4; ++i) {
            float u = (quad.u(i) - original.method_4594()) / (original.method_4577() - original.method_4594());
            float v = (quad.v(i) - original.method_4593()) / (original.method_4575() - original.method_4593());
            quad.uv(i, replaced.method_4580(u), replaced.method_4570(v));
        }
        return true;
    }

    /**
     * Record equality compares owner and base key, so keys match only for equal wrappers with
     * equal delegate keys.
     */
    private record GeometryKey(RecoloredBlockModel owner, Object key) {
    }
}
