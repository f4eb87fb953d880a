// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

import java.util.Optional;

public class class_238 {
    public final double field_1323;
    public final double field_1322;
    public final double field_1321;
    public final double field_1320;
    public final double field_1325;
    public final double field_1324;

    public class_238(double x1, double y1, double z1, double x2, double y2, double z2) {
        field_1323 = Math.min(x1, x2);
        field_1322 = Math.min(y1, y2);
        field_1321 = Math.min(z1, z2);
        field_1320 = Math.max(x1, x2);
        field_1325 = Math.max(y1, y2);
        field_1324 = Math.max(z1, z2);
    }

    public class_243 method_1005() {
        return new class_243((field_1323 + field_1320) / 2, (field_1322 + field_1325) / 2, (field_1321 + field_1324) / 2);
    }

    public class_238 method_1014(double d) {
        return new class_238(field_1323 - d, field_1322 - d, field_1321 - d, field_1320 + d, field_1325 + d, field_1324 + d);
    }

    public class_238 method_997(class_243 v) {
        return new class_238(field_1323 + v.field_1352, field_1322 + v.field_1351, field_1321 + v.field_1350,
                field_1320 + v.field_1352, field_1325 + v.field_1351, field_1324 + v.field_1350);
    }

    // First point of the segment from -> to that lies in the box, if any.
    public Optional<class_243> method_992(class_243 from, class_243 to) {
        class_243 d = to.method_1020(from);
        double[] t = {0.0, 1.0};
        boolean entered = clip(from.field_1352, d.field_1352, field_1323, field_1320, t)
                & clip(from.field_1351, d.field_1351, field_1322, field_1325, t)
                & clip(from.field_1350, d.field_1350, field_1321, field_1324, t);
        // A segment that starts inside the box gives its start point here, while the game's
        // version reports only a face the segment enters through and so gives empty.
        return entered && t[0] <= t[1] ? Optional.of(from.method_1019(d.method_1021(t[0]))) : Optional.empty();
    }

    // Narrows [t0, t1] to where the segment is within [min, max] on one axis.
    private static boolean clip(double start, double delta, double min, double max, double[] t) {
        if (delta == 0.0) {
            return start >= min && start <= max;
        }
        double t1 = (min - start) / delta, t2 = (max - start) / delta;
        t[0] = Math.max(t[0], Math.min(t1, t2));
        t[1] = Math.min(t[1], Math.max(t1, t2));
        return true;
    }
}
