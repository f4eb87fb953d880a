// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

public class class_437 {
    protected class_310 field_22787;
    public int field_22789;
    public int field_22790;

    protected class_437(class_2561 title) {
    }

    // Called by the client when the screen is shown or resized; Fabric's AFTER_INIT follows the screen's own init.
    public void init(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22789 = width;
        this.field_22790 = height;
        method_25426();
        ScreenEvents.afterInit(client, this, width, height);
    }

    // Hooks a screen fills in; a bare screen has nothing to set up, tick or release.
    protected void method_25426() {}

    public void method_25393() {}

    public void method_25432() {}

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
    }

    /**
     * Only the blur is asked for; the game also draws a panorama or darkening, which would add
     * elements.
     */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_71278();
    }

    public boolean method_25421() {
        return true;
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }

    // Escape (GLFW 256) closes the screen; a screen without widgets handles nothing else.
    public boolean method_25404(class_11908 input) {
        if (input.comp_4795() == 256) {
            method_25419();
            return true;
        }
        return false;
    }

    public boolean method_25400(class_11905 input) {
        return false;
    }

    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        return false;
    }

    public boolean method_25402(class_11909 click, boolean doubled) {
        return false;
    }

    public boolean method_25403(class_11909 click, double deltaX, double deltaY) {
        return false;
    }

    public boolean method_25406(class_11909 click) {
        return false;
    }
}
