// Stand-in for Minecraft 1.21.1 (not Mojang's code): only what Custom Discs and the launcher call.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private volatile String value = "";
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(message);
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        // Keeps any text whole; Minecraft's box cuts it to its maximum length, 32 by default.
        this.value = value;
    }

    @Override
    public void render(GuiGraphics graphics) {
        graphics.drawn.add("[edit: " + (value.isEmpty() && hint != null ? "(" + hint.getString() + ")" : value) + "]");
    }
}
