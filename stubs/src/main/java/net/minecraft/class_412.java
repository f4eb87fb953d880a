// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

// The connecting screen; the host decides how the attempt ends (joins a world or closes it).
public class class_412 extends class_437 {
    private class_412() {
        super(class_2561.method_43471("connect.connecting"));
    }

    public static void method_36877(class_437 parent, class_310 client, class_639 address, class_642 server, boolean quickPlay, class_9112 cookieStorage) {
        // Nothing connects and the arguments are ignored.
        client.method_1507(new class_412());
    }
}
