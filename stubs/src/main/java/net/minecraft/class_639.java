// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

// A server address; nothing reads back its host or port.
public final class class_639 {
    private class_639() {
    }

    /**
     * The address string is ignored here, where the game parses it into a host and a port.
     */
    public static class_639 method_2950(String address) {
        return new class_639();
    }
}
