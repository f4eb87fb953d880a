// Stand-in for the Fabric API type the mod calls (not Fabric itself).
package net.fabricmc.fabric.api.client.model.loading.v1;

import net.minecraft.class_1087;
import net.minecraft.class_7775;

public final class ModelModifier {
    @FunctionalInterface
    public interface AfterBakeBlock {
        class_1087 modifyModelAfterBake(class_1087 model, Context context);

        interface Context {
            class_7775 baker();
        }
    }
}
