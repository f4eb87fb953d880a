/*
 * Drives the poses of HitFeedbackRenderer, LinkRenderer, WingEffect and CombatOverlay by feeding
 * each a JSON packet for an entity id, then asking it to pose fresh class_630 parts. Every part
 * starts from REST, so the assertions can tell which angles an effect changed and which it left
 * alone. These handlers keep static state keyed by entity id. So each test uses its own id (7001,
 * 7011, 7021 or a spawned player's id), and some tests reset the handler at the end.
 */
package gr.renrenix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import net.minecraft.class_1041;
import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_630;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_9334;

import org.junit.jupiter.api.Test;

// The pose effects, called with parts made here in the order gr.m.ModelEffectMixin passes them (the mixin is not
// applied on the stand-in); every part starts at pitch 0.1, yaw 0.2, roll 0.3 so an untouched part stays there.
class PoseEffectsTest {
    /**
     * Pitch, yaw and roll at rest, copied into field_3654, field_3675 and field_3674 in that
     * order.
     */
    private static final float[] REST = {0.1F, 0.2F, 0.3F};
    private final class_630 head = part(), body = part(), rightArm = part(), leftArm = part(), rightLeg = part(), leftLeg = part();

    /**
     * A client must exist before the effects run; the combat test reads it back through
     * class_310.method_1551().
     */
    PoseEffectsTest() {
        new class_310(new File("run"), new class_1041(1L, 1280, 720, 2));
    }

    private static class_630 part() {
        class_630 part = new class_630();
        part.field_3654 = REST[0];
        part.field_3675 = REST[1];
        part.field_3674 = REST[2];
        return part;
    }

    private static void assertAngles(float pitch, float yaw, float roll, class_630 part) {
        assertArrayEquals(new float[]{pitch, yaw, roll}, new float[]{part.field_3654, part.field_3675, part.field_3674}, 1e-5F);
    }

    private static void assertRest(class_630... parts) {
        for (class_630 part : parts) {
            assertAngles(REST[0], REST[1], REST[2], part);
        }
    }

    /**
     * Wraps a number in a one-entry JSON object, the only input each handler is given.
     */
    private static JsonObject packet(int value) {
        return JsonParser.parseString("{\"\": " + value + "}").getAsJsonObject();
    }

    @Test
    @SuppressWarnings("unchecked")
    void hitAnimationRaisesBothArmsAndTiltsTheHead() throws Exception {
        // The packet starts a hit for id 7001; id 7002 has none, so posing it leaves every part at
        // rest.
        HitFeedbackRenderer.onHitPacket(packet(7001));
        HitFeedbackRenderer.applyHitAnimation(7002, head, leftArm, rightArm);
        assertRest(head, leftArm, rightArm);
        // Halfway through the 700 ms kick the pose is at its peak.
        Field hits = HitFeedbackRenderer.class.getDeclaredField("activeHits");
        hits.setAccessible(true);
        ((Map<Integer, long[]>) hits.get(null)).get(7001)[0] = System.currentTimeMillis() - 350L;
        HitFeedbackRenderer.applyHitAnimation(7001, head, leftArm, rightArm);
        // At the peak the head pitch drops by 0.18, and both arms go to pitch -0.5 with roll 1.15
        // on the left and -1.15 on the right. Every yaw stays at 0.2, and the body and legs are
        // untouched.
        float[] expected = {0.1F - 0.18F, 0.2F, 0.3F, -0.5F, 0.2F, 1.15F, -0.5F, 0.2F, -1.15F};
        assertArrayEquals(expected, new float[]{head.field_3654, head.field_3675, head.field_3674, leftArm.field_3654, leftArm.field_3675,
                leftArm.field_3674, rightArm.field_3654, rightArm.field_3675, rightArm.field_3674}, 1e-3F);
        assertRest(body, rightLeg, leftLeg);
    }

