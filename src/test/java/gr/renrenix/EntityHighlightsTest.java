/*
 * Renders EntityHighlights for one registered player in a bare client world and checks the
 * geometry it emits. A stub vertex consumer records only the positions passed to method_56824. A
 * stub render context returns that consumer for any layer, along with a fresh matrix stack and a
 * world state whose field_63078 is set. Every four vertices must then form one thin quad along a
 * cube edge, with at most three distinct edge lengths.
 */
package gr.renrenix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.minecraft.class_1041;
import net.minecraft.class_11658;
import net.minecraft.class_11659;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_638;
import net.minecraft.class_746;

import org.junit.jupiter.api.Test;

class EntityHighlightsTest {

    @Test
    void sparksAreCubeEdgesDrawnAsFourVertexQuads() {
        class_310 client = new class_310(new File("run"), new class_1041(1L, 1280, 720, 2));
        class_638 world = new class_638(class_1937.field_25179);
        client.field_1687 = world;
        class_746 target = new class_746(world, "target");
        // pos and lastPos get the same point, so the entity has not moved between them.
        target.pos = target.lastPos = new class_243(3.0, 64.0, -2.0);
        world.addEntity(target);
        List<class_243> vertices = new ArrayList<>();
        // Only method_56824 stores anything. The other methods return this so that chained vertex
        // calls keep working.
        class_4588 buffer = new class_4588() {
            public class_4588 method_56824(class_4587.class_4665 entry, float x, float y, float z) {
                vertices.add(new class_243(x, y, z));
                return this;
            }
            public class_4588 method_39415(int argb) { return this; }
            public class_4588 method_22913(float u, float v) { return this; }
            public class_4588 method_22922(int overlay) { return this; }
            public class_4588 method_60803(int light) { return this; }
            public class_4588 method_60831(class_4587.class_4665 entry, float x, float y, float z) { return this; }
        };
        class_11658 state = new class_11658();
        state.field_63082.field_63078 = new class_243(0.0, 66.0, 6.0);
        class_4587 matrices = new class_4587();
        WorldRenderContext context = new WorldRenderContext() {
            public class_11659 commandQueue() { return layer -> buffer; }
            public class_4587 matrices() { return matrices; }
            public class_11658 worldState() { return state; }
        };
        // The id from method_5628 is registered as JSON before rendering.
        EntityHighlights.registerFromJson(JsonParser.parseString("{\"\": " + target.method_5628() + "}").getAsJsonObject());
        EntityHighlights.renderHighlights(context);
        // The world is cleared right after rendering, so the client does not keep it.
        client.field_1687 = null;

        int count = vertices.size();
        // The count must be whole quads and at most 3 cubes * 12 edges * 4 vertices = 144.
        assertTrue(count > 0 && count % 4 == 0 && count <= 3 * 12 * 4, "vertices " + count);
        List<Double> sides = new ArrayList<>();
        for (int i = 0; i < count; i += 4) {
            class_243 a = vertices.get(i), b = vertices.get(i + 1), c = vertices.get(i + 2), d = vertices.get(i + 3);
            // a + c equal to b + d means the corners form a parallelogram taken in order a, b, c,
            // d, not a crossed shape.
            assertEquals(0.0, a.method_1019(c).method_1022(b.method_1019(d)), 1e-4, "quad corners in order");
            // The short side from a to d is the edge's thickness, 0.044.
            assertEquals(0.044, a.method_1022(d), 1e-4);
            // The edge vector is the mean of the two long sides, (b + c - a - d) / 2. Its length
            // must lie between 0.6 and 1.0.
            class_243 edge = b.method_1019(c).method_1020(a.method_1019(d)).method_1021(0.5);
            boolean vertical = Math.abs(edge.field_1352) < 1e-4 && Math.abs(edge.field_1350) < 1e-4;
            // Either x and z are both zero, so the edge is vertical, or y is zero, so the edge is
            // flat.
            assertTrue(vertical || Math.abs(edge.field_1351) < 1e-4, "edge along a cube axis");
            assertTrue(edge.method_1033() > 0.6 && edge.method_1033() < 1.0);
            double side = edge.method_1033();
            // Lengths within 1e-3 count as one, so each cube adds a single side length.
            if (sides.stream().noneMatch(known -> Math.abs(known - side) < 1e-3)) {
                sides.add(side);
            }
        }
        assertTrue(sides.size() <= 3, "one edge length per cube: " + sides);
    }
}
