/*
 * Applies a multi-pass fullscreen post-process to the client's main render target, using pipeline
 * variants built once per Options.Quality level during class initialization. Each render call
 * first checks whether the effect may run. It then precompiles the pipelines when the quality
 * changes, recreates the full-, half- and quarter-resolution textures to match the target size,
 * packs camera and timing data into a 96-byte uniform block, and records every pass on one command
 * encoder. Any RuntimeException on that path marks the instance failed and releases its GPU
 * resources, and reset() clears that state. A nested reflective probe turns the effect off while
 * an optional external class reports true.
 */
package gr.renrenix;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.OptionalInt;

import net.minecraft.class_10789;
import net.minecraft.class_12137;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_276;
import net.minecraft.class_290;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_5636;
import net.minecraft.class_757;

import org.joml.Vector3fc;
import org.slf4j.LoggerFactory;

/**
 * Owns GPU textures and one uniform buffer across frames. close() only releases them: the next
 * render() recreates each one because its null check fails.
 */
final class AmbientOcclusion implements AutoCloseable {
    /**
     * Light direction components, not of unit length; updateUniforms divides them by their length
     * before upload.
     */
    private static final float LIGHT_DIR_X = 0.35f;
    private static final float LIGHT_DIR_Y = 0.83f;
    private static final float LIGHT_DIR_Z = -0.42f;

    /**
     * Static initializers run in textual order, so this array must stay above the pipeline fields
     * and the static block that index into it; otherwise they would read a null array.
     */
    private static final String[] STRINGS = {
        StringDecoderOne.decode("", -1415876308),
        StringDecoderOne.decode("", 1517684479),
        StringDecoderOne.decode("", -324944731),
        StringDecoderOne.decode("", -1243760774),
        StringDecoderOne.decode("", -1798385308),
        StringDecoderOne.decode("", -1623287476),
        StringDecoderOne.decode("", -746681127),
        StringDecoderOne.decode("", 938652148),
        StringDecoderOne.decode("", -1464109849),
        StringDecoderOne.decode("", -1504928906),
        StringDecoderOne.decode("", 921336728),
        StringDecoderOne.decode("", 383528509),
        StringDecoderOne.decode("", 1554029585),
        StringDecoderOne.decode("", -180392565),
        StringDecoderOne.decode("", 1436065067),
        StringDecoderOne.decode("", -631573996),
        StringDecoderOne.decode("", 675808530),
        StringDecoderOne.decode("", 2044776977),
        StringDecoderOne.decode("", 1366517963),
        StringDecoderOne.decode("", 1794331344),
        StringDecoderOne.decode("", 1662132579),
        StringDecoderOne.decode("", 65527972),
        StringDecoderOne.decode("", -2074336454),
        StringDecoderOne.decode("", 532430937),
        StringDecoderOne.decode("", 170037573),
        StringDecoderOne.decode("", 1249037428),
        StringDecoderOne.decode("", 743303364),
        StringDecoderOne.decode("", -1227032917),
        StringDecoderOne.decode("", -2127332845),
        StringDecoderOne.decode("", -907418820),
        StringDecoderOne.decode("", -915187766),
        StringDecoderOne.decode("", 1205784286),
        StringDecoderOne.decode("", -1819926461),
        StringDecoderOne.decode("", 1871418805),
        StringDecoderOne.decode("", -1299782569),
        StringDecoderOne.decode("", 1936937155)
    };

    /**
     * Filled by the static block for every quality except OFF, so get(OFF) returns null; render()
     * returns before the lookup when the quality is OFF.
     */
    private static final Map<Options.Quality, RenderPipeline> aoPipelines = new EnumMap<>(Options.Quality.class);
    private static final Map<Options.Quality, RenderPipeline> blurPipelines = new EnumMap<>(Options.Quality.class);
    private static final Map<Options.Quality, RenderPipeline> combinePipelines = new EnumMap<>(Options.Quality.class);
    /**
     * Shared by every quality above LOW. It samples two textures, STRINGS[16] and STRINGS[17], and
     * takes the STRINGS[6] uniform block.
     */
    private static final RenderPipeline downsample = buildPipeline(STRINGS[27], STRINGS[28], true, STRINGS[16], STRINGS[17]);
    /**
     * Blur pipelines are built with requiresOptions false, so they declare no uniform block and
     * only the STRINGS[8] sampler; runBlurPass therefore binds just that texture.
     */
    private static final RenderPipeline blurHorizontal = buildBlurPipeline(STRINGS[29], false, false);
    private static final RenderPipeline blurVertical = buildBlurPipeline(STRINGS[30], true, false);
    private static final RenderPipeline blurHorizontalHigh = buildBlurPipeline(STRINGS[31], false, true);
    private static final RenderPipeline blurVerticalHigh = buildBlurPipeline(STRINGS[32], true, true);
    /**
     * 96 bytes holds six groups of four floats, exactly what updateUniforms writes. Its capacity
     * also sizes the GPU-side buffer.
     */
    private final ByteBuffer uniformBuffer = ByteBuffer.allocateDirect(96).order(ByteOrder.nativeOrder());

