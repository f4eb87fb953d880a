// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

public class class_276 {
    public int field_1482;
    public int field_1481;
    // The GPU attachments are whatever the host creates; null until then.
    public GpuTexture colorAttachment;
    public GpuTextureView colorAttachmentView;
    public GpuTextureView depthAttachmentView;

    public class_276(int width, int height) {
        this.field_1482 = width;
        this.field_1481 = height;
    }

    public GpuTexture method_30277() {
        return colorAttachment;
    }

    public GpuTextureView method_71639() {
        return colorAttachmentView;
    }

    public GpuTextureView method_71640() {
        return depthAttachmentView;
    }
}
