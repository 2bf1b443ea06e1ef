/*
 * Holds the mod's item registrations under the customdiscs namespace; NeoForge runs the disc's
 * supplier only during item registration, once ITEMS is registered on the mod event bus, and the
 * supplier reads ModJukeboxSongs.DISC_SONG's key then.
 */
package com.almetec.customdiscs.init;

import com.almetec.customdiscs.item.CustomMusicDiscItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModItems {
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(Registries.ITEM, "customdiscs");

    // 自定义唱片：不可堆叠，放入唱片机播放静音占位曲目
    public static final DeferredHolder<Item, CustomMusicDiscItem> CUSTOM_MUSIC_DISC =
            ITEMS.register("custom_music_disc", () -> new CustomMusicDiscItem(
                    new Item.Properties()
                            .stacksTo(1)
                            .jukeboxPlayable(ModJukeboxSongs.DISC_SONG.getKey())
            ));
}
