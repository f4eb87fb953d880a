// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

public record class_11905(int comp_4793) {
    public boolean method_74227() {
        return Character.isValidCodePoint(comp_4793) && !Character.isISOControl(comp_4793);
    }

    public String method_74226() {
        return Character.toString(comp_4793);
    }
}
