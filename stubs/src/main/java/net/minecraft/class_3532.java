// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

public class class_3532 {
    public static double method_15338(double degrees) {
        double d = degrees % 360.0;
        return d >= 180.0 ? d - 360.0 : d < -180.0 ? d + 360.0 : d;
    }
}
