/*
 * Registers two sound events in the "customdiscs" namespace, "silent" and "track_stream", through
 * one helper. SILENT is the sound used by the mod's jukebox song.
 */
package com.almetec.customdiscs.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModSounds {
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "customdiscs");

    // 静音占位音效
    public static final DeferredHolder<SoundEvent, SoundEvent> SILENT =
            registerSound("silent");

    // 动态流式音效
    public static final DeferredHolder<SoundEvent, SoundEvent> TRACK_STREAM =
            registerSound("track_stream");

    /**
     * The supplier builds the SoundEvent only when the register fires. It uses a variable-range
     * event, so the audible distance scales with volume instead of being fixed.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> registerSound(String name) {
        return SOUNDS.register(name, () ->
                SoundEvent.createVariableRangeEvent(
                        ResourceLocation.fromNamespaceAndPath("customdiscs", name)
                )
        );
    }
}
