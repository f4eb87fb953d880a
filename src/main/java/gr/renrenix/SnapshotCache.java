/*
 * Copies the GpuTexture returned by class_310.method_1551().method_1522().method_30277() into a
 * texture held in static fields, and returns a view of that copy. The copy target is reused while
 * width, height and format match, and is recreated otherwise. Returns null when the source is
 * missing, closed or empty.
 */
package gr.renrenix;

import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import net.minecraft.class_310;

final class SnapshotCache {
    private static GpuTexture cachedTexture;
    private static GpuTextureView cachedTextureView;
    private static final String[] encodedStrings = {StringDecoderTwo.decode("",
            743973289)};

    private SnapshotCache() {
    }

    /**
     * Each call returns the same view object until the target is recreated, and recreation closes
     * the view handed out before.
     */
    static GpuTextureView copyScreenView() {
        GpuTexture texture = class_310.method_1551().method_1522().method_30277();
        if (texture == null || texture.isClosed()) {
            return null;
        }

        int width = texture.getWidth(0);
        int height = texture.getHeight(0);
        if (width <= 0 || height <= 0) {
            return null;
        }

        GpuDevice device = RenderSystem.getDevice();
        // Recreate the copy target when it no longer matches the source
        if (cachedTexture == null || cachedTexture.isClosed()
                || cachedTexture.getWidth(0) != width
                || cachedTexture.getHeight(0) != height
                || cachedTexture.getFormat() != texture.getFormat()) {
            // The view is closed before the texture it was created from.
            if (cachedTextureView != null) {
                cachedTextureView.close();
            }
            if (cachedTexture != null) {
                cachedTexture.close();
            }
            cachedTexture = device.createTexture(encodedStrings[0], 5, texture.getFormat(), width, height, 1, 1);
            cachedTextureView = device.createTextureView(cachedTexture);
        }

        // The copy is recorded on every call, even when the target is reused, so the view reflects
        // the latest source contents.
        device.createCommandEncoder().copyTextureToTexture(texture, cachedTexture, 0, 0, 0, 0, 0, width, height);
        return cachedTextureView;
    }
}
