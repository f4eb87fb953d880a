// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

public record class_639(String host, int port) {
    // "host" or "host:port"; the default port is 25565.
    public static class_639 method_2950(String address) {
        int colon = address.lastIndexOf(':');
        if (colon > 0 && colon < address.length() - 1 && address.substring(colon + 1).chars().allMatch(Character::isDigit)) {
            return new class_639(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
        }
        return new class_639(address, 25565);
    }
}
