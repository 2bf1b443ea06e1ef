/*
 * Registers one jukebox song, "customdiscs:disc_song". Its sound is the silent event from
 * ModSounds, its description is the custom disc's translated name, its length is 1200 seconds
 * (24000 ticks) and its comparator output is 15. A jukebox playing it therefore makes no sound of
 * its own.
 */
package com.almetec.customdiscs.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.JukeboxSong;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModJukeboxSongs {
    public static final DeferredRegister<JukeboxSong> JUKEBOX_SONGS =
            DeferredRegister.create(Registries.JUKEBOX_SONG, "customdiscs");
    
    // 使用静音占位音效
    public static final DeferredHolder<JukeboxSong, JukeboxSong> DISC_SONG =
            JUKEBOX_SONGS.register("disc_song", () -> new JukeboxSong(
                    ModSounds.SILENT,
                    Component.translatable("item.customdiscs.custom_music_disc"),
                    1200.0f,
                    15
            ));
}