    static {
        for (Options.Quality quality : Options.Quality.values()) {
            if (quality == Options.Quality.OFF) {
                continue;
            }
            // LOW leaves out the STRINGS[19] sampler because render() binds quarterResA under that
            // name only when downsampling, which never happens at LOW.
            RenderPipeline.Builder main = quality == Options.Quality.LOW
                    ? createBuilder("" + quality(quality), STRINGS[33], true, STRINGS[16], STRINGS[17], STRINGS[20], STRINGS[18])
                    : createBuilder("" + quality(quality), STRINGS[33], true, STRINGS[16], STRINGS[17], STRINGS[19], STRINGS[20], STRINGS[18]);
            // The same quality defines go on all three pipelines of a level, so their shader
            // variants stay consistent.
            applyQualityDefines(main, quality);
            aoPipelines.put(quality, main.build());
            RenderPipeline.Builder blur = createBuilder("" + quality(quality), STRINGS[34], true, STRINGS[17], STRINGS[18]);
            applyQualityDefines(blur, quality);
            blurPipelines.put(quality, blur.build());
            RenderPipeline.Builder combine = createBuilder("" + quality(quality), STRINGS[35], true, STRINGS[17]);
            applyQualityDefines(combine, quality);
            combinePipelines.put(quality, combine.build());
        }
    }

    private static String quality(Options.Quality quality) {
        return quality.name().toLowerCase(Locale.ROOT);
    }

    /**
     * Defines accumulate with quality: LOW gets only STRINGS[0], qualities above LOW add
     * STRINGS[1] and STRINGS[2], HIGH adds STRINGS[3], and ULTRA gets all five.
     */
    private static void applyQualityDefines(RenderPipeline.Builder builder, Options.Quality quality) {
        builder.withShaderDefine(STRINGS[0]);
        if (quality != Options.Quality.LOW) {
            builder.withShaderDefine(STRINGS[1]);
            builder.withShaderDefine(STRINGS[2]);
        }
        if (quality == Options.Quality.HIGH || quality == Options.Quality.ULTRA) {
            builder.withShaderDefine(STRINGS[3]);
        }
        if (quality == Options.Quality.ULTRA) {
            builder.withShaderDefine(STRINGS[4]);
        }
    }

    /**
     * Common setup for every pass: no depth test, no depth write, no culling and no blending, so
     * each draw fully overwrites the color of its target.
     */
    private static RenderPipeline.Builder createBuilder(String name, String fragmentShader, boolean requiresOptions, String... samplerNames) {
        RenderPipeline.Builder builder = RenderPipeline.builder()
                .withLocation(ModController.makeIdentifier("" + name))
                .withVertexShader(STRINGS[5])
                .withFragmentShader(ModController.makeIdentifier("" + fragmentShader))
                .withVertexFormat(class_290.field_60033, VertexFormat.class_5596.field_27379)
                .withDepthTestFunction(DepthTestFunction.NO_DEPTH_TEST)
                .withDepthWrite(false)
                .withCull(false)
                .withoutBlend();
        for (String sampler : samplerNames) {
            builder.withSampler(sampler);
        }
        // The uniform block is named STRINGS[6]; every pass on a pipeline built with it calls
        // setUniform with that name.
        if (requiresOptions) {
            builder.withUniform(STRINGS[6], class_10789.field_60031);
        }
        return builder;
    }

    private static RenderPipeline buildPipeline(String name, String fragmentShader, boolean requiresOptions, String... samplerNames) {
        return createBuilder(name, fragmentShader, requiresOptions, samplerNames).build();
    }

    /**
     * The two flags only add shader defines, and the four static blur fields cover all four
     * combinations.
     */
    private static RenderPipeline buildBlurPipeline(String location, boolean vertical, boolean nearWeighted) {
        RenderPipeline.Builder builder = createBuilder(location, STRINGS[7], false, STRINGS[8]);
        if (vertical) {
            builder.withShaderDefine(STRINGS[9]);
        }
        if (nearWeighted) {
            builder.withShaderDefine(STRINGS[10]);
        }
        return builder.build();
    }

