// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

public abstract class class_897<T extends class_1297, S extends class_10017> {
    protected abstract S createRenderState(T entity);

    protected abstract void updateRenderState(T entity, S state, float tickDelta);

    /**
     * A fresh state is built on every call, where the game keeps and refills one state object for
     * each renderer.
     */
    public final S method_62425(T entity, float tickDelta) {
        S state = createRenderState(entity);
        updateRenderState(entity, state, tickDelta);
        return state;
    }
}