    @Test
    void linkPoseHoldsTheActiveArmAndTwistsTheBody() {
        LinkRenderer.updateLink(packet(7011));
        // With field_6183 the right arm is held, set outright to pitch -1.03, yaw 0 and roll
        // -0.19. The left arm moves 65% of the way from 0.1 toward -0.45: 0.1 - 0.55 × 0.65 =
        // -0.2575. The body pitches back 0.08 and turns 0.11.
        LinkRenderer.applyLinkArmPose(7011, class_1306.field_6183, body, rightArm, leftArm);
        assertAngles(-1.03F, 0.0F, -0.19F, rightArm);
        assertAngles(REST[0] + (-0.45F - REST[0]) * 0.65F, REST[1], REST[2], leftArm);
        assertAngles(REST[0] - 0.08F, REST[1] + 0.11F, REST[2], body);
        assertRest(head, rightLeg, leftLeg);
        // Fresh parts for field_6182 mirror the pose: the left arm is held with roll 0.19, and the
        // body turns the other way.
        class_630 body = part(), rightArm = part(), leftArm = part();
        LinkRenderer.applyLinkArmPose(7011, class_1306.field_6182, body, rightArm, leftArm);
        assertAngles(-1.03F, 0.0F, 0.19F, leftArm);
        assertAngles(REST[0] - 0.08F, REST[1] - 0.11F, REST[2], body);
        // After reset the link for 7011 is gone, so even one part passed in all three places stays
        // at rest.
        LinkRenderer.reset();
        class_630 after = part();
        LinkRenderer.applyLinkArmPose(7011, class_1306.field_6183, after, after, after);
        assertRest(after);
    }

    @Test
    void wingPoseLiftsBothArmsAndLeansTheBody() throws InterruptedException {
        // The 120 ms pause gives the effect time since registration before the pose is read. Both
        // arms pitch to -1.45, with yaws -0.35 and 0.55, while the body's pitch rises 0.12 and its
        // yaw falls 0.25.
        WingEffect.register(packet(7021));
        Thread.sleep(120);
        WingEffect.animateArms(7021, class_1306.field_6183, body, rightArm, leftArm);
        assertAngles(-1.45F, -0.35F, REST[2], rightArm);
        assertAngles(-1.45F, 0.55F, REST[2], leftArm);
        assertAngles(REST[0] + 0.12F, REST[1] - 0.25F, REST[2], body);
        assertRest(head, rightLeg, leftLeg);
    }

    @Test
    void combatPoseBracesTheWeaponArmsOnlyWhileHoldingTheWeapon() {
        // The state update names the spawned player's own id, and the client from method_1551()
        // holds that player's world.
        class_310 client = class_310.method_1551();
        class_638 world = new class_638(class_1937.field_25179);
        client.field_1687 = world;
        class_746 player = new class_746(world, "fighter");
        world.addEntity(player);
        int id = player.method_5628();
        CombatOverlay.applyStateUpdate(packet(id));
        // Holding class_1802.field_8407 without component class_9334.field_54199 leaves every part
        // at rest; the pose applies only once the stack carries it.
        player.mainHandStack = new class_1799(class_1802.field_8407);
        CombatOverlay.animateArms(id, class_1306.field_6183, head, body, rightArm, leftArm);
        assertRest(head, body, rightArm, leftArm);
        player.mainHandStack.method_57379(class_9334.field_54199, class_2960.method_60655("", ""));
        CombatOverlay.animateArms(id, class_1306.field_6183, head, body, rightArm, leftArm);
        // The weapon arm keeps 15% of its rest pitch, -0.85 + 0.1 × 0.15 = -0.835, and both arms'
        // rolls are set to 0.
        assertAngles(-0.85F + REST[0] * 0.15F, -0.12F, 0.0F, rightArm);
        assertAngles(-1.05F, 0.6F, 0.0F, leftArm);
        assertRest(head, body, rightLeg, leftLeg);
        // Sprinting with field_6182 gives the arms their sprint angles and lowers the body yaw by
        // 0.12, while the head stays at rest.
        player.sprinting = true;
        class_630 body = part(), rightArm = part(), leftArm = part();
        CombatOverlay.animateArms(id, class_1306.field_6182, head, body, rightArm, leftArm);
        assertAngles(-0.55F, 0.35F, 0.0F, leftArm);
        assertAngles(-1.25F, -0.85F, 0.0F, rightArm);
        assertAngles(REST[0], REST[1] - 0.12F, REST[2], body);
        assertRest(head);
        // Clears the static combat state and detaches the world, so later tests start without this
        // player.
        CombatOverlay.reset();
        client.field_1687 = null;
    }
}
