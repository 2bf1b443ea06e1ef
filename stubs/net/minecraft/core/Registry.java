// Stand-in for Minecraft 1.21.1 (not Mojang's code): only what Custom Discs and the launcher call.
package net.minecraft.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public interface Registry<T> {
    /** The id of every registered object, across all registries. */
    Map<Object, ResourceLocation> KEYS = new ConcurrentHashMap<>();
}
