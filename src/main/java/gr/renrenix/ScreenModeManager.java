/*
 * Keeps the current screen mode, GRIDROSE until setMode replaces it.
 */
package gr.renrenix;

final class ScreenModeManager {
    private ScreenMode mode = ScreenMode.GRIDROSE;

    void setMode(ScreenMode mode) {
        this.mode = mode;
    }

    // Ordinals match the mode byte the server sends.
    enum ScreenMode {
        GRIDROSE, UPGRADER, DUEL
    }
}
