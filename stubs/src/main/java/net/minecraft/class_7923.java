// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

import java.util.Map;

public class class_7923 {
    /**
     * Only these two items exist here, where the game's registry holds every item.
     */
    private static final Map<class_2960, class_1792> ITEMS = Map.of(class_1802.AIR.id, class_1802.AIR, class_1802.field_8407.id, class_1802.field_8407);
    // Unknown ids give the default entry, air.
    public static final class_7922<class_1792> field_41178 = id -> ITEMS.getOrDefault(id, class_1802.AIR);
}
