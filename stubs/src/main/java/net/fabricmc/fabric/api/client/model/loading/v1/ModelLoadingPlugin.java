// Stand-in for the Fabric API type the mod calls (not Fabric itself).
package net.fabricmc.fabric.api.client.model.loading.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.fabric.api.event.Event;

@FunctionalInterface
public interface ModelLoadingPlugin {
    void initialize(Context pluginContext);

    static void register(ModelLoadingPlugin plugin) {
        Plugins.LIST.add(plugin);
    }

    // Host entry (one model load): initializes every plugin; each baked block model then goes through
    // the returned event's invoker, every modifier getting the previous one's result.
    static Event<ModelModifier.AfterBakeBlock> initializePlugins() {
        Event<ModelModifier.AfterBakeBlock> afterBake = Event.create(callbacks -> (model, context) -> {
            for (ModelModifier.AfterBakeBlock callback : callbacks) {
                model = callback.modifyModelAfterBake(model, context);
            }
            return model;
        });
        for (ModelLoadingPlugin plugin : Plugins.LIST) {
            plugin.initialize(() -> afterBake);
        }
        return afterBake;
    }

    /**
     * Fabric's plugin context also offers other model-loading hooks, but here the after-bake
     * block-model event is the only one.
     */
    @FunctionalInterface
    interface Context {
        Event<ModelModifier.AfterBakeBlock> modifyBlockModelAfterBake();
    }

    final class Plugins {
        private static final List<ModelLoadingPlugin> LIST = new CopyOnWriteArrayList<>();
    }
}
