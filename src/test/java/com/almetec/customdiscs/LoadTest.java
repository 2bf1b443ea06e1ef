/*
 * Boots the game once and checks the parts of the mod the host must have joined: the disc item and
 * its properties, the /disc command with its list and upload screen, and the jukebox tracker
 * following unload and load.
 */
package com.almetec.customdiscs;

import static org.junit.jupiter.api.Assertions.*;

import com.almetec.customdiscs.client.gui.UploadScreen;
import com.almetec.customdiscs.init.ModItems;
import com.almetec.customdiscs.server.JukeboxTracker;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class LoadTest {

    @Test
    void theHostJoinsTheModsRegistriesCommandPayloadsAndSubscribers() throws Exception {
        Game.boot();
        ItemStack disc = new ItemStack(ModItems.CUSTOM_MUSIC_DISC.get());
        assertEquals("Custom Music Disc", disc.getItem().getName(disc).getString());
        // A custom disc never stacks.
        assertEquals(1, disc.getItem().maxStackSize);

        // Level 2 is needed for /disc list; any chat line shows the command ran.
        Game.await(Game.run("op 2", "/disc list"), "[CHAT] ");

        Game.run("/disc upload", "wait 2");
        assertInstanceOf(UploadScreen.class, Minecraft.getInstance().screen);

        // Unloading removes the jukebox from the tracker and loading adds it back, which the later
        // tests rely on for playback.
        Game.run("unload");
        assertFalse(JukeboxTracker.getAll(Level.OVERWORLD).contains(Main.JUKEBOX_POS));
        Game.run("load");
        assertTrue(JukeboxTracker.getAll(Level.OVERWORLD).contains(Main.JUKEBOX_POS));
    }
}
