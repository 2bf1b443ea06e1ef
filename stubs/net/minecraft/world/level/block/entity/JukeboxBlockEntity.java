// Stand-in for Minecraft 1.21.1 (not Mojang's code): only what Custom Discs and the launcher call.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.JukeboxSongPlayer;

/**
 * Holds a jukebox's disc; unlike Minecraft, setting one never starts its song.
 */
public class JukeboxBlockEntity extends BlockEntity {
    private final JukeboxSongPlayer songPlayer = new JukeboxSongPlayer();
    private volatile ItemStack item = ItemStack.EMPTY;

    public JukeboxBlockEntity(BlockPos pos) {
        super(pos);
    }

    public ItemStack getTheItem() {
        return item;
    }

    public void setTheItem(ItemStack item) {
        this.item = item;
        if (item.isEmpty()) songPlayer.stop();
    }

    public JukeboxSongPlayer getSongPlayer() {
        return songPlayer;
    }
}
