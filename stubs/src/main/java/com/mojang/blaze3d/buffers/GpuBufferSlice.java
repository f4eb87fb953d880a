// Stand-in for the Minecraft blaze3d type the mod calls (not Minecraft itself).
package com.mojang.blaze3d.buffers;

/**
 * Holds no buffer, offset or length, unlike Minecraft's slice record.
 */
public final class GpuBufferSlice {
}
