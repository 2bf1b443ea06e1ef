// Stand-in for Minecraft 1.21.1 (not Mojang's code): only what Custom Discs and the launcher call.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** Records what a screen draws: its strings, in order. */
public class GuiGraphics {
    public final List<String> drawn = new ArrayList<>();

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawn.add(text);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawn.add(text.getString());
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        drawn.add(String.format("[bar %d px, #%06X]", maxX - minX, color & 0xFFFFFF));
    }
}