    /**
     * Once set, render() does nothing until reset() clears it.
     */
    private boolean failed;
    /**
     * Incremented once per updateUniforms call and sent to the shader modulo 4096.
     */
    private int frameCounter;
    /**
     * Quality whose pipelines last precompiled successfully; null forces a precompile on the next
     * render.
     */
    private Options.Quality lastQuality;
    private TextureTarget aoTarget;
    private TextureTarget quarterResA;
    private TextureTarget quarterResB;
    private TextureTarget quarterResC;
    private TextureTarget halfResTarget;
    private GpuBuffer uniformGpuBuffer;

    /**
     * Repeats only the first checks of render(); the renderer, camera and entity checks there can
     * still make a true result draw nothing.
     */
    boolean isEnabled(Options.Quality quality) {
        return !failed && quality != Options.Quality.OFF && !ShaderPackDetector.isPresent();
    }

    void render(class_757 renderer, Options.Quality quality, float fov) {
        // Skips the frame when disabled, when renderer.method_35765() is true, or when an external
        // shader pack is reported.
        if (failed || quality == Options.Quality.OFF || renderer.method_35765() || ShaderPackDetector.isPresent()) {
            return;
        }
        // Runs only when the camera's method_19334() equals class_5636.field_27888.
        if (renderer.method_19418().method_19334() != class_5636.field_27888) {
            return;
        }
        class_310 client = renderer.method_35772();
        // Skips the frame when the camera entity is a class_1309 for which method_6059 is true for
        // any of the three class_1294 fields.
        if (client.method_1560() instanceof class_1309 entity
                && (entity.method_6059(class_1294.field_5919)
                || entity.method_6059(class_1294.field_38092)
                || entity.method_6059(class_1294.field_5925))) {
            return;
        }
        class_276 main = client.method_1522();
        GpuTexture color = main.method_30277();
        GpuTextureView colorView = main.method_71640();
        // A missing color texture or view, or a zero-sized target, would make the texture copies
        // and sizes below invalid.
        if (color == null || colorView == null || main.field_1482 <= 0 || main.field_1481 <= 0) {
            return;
        }
        GpuDevice device = RenderSystem.getDevice();
        boolean useDownsample = quality != Options.Quality.LOW;
        RenderPipeline mainPipe = aoPipelines.get(quality);
        RenderPipeline blurPipe = blurPipelines.get(quality);
        RenderPipeline combPipe = combinePipelines.get(quality);
        try {
            // Precompiles only on a quality change. The first three checks short-circuit with &&,
            // while the loop uses &= so all five shared pipelines compile; at LOW the shared ones
            // are never checked.
            if (lastQuality != quality) {
                boolean ok = device.precompilePipeline(mainPipe).isValid()
                        && device.precompilePipeline(blurPipe).isValid()
                        && device.precompilePipeline(combPipe).isValid();
                if (useDownsample) {
                    for (RenderPipeline pipeline : new RenderPipeline[]{
                            downsample,
                            blurHorizontal, blurVertical,
                            blurHorizontalHigh, blurVerticalHigh}) {
                        ok &= device.precompilePipeline(pipeline).isValid();
                    }
                }
                if (!ok) {
                    // Jumps to the catch below, which sets failed and frees resources, so an
                    // invalid pipeline is never drawn.
                    throw new IllegalStateException("" + quality(quality));
                }
                // Recorded only after every check passed, so a failure makes the next attempt
                // (after reset) precompile again.
                lastQuality = quality;
            }

            int width = main.field_1482;
            int height = main.field_1481;
            // Uses the main texture's own format so copyTextureToTexture is valid, and is rebuilt
            // on resize or format change.
            if (aoTarget == null || !aoTarget.matches(width, height, color.getFormat())) {
                if (aoTarget != null) {
                    aoTarget.close();
                }
                aoTarget = TextureTarget.create(STRINGS[11], 5, color.getFormat(), width, height);
            }

            // Rounds up so the quarter target covers every pixel: width 1921 gives (1921 + 3) / 4
            // = 481.
            int quarterWidth = Math.max(1, (width + 3) / 4);
            int quarterHeight = Math.max(1, (height + 3) / 4);
            if (quarterResA == null || !quarterResA.matches(quarterWidth, quarterHeight, TextureFormat.RGBA8)) {
                // releaseTargets also closes and nulls halfResTarget. The half-res block below
                // then recreates it, so that block must stay after this one.
                releaseTargets();
                quarterResA = TextureTarget.create(STRINGS[12], 12, TextureFormat.RGBA8, quarterWidth, quarterHeight);
                quarterResB = TextureTarget.create(STRINGS[13], 12, TextureFormat.RGBA8, quarterWidth, quarterHeight);
                quarterResC = TextureTarget.create(STRINGS[14], 12, TextureFormat.RGBA8, quarterWidth, quarterHeight);
            }

            // Rounds up in the same way: width 1921 gives (1921 + 1) / 2 = 961.
            int halfWidth = Math.max(1, (width + 1) / 2);
            int halfHeight = Math.max(1, (height + 1) / 2);
            if (halfResTarget == null || !halfResTarget.matches(halfWidth, halfHeight, TextureFormat.RGBA8)) {
                if (halfResTarget != null) {
                    halfResTarget.close();
                }
                halfResTarget = TextureTarget.create(STRINGS[15], 12, TextureFormat.RGBA8, halfWidth, halfHeight);
            }

            if (uniformGpuBuffer == null) {
                // Created once at the CPU buffer's capacity and never resized; its contents are
                // rewritten every frame by writeToBuffer.
                uniformGpuBuffer = device.createBuffer(AmbientOcclusion::labelUniforms, 136, uniformBuffer.capacity());
            }
            // Must run before writeToBuffer, which uploads whatever the CPU buffer holds at that
            // moment.
            updateUniforms(renderer, width, height, fov);

            CommandEncoder encoder = device.createCommandEncoder();
            // Snapshots the frame's color into aoTarget, which the downsample and final passes
            // sample under STRINGS[16].
            encoder.copyTextureToTexture(color, aoTarget.texture(), 0, 0, 0, 0, 0, width, height);
            encoder.writeToBuffer(uniformGpuBuffer.slice(), uniformBuffer);
            class_12137 nearestSampler = RenderSystem.getSamplerCache().method_75294(FilterMode.NEAREST);
            class_12137 linearSampler = RenderSystem.getSamplerCache().method_75294(FilterMode.LINEAR);

            // The chain always ends in quarterResA: A→B→A, or A→B→A→B→A at HIGH and ULTRA.
            if (useDownsample) {
                try (RenderPass pass = encoder.createRenderPass(AmbientOcclusion::labelDownsample, quarterResA.view(), OptionalInt.empty())) {
                    pass.setPipeline(downsample);
                    pass.bindTexture(STRINGS[16], aoTarget.view(), linearSampler);
                    pass.bindTexture(STRINGS[17], colorView, nearestSampler);
                    pass.setUniform(STRINGS[6], uniformGpuBuffer);
                    pass.draw(0, 3);
                }
                runBlurPass(encoder, blurHorizontal, quarterResA, quarterResB, linearSampler);
                runBlurPass(encoder, blurVertical, quarterResB, quarterResA, linearSampler);
                if (quality == Options.Quality.HIGH || quality == Options.Quality.ULTRA) {
                    runBlurPass(encoder, blurHorizontalHigh, quarterResA, quarterResB, linearSampler);
                    runBlurPass(encoder, blurVerticalHigh, quarterResB, quarterResA, linearSampler);
                }
            }
            // Writes halfResTarget with the combine pipeline. The next pass reads that texture, so
            // the two passes cannot be swapped.
            try (RenderPass pass = encoder.createRenderPass(AmbientOcclusion::labelBlurB, halfResTarget.view(), OptionalInt.empty())) {
                pass.setPipeline(combPipe);
                pass.bindTexture(STRINGS[17], colorView, nearestSampler);
                pass.setUniform(STRINGS[6], uniformGpuBuffer);
                pass.draw(0, 3);
            }
            // Runs the per-quality blur pipeline into quarterResC, reading the main color and the
            // half-res result.
            try (RenderPass pass = encoder.createRenderPass(AmbientOcclusion::labelCombine, quarterResC.view(), OptionalInt.empty())) {
                pass.setPipeline(blurPipe);
                pass.bindTexture(STRINGS[17], colorView, nearestSampler);
                pass.bindTexture(STRINGS[18], halfResTarget.view(), linearSampler);
                pass.setUniform(STRINGS[6], uniformGpuBuffer);
                pass.draw(0, 3);
            }
            // Draws into the main target through method_71639(), merging the snapshot, the main
            // color and the intermediate textures. Each draw(0, 3) here and above issues one
            // three-vertex triangle with no vertex buffer bound in this code.
            try (RenderPass pass = encoder.createRenderPass(AmbientOcclusion::labelMain, main.method_71639(), OptionalInt.empty())) {
                pass.setPipeline(mainPipe);
                pass.bindTexture(STRINGS[16], aoTarget.view(), nearestSampler);
                pass.bindTexture(STRINGS[17], colorView, nearestSampler);
                if (useDownsample) {
                    pass.bindTexture(STRINGS[19], quarterResA.view(), linearSampler);
                }
                pass.bindTexture(STRINGS[20], quarterResC.view(), linearSampler);
                pass.bindTexture(STRINGS[18], halfResTarget.view(), linearSampler);
                pass.setUniform(STRINGS[6], uniformGpuBuffer);
                pass.draw(0, 3);
            }
        } catch (RuntimeException exception) {
            failed = true;
            close();
            LoggerFactory.getLogger(STRINGS[21]).error(STRINGS[22], exception);
        }
    }

