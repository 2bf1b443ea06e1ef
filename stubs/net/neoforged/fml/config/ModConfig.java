// Stand-in for NeoForge 21.1 (not NeoForged's code): only what Custom Discs and the launcher call.
package net.neoforged.fml.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public record ModConfig(Type getType, ModConfigSpec getSpec, String getFileName) {
    public enum Type {
        COMMON, CLIENT, SERVER
    }
}
