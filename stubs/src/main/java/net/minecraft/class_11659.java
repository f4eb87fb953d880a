// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

// Custom draws run at once into the buffer the host gives for their layer.
public interface class_11659 {
    class_4588 getBuffer(class_1921 layer);

    default void method_73483(class_4587 matrices, class_1921 layer, class_11660 custom) {
        custom.method_73486(matrices.method_23760(), getBuffer(layer));
    }

    interface class_11660 {
        void method_73486(class_4587.class_4665 entry, class_4588 consumer);
    }
}
