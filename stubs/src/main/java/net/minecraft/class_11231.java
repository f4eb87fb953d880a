// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

import com.mojang.blaze3d.textures.GpuTextureView;

public record class_11231(GpuTextureView texture0, GpuTextureView texture1, GpuTextureView texture2,
        class_12137 sampler0, class_12137 sampler1, class_12137 sampler2) {
    public static class_11231 method_70900(GpuTextureView texture, class_12137 sampler) {
        return new class_11231(texture, null, null, sampler, null, null);
    }
}
