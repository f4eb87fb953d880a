// Stand-in for the Minecraft class the mod calls (not the game).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class class_3283 {
    private Set<class_3285> field_14227;

    public class_3283(class_3285... providers) {
        this.field_14227 = Set.of(providers);
    }

    // Collects the profiles every provider offers.
    public List<class_3288> scanPacks() {
        List<class_3288> profiles = new ArrayList<>();
        field_14227.forEach(provider -> provider.method_14453(profiles::add));
        return profiles;
    }
}
