// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

public record class_11909(double comp_4798, double comp_4799, class_11910 comp_4800) {
    public int method_74245() {
        return comp_4800.button();
    }

    // Modifier bit 1 is Shift (GLFW_MOD_SHIFT).
    public boolean method_74239() {
        return (comp_4800.modifiers() & 1) != 0;
    }
}
