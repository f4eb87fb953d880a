// Stand-in for the Fabric API type the mod calls (not Fabric itself).
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.class_2960;

/**
 * Defines only some of the vanilla layer ids that Fabric API's class has.
 */
public final class VanillaHudElements {
    public static final class_2960 CROSSHAIR = class_2960.method_60656("crosshair");
    public static final class_2960 HOTBAR = class_2960.method_60656("hotbar");
    public static final class_2960 ARMOR_BAR = class_2960.method_60656("armor_bar");
    public static final class_2960 HEALTH_BAR = class_2960.method_60656("health_bar");
    public static final class_2960 FOOD_BAR = class_2960.method_60656("food_bar");
    public static final class_2960 INFO_BAR = class_2960.method_60656("info_bar");
    public static final class_2960 EXPERIENCE_LEVEL = class_2960.method_60656("experience_level");
    public static final class_2960 HELD_ITEM_TOOLTIP = class_2960.method_60656("held_item_tooltip");
    public static final class_2960 CHAT = class_2960.method_60656("chat");
}
