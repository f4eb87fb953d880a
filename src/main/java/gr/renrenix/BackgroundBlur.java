/*
 * Keeps a copy of the frame held in the texture from
 * class_310.method_1551().method_1522().method_30277(), or a blurred quarter-size version of it,
 * and draws a region from one of them through a masked pipeline. Callers run update() or capture()
 * each frame first. That leaves the valid flag set, and drawBlurred and the two view getters
 * refuse to act or return null until it is. The snapshot texture is rebuilt whenever the frame's
 * size or format changes. That rebuild goes through close(), which also drops the blur buffers so
 * the next blur capture makes them again at the new size.
 */
package gr.renrenix;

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

import java.util.OptionalInt;

import net.minecraft.class_10799;
import net.minecraft.class_11231;
import net.minecraft.class_11241;
import net.minecraft.class_12137;
import net.minecraft.class_290;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

import org.joml.Matrix3x2f;

final class BackgroundBlur implements AutoCloseable {
	  /**
	   * Pipeline locations, shader names, sampler names and texture labels, picked by index
	   * throughout the class.
	   */
	  private static final String[] strings = new String[]{
	      StringDecoderEight.decode("", -1528173028),
	      StringDecoderEight.decode("", 612056796),
	      StringDecoderEight.decode("", -755432250),
	      StringDecoderEight.decode("", -429919128),
	      StringDecoderEight.decode("", 239006709),
	      StringDecoderEight.decode("", -6783365),
	      StringDecoderEight.decode("", -994174083),
	      StringDecoderEight.decode("", 37999699),
	      StringDecoderEight.decode("", -1753595141),
	      StringDecoderEight.decode("", -185692899),
	      StringDecoderEight.decode("", -315131924),
	      StringDecoderEight.decode("", 1442586281),
	      StringDecoderEight.decode("", -1204982225),
	      StringDecoderEight.decode("", 653753249),
	      StringDecoderEight.decode("", 1275698920),
	      StringDecoderEight.decode("", 2047961143),
	      StringDecoderEight.decode("", 46950042)
	   };

    /**
     * Pipeline used by drawBlurred. It declares two samplers beyond those of its base pipeline,
     * class_10799.field_56864, to match the three textures bound there.
     */
    private static final RenderPipeline drawPipeline =
            RenderPipeline.builder(class_10799.field_56864)
                    .withLocation(class_2960.method_60655(strings[0], strings[8]))
                    .withFragmentShader(class_2960.method_60655(strings[0], strings[9]))
                    .withSampler(strings[10])
                    .withSampler(strings[11])
                    .build();
    /**
     * The two upsample pipelines share one fragment shader and differ only by the define added in
     * createBlurPipeline.
     */
    private static final RenderPipeline downsamplePipeline = createBlurPipeline(strings[12], strings[13], false);
    private static final RenderPipeline upsamplePipeline = createBlurPipeline(strings[14], strings[15], false);
    private static final RenderPipeline upsampleBlendPipeline = createBlurPipeline(strings[16], strings[15], true);

    /**
     * firstBuffer ends each blur capture holding the result. secondBuffer is only scratch space
     * for the ping-pong passes.
     */
    private BlurBuffer firstBuffer;
    private BlurBuffer secondBuffer;
    private GpuTexture snapshotTexture;
    private GpuTextureView snapshotView;
    /**
     * True only after a capture has fully encoded its work. Every early return in capture leaves
     * it false.
     */
    private boolean valid;

    // Full-screen pass pipeline; the flag adds the extra shader define
    private static RenderPipeline createBlurPipeline(String location, String fragmentShader, boolean withDefine) {
        // Each pass overwrites its whole target, so depth, culling and blending are all switched
        // off.
        RenderPipeline.Builder builder = RenderPipeline.builder()
                .withLocation(class_2960.method_60655(strings[0], "" + location))
                .withVertexShader(strings[1])
                .withFragmentShader(class_2960.method_60655(strings[0], "" + fragmentShader))
                .withSampler(strings[2])
                .withVertexFormat(class_290.field_60033, VertexFormat.class_5596.field_27379)
                .withDepthTestFunction(DepthTestFunction.NO_DEPTH_TEST)
                .withDepthWrite(false)
                .withCull(false)
                .withoutBlend();
        if (withDefine) {
            builder.withShaderDefine(strings[3]);
        }
        return builder.build();
    }

    /**
     * Plain copy with no blur passes, enough for draws with blurred set to false.
     */
    void update() {
        capture(false);
    }

    GpuTextureView getBlurView() {
        return valid && firstBuffer != null ? firstBuffer.getView() : null;
    }

    GpuTextureView getSnapshotView() {
        return valid ? snapshotView : null;
    }

    void invalidate() {
        valid = false;
    }

