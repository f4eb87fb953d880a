// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

public class class_898 {
    // One renderer for every entity: the state type follows the entity type.
    private final class_897<class_1297, class_10017> renderer = new class_897<>() {
        @Override
        protected class_10017 createRenderState(class_1297 entity) {
            return entity instanceof class_1657 ? new class_10055() : entity instanceof class_1309 ? new class_10042() : new class_10017();
        }

        @Override
        protected void updateRenderState(class_1297 entity, class_10017 state, float tickDelta) {
            // Only these few fields are filled, where the game's renderers fill many more for each
            // entity type.
            state.field_53328 = entity.field_6012 + tickDelta;
            state.field_53330 = entity.method_17682();
            if (entity instanceof class_1309 living && state instanceof class_10042 s) {
                s.field_53446 = living.field_6283;
                s.field_53447 = living.method_60951(tickDelta) - living.field_6283;
                s.field_53448 = living.lastPitch + (living.pitch - living.lastPitch) * tickDelta;
            }
            if (entity instanceof class_1657 player && state instanceof class_10055 s) {
                s.field_53337 = class_2561.method_43470(player.method_5820());
                s.field_53528 = player.method_5628();
                s.field_55303 = player.method_6068();
            }
        }
    };

    /**
     * The entity is ignored, where the game looks up the renderer registered for the entity's
     * type.
     */
    public <T extends class_1297> class_897<? super T, ?> method_3953(T entity) {
        return renderer;
    }
}
