// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

public class class_408 extends class_437 {
    public class_408() {
        super(class_2561.method_43471("chat_screen.title"));
    }
}
