// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

public class class_1661 {
    private int selectedSlot;

    public int method_67532() {
        return selectedSlot;
    }

    /**
     * There is no hotbar range check here; the game throws on a bad slot.
     */
    public void method_61496(int slot) {
        selectedSlot = slot;
    }
}