    /**
     * One fullscreen draw from source into destination. It sets no uniform, which matches blur
     * pipelines built without one.
     */
    private static void runBlurPass(CommandEncoder encoder, RenderPipeline pipeline,
                                    TextureTarget source, TextureTarget destination, class_12137 sampler) {
        try (RenderPass pass = encoder.createRenderPass(AmbientOcclusion::labelBlurA, destination.view(), OptionalInt.empty())) {
            pass.setPipeline(pipeline);
            pass.bindTexture(STRINGS[8], source.view(), sampler);
            pass.draw(0, 3);
        }
    }

    /**
     * Fills six four-float groups in order: constants and inverse size, wrapped camera position
     * with tanHalfFov, negated left vector with aspect, up vector with time, forward vector with
     * frame count, and light direction with padding.
     */
    private void updateUniforms(class_757 renderer, int screenWidth, int screenHeight, float horizontalFov) {
        class_4184 camera = renderer.method_19418();
        Vector3fc up = camera.method_19336();
        Vector3fc left = camera.method_35689();
        Vector3fc forward = camera.method_19335();
        class_243 cameraPos = camera.method_71156();
        float aspect = (float) screenWidth / screenHeight;
        // The field of view is clamped to 10–170 degrees before halving: 70 gives tan(35°) ≈
        // 0.700, and 200 clamps to 170, giving tan(85°) ≈ 11.43.
        float tanHalfFov = (float) Math.tan(Math.toRadians(Math.max(10.0f, Math.min(170.0f, horizontalFov))) * 0.5);
        uniformBuffer.clear();
        uniformBuffer.putFloat(0.05f)
                .putFloat(renderer.method_32796())
                .putFloat(1.0f / screenWidth)
                .putFloat(1.0f / screenHeight);
        // X and Z are wrapped into a 65536-wide range while Y goes through unchanged.
        uniformBuffer.putFloat(wrapCoordinate(cameraPos.field_1352))
                .putFloat((float) cameraPos.field_1351)
                .putFloat(wrapCoordinate(cameraPos.field_1350))
                .putFloat(tanHalfFov);
        // Left is negated, so the shader receives the camera's right vector.
        uniformBuffer.putFloat(-left.x())
                .putFloat(-left.y())
                .putFloat(-left.z())
                .putFloat(aspect);
        // Milliseconds modulo 86,400,000 are divided by 1000, giving seconds in [0, 86400).
        uniformBuffer.putFloat(up.x())
                .putFloat(up.y())
                .putFloat(up.z())
                .putFloat((System.nanoTime() / 1_000_000L % 86_400_000L) / 1000.0f);
        // The pre-increment makes the first frame send 1. The value cycles through 1..4095 and
        // then 0, and goes negative once the int counter overflows.
        uniformBuffer.putFloat(forward.x())
                .putFloat(forward.y())
                .putFloat(forward.z())
                .putFloat(++frameCounter % 4096);
        // length of the light direction vector, used to normalize it
        float lightLength = (float) Math.sqrt(0.9878000020980835);
        // The constant under the square root is 0.35² + 0.83² + 0.42² = 0.1225 + 0.6889 + 0.1764 =
        // 0.9878, so the length is about 0.9939 and X becomes about 0.352.
        uniformBuffer.putFloat(LIGHT_DIR_X / lightLength)
                .putFloat(LIGHT_DIR_Y / lightLength)
                .putFloat(LIGHT_DIR_Z / lightLength)
                .putFloat(0.0f);
        // Flipping sets the limit to 96 and the position to 0 so writeToBuffer reads the whole
        // block.
        uniformBuffer.flip();
    }

