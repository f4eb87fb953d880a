// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_11246 {
    public final List<class_11244> elements = new ArrayList<>();

    /**
     * One flat list here; the game files elements into layers.
     */
    public void method_70919(class_11244 element) {
        elements.add(element);
    }
}
