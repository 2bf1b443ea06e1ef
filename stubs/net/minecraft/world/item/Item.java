// Stand-in for Minecraft 1.21.1 (not Mojang's code): only what Custom Discs and the launcher call.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Item {
    /**
     * Public fields here; Minecraft 1.21.1 stores these as item data components.
     */
    public final int maxStackSize;
    /** The song that a jukebox plays for this item, or null. */
    public final ResourceKey<JukeboxSong> jukeboxPlayable;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.jukeboxPlayable = properties.jukeboxPlayable;
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
    }

    public Component getName(ItemStack stack) {
        ResourceLocation id = Registry.KEYS.get(this);
        return Component.translatable("item." + id.getNamespace() + "." + id.getPath().replace('/', '.'));
    }

    /**
     * Empty here; Minecraft's TooltipContext offers registries, tick rate and map data.
     */
    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {};
    }

    public static class Properties {
        private int maxStackSize = 64;
        private ResourceKey<JukeboxSong> jukeboxPlayable;

        public Properties stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }

        public Properties jukeboxPlayable(ResourceKey<JukeboxSong> song) {
            this.jukeboxPlayable = song;
            return this;
        }
    }
}