    void capture(boolean blur) {
        // Cleared first so a capture that bails out or fails never leaves stale views visible to
        // the getters.
        this.valid = false;
        GpuTexture mainTexture = class_310.method_1551().method_1522().method_30277();
        if (mainTexture == null || mainTexture.isClosed()) {
            return;
        }

        final int width = mainTexture.getWidth(0);
        final int height = mainTexture.getHeight(0);
        if (width <= 0 || height <= 0) {
            return;
        }

        final GpuDevice device = RenderSystem.getDevice();
        // Any size or format mismatch, or a closed texture, triggers a full close(), so the blur
        // buffers are freed along with the snapshot.
        if (snapshotTexture == null || snapshotTexture.isClosed()
                || snapshotTexture.getWidth(0) != width
                || snapshotTexture.getHeight(0) != height
                || snapshotTexture.getFormat() != mainTexture.getFormat()) {
            close();
            snapshotTexture = device.createTexture(strings[4], 5, mainTexture.getFormat(), width, height, 1, 1);
            snapshotView = device.createTextureView(snapshotTexture);
        }

        CommandEncoder encoder = device.createCommandEncoder();
        if (blur) {
            // Sizes round up to a quarter of the frame and never drop below 1. For example, a
            // width of 1921 gives (1921 + 3) / 4 = 481, and a width of 2 gives 1. Both buffers
            // share that size, so each ping-pong pass maps pixel for pixel.
            if (firstBuffer == null) {
                firstBuffer = BlurBuffer.create(strings[5], Math.max(1, (width + 3) / 4),
                        Math.max(1, (height + 3) / 4));
                secondBuffer = BlurBuffer.create(strings[6], firstBuffer.getTexture().getWidth(0),
                        firstBuffer.getTexture().getHeight(0));
            }

            // The source here is class_310.method_1551().method_1522().method_71639(), not the
            // snapshot, so this path does not depend on the copy in the else branch.
            runPass(encoder, downsamplePipeline, class_310.method_1551().method_1522().method_71639(),
                    firstBuffer.getView());
            // Two rounds of first to second, then second back to first. That ordering ensures the
            // final result always lands in firstBuffer, which getBlurView and drawBlurred read.
            for (int i = 0; i < 2; ++i) {
                runPass(encoder, upsamplePipeline, firstBuffer.getView(), secondBuffer.getView());
                runPass(encoder, upsampleBlendPipeline, secondBuffer.getView(), firstBuffer.getView());
            }
            
        } else {
            encoder.copyTextureToTexture(mainTexture, snapshotTexture, 0, 0, 0, 0, 0, width, height);
        }

        this.valid = true;
    }

    private static void runPass(CommandEncoder encoder, RenderPipeline pipeline, GpuTextureView source,
            GpuTextureView target) {
        // The label is supplied lazily via the method reference. The try-with-resources closes the
        // pass right after its single draw.
        try (RenderPass pass = encoder.createRenderPass(BackgroundBlur::getPassLabel, target,
                OptionalInt.empty())) {
            pass.setPipeline(pipeline);
            pass.bindTexture(strings[2], source,
                    RenderSystem.getSamplerCache().method_75294(FilterMode.LINEAR));
            // Three vertices with no vertex buffer bound. The shader has to produce the covering
            // geometry on its own.
            pass.draw(0, 3);
        }
    }

    /**
     * Returns false without drawing when no capture has completed. Otherwise it queues one quad
     * from (x, y) to (x + width, y + height) using the full 0 to 1 texture range.
     */
    boolean drawBlurred(final class_332 graphics, final GpuTextureView maskView, final int x, final int y,
            final int width, final int height, final int alpha, final boolean blurred) {
        if (!valid) {
            return false;
        }

        final class_12137 sampler = RenderSystem.getSamplerCache().method_75294(FilterMode.LINEAR);
        class_11231 textures = new class_11231(blurred ? firstBuffer.getView() : snapshotView, maskView,
                snapshotView, sampler, sampler, sampler);
        // The colour puts alpha in the top byte, so it must stay within 0 to 255. With blurred
        // set, the red byte is zero: alpha 128 gives 0x8000FFFF, against 0x80FFFFFF otherwise.
        graphics.field_59826.method_70919(new class_11241(drawPipeline, textures,
                new Matrix3x2f(graphics.method_51448()), x, y, x + width, y + height, 0.0F, 1.0F,
                0.0F, 1.0F, alpha << 24 | (blurred ? 65535 : 16777215), graphics.field_44659.method_70863()));
        return true;
    }

    @Override
    public void close() {
        // Views are closed before their textures. Fields are nulled afterwards, so calling close
        // again is harmless and the next capture reallocates.
        this.valid = false;
        if (snapshotView != null) {
            snapshotView.close();
        }
        if (snapshotTexture != null) {
            snapshotTexture.close();
        }
        if (firstBuffer != null) {
            firstBuffer.close();
        }
        if (secondBuffer != null) {
            secondBuffer.close();
        }

        firstBuffer = null;
        secondBuffer = null;
        snapshotView = null;
        snapshotTexture = null;
    }

    private static String getPassLabel() {
        return strings[7];
    }

    /**
     * Pairs a texture with its view so both are created and released together.
     */
    private record BlurBuffer(GpuTexture texture, GpuTextureView view) implements AutoCloseable {
        static BlurBuffer create(String label, int width, int height) {
            GpuDevice device = RenderSystem.getDevice();
            // Always RGBA8 regardless of the frame's format, unlike the snapshot, which copies the
            // frame's format.
            GpuTexture texture = device.createTexture(label, 12, TextureFormat.RGBA8, width, height, 1, 1);
            return new BlurBuffer(texture, device.createTextureView(texture));
        }

        @Override
        public void close() {
            view.close();
            texture.close();
        }

        public GpuTexture getTexture() {
            return texture;
        }

        public GpuTextureView getView() {
            return view;
        }
    }
}
