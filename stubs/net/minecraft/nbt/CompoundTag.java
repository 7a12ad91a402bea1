// Stand-in for Minecraft's CompoundTag, not part of the mod: it keeps ints only.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag {
    private final Map<String, Integer> ints = new LinkedHashMap<>();

    public void m_128405_(String key, int value) {
        ints.put(key, value);
    }

    @Override
    public String toString() {
        return ints.toString();
    }
}
