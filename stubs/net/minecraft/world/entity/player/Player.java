// Stand-in for Minecraft 1.21.1 (not Mojang's code): only what Custom Discs and the launcher call.
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player {
    private final Level level;
    private final String name;
    private final UUID uuid;
    private final Inventory inventory = new Inventory();
    private volatile BlockPos position;

    public Player(Level level, String name, BlockPos position) {
        this.level = level;
        this.name = name;
        // This is the offline-mode UUID for the name, derived as Minecraft derives it; accounts
        // played online use their own UUIDs instead.
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.position = position;
    }

    public Level level() {
        return level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public BlockPos blockPosition() {
        return position;
    }

    public void teleportTo(BlockPos pos) {
        position = pos;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public void drop(ItemStack stack, boolean includeThrowerName) {
        // Only the item's name is printed, and includeThrowerName is ignored, while Minecraft
        // spawns an item entity.
        Main.print(name + " dropped " + stack.getItem().getName(stack).getString());
    }
}
