// Stand-in for the Minecraft blaze3d type the mod calls (not Minecraft itself).
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum class_5596 {
        field_27379
    }
}
