// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

// The connecting screen; the host decides how the attempt ends (joins a world or closes it).
public class class_412 extends class_437 {
    public final class_437 parent;
    public final class_639 address;
    public final class_642 server;

    private class_412(class_437 parent, class_639 address, class_642 server) {
        super(class_2561.method_43471("connect.connecting"));
        this.parent = parent;
        this.address = address;
        this.server = server;
    }

    public static void method_36877(class_437 parent, class_310 client, class_639 address, class_642 server, boolean quickPlay) {
        client.method_1507(new class_412(parent, address, server));
    }
}
