// Stand-in for Minecraft 1.21.1 (not Mojang's code): only what Custom Discs and the launcher call.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    private final Component message;

    protected AbstractWidget(Component message) {
        this.message = message;
    }

    public Component getMessage() {
        return message;
    }

    public void render(GuiGraphics graphics) {
        graphics.drawn.add("[" + message.getString() + "]");
    }
}
