// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

import com.mojang.blaze3d.textures.GpuTextureView;

public abstract class class_1044 implements AutoCloseable {
    // The GPU side is whatever the host uploads; null until then.
    public GpuTextureView glTextureView;

    public GpuTextureView method_71659() {
        return glTextureView;
    }

    @Override
    public void close() {
        if (glTextureView != null) {
            glTextureView.close();
            glTextureView = null;
        }
    }
}
