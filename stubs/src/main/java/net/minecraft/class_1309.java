// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

public abstract class class_1309 extends class_1297 {
    public final class_8080 field_42108 = new class_8080();
    public boolean field_6252;
    public class_1268 field_6266;
    public int field_6279;
    public float field_6283;
    // Plain state the host sets.
    public float health = 20.0f;
    public float maxHealth = 20.0f;
    public float absorption;
    public float damageTiltYaw;
    public class_1306 mainArm = class_1306.field_6183;
    public class_1799 mainHandStack = class_1799.field_8037;
    public final Set<class_6880<class_1291>> effects = new HashSet<>();

    protected class_1309(class_1937 world) {
        super(world);
    }

    public float method_6032() {
        return health;
    }

    public final float method_6063() {
        return maxHealth;
    }

    public float method_6067() {
        return absorption;
    }

    public float method_48157() {
        return damageTiltYaw;
    }

    public class_1306 method_6068() {
        return mainArm;
    }

    public class_1799 method_6047() {
        return mainHandStack;
    }

    public boolean method_6059(class_6880<class_1291> effect) {
        return effects.contains(effect);
    }

    @Override
    public boolean method_5805() {
        return super.method_5805() && health > 0.0f;
    }

    // Line of sight from eye to eye through the world's blocks.
    public boolean method_6057(class_1297 other) {
        // Unlike the game's check, this one has no 128-block range limit and no test that both
        // entities are in the same world.
        return world.method_17742(new class_3959(method_33571(), other.method_33571(), class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, this)).method_17783() == class_239.class_240.field_1333;
    }

    /**
     * This always restarts the swing at 0; the game starts at -1 and leaves an early swing
     * running.
     */
    public void method_6104(class_1268 hand) {
        field_6279 = 0;
        field_6252 = true;
        field_6266 = hand;
    }
}