    /**
     * Clears the failure and the cached quality and frees all GPU objects, so the next render
     * precompiles and recreates everything.
     */
    void reset() {
        failed = false;
        lastQuality = null;
        close();
    }

    /**
     * Nulling each field after closing it makes the null checks in render() recreate the targets
     * and stops a second close.
     */
    private void releaseTargets() {
        if (quarterResA != null) {
            quarterResA.close();
        }
        if (quarterResB != null) {
            quarterResB.close();
        }
        if (quarterResC != null) {
            quarterResC.close();
        }
        if (halfResTarget != null) {
            halfResTarget.close();
        }
        quarterResA = null;
        quarterResB = null;
        quarterResC = null;
        halfResTarget = null;
    }

    @Override
    public void close() {
        if (aoTarget != null) {
            aoTarget.close();
        }
        aoTarget = null;
        releaseTargets();
        if (uniformGpuBuffer != null) {
            uniformGpuBuffer.close();
        }
        uniformGpuBuffer = null;
    }

    // Wraps a world coordinate into [-32768, 32768) to keep float precision
    private static float wrapCoordinate(double value) {
        // 40000 gives floor(72768 / 65536) = 1, so 40000 - 65536 = -25536; both -32768 and 32768
        // map to -32768.
        return (float) (value - 65536.0 * Math.floor((value + 32768.0) / 65536.0));
    }

