// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

public class class_3675 {
    public static final class_306 field_16237 = new class_306(class_307.field_1668, -1);

    public enum class_307 {
        field_1668, MOUSE;

        public class_306 method_1447(int code) {
            return new class_306(this, code);
        }
    }

    public record class_306(class_307 type, int code) {
        public String method_1441() {
            if (type == class_307.MOUSE) {
                return "key.mouse." + switch (code) {
                    case 0 -> "left";
                    case 1 -> "right";
                    case 2 -> "middle";
                    default -> String.valueOf(code + 1);
                };
            }
            // Keys other than letters and digits get their number, where the game gives them
            // names.
            return "key.keyboard." + (code == -1 ? "unknown"
                    : Character.isLetterOrDigit(code) ? String.valueOf((char) Character.toLowerCase(code)) : String.valueOf(code));
        }
    }
}
