// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

import java.util.List;

public class class_3288 {
    public final class_9224 info;
    public final class_7679 metadata;
    public final class_9225 position;
    private final class_7680 factory;

    public class_3288(class_9224 info, class_7680 factory, class_7679 metadata, class_9225 position) {
        this.info = info;
        this.factory = factory;
        this.metadata = metadata;
        this.position = position;
    }

    // Opens the pack with its overlays, as the game does when it loads the profile.
    public class_3262 createResourcePack() {
        return factory.method_52425(info, metadata);
    }

    public enum class_3289 {
        field_14280
    }

    public record class_7679(class_2561 description, class_3281 compatibility, class_7699 requestedFeatures, List<String> overlays) {
    }

    public interface class_7680 {
        class_3262 method_52424(class_9224 info);

        class_3262 method_52425(class_9224 info, class_7679 metadata);
    }
}