    /**
     * Label suppliers passed as method references to render passes and buffer creation.
     * labelCombine and labelBlurB return the same strings used as quarterResC and halfResTarget
     * texture labels.
     */
    private static String labelBlurA() {
        return STRINGS[23];
    }

    private static String labelMain() {
        return STRINGS[24];
    }

    private static String labelCombine() {
        return STRINGS[14];
    }

    private static String labelBlurB() {
        return STRINGS[15];
    }

    private static String labelDownsample() {
        return STRINGS[25];
    }

    private static String labelUniforms() {
        return STRINGS[26];
    }

    /**
     * Pairs a texture with its view so both are created and closed together.
     */
    private record TextureTarget(GpuTexture texture, GpuTextureView view) implements AutoCloseable {
        static TextureTarget create(String label, int usage, TextureFormat format, int width, int height) {
            GpuDevice device = RenderSystem.getDevice();
            // Width and height come from the caller; the usage flags passed in render() differ
            // between the snapshot and the intermediate targets.
            GpuTexture texture = device.createTexture(label, usage, format, width, height, 1, 1);
            return new TextureTarget(texture, device.createTextureView(texture));
        }

        boolean matches(int width, int height, TextureFormat format) {
            // Compares the size at mip level 0 and the format, which is what render() uses to
            // decide whether to recreate a target.
            return texture.getWidth(0) == width && texture.getHeight(0) == height && texture.getFormat() == format;
        }

        @Override
        public void close() {
            // Closes the view before the texture it was created from.
            view.close();
            texture.close();
        }

        @Override
        public GpuTexture texture() { return this.texture; }

        @Override
        public GpuTextureView view() { return this.view; }
    }

    /**
     * Reflective probe for an optional class, so this code runs whether or not that class is on
     * the classpath.
     */
    private static final class ShaderPackDetector {
        private static Object detector;
        private static Method checkMethod;
        private static boolean checked;
        private static final String[] STRINGS = {
            AltStringDecoder.decode("", 1116683012),
            AltStringDecoder.decode("", 1289060737),
            AltStringDecoder.decode("", -2030541004)
        };

        static boolean isPresent() {
            // The lookup is attempted only once; a missing class or method leaves detector null,
            // and every later call returns false.
            if (!checked) {
                checked = true;
                try {
                    Class<?> detectorClass = Class.forName(STRINGS[0]);
                    // Invoking with a null receiver requires STRINGS[1] to be a static no-argument
                    // method; its result becomes the object queried below.
                    detector = detectorClass.getMethod(STRINGS[1]).invoke(null);
                    checkMethod = detectorClass.getMethod(STRINGS[2]);
                } catch (ReflectiveOperationException | LinkageError ignored) {
                    detector = null;
                }
            }
            if (detector == null) {
                return false;
            }
            try {
                // A null or non-Boolean result throws a RuntimeException during the cast or
                // unboxing. The catch then nulls detector, so the probe stays false from then on.
                return (Boolean) checkMethod.invoke(detector);
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                detector = null;
                return false;
            }
        }
    }
}
