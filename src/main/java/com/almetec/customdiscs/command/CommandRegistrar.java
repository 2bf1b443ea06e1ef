/*
 * Registers the /disc command tree whenever the game fires RegisterCommandsEvent on the event bus.
 */
package com.almetec.customdiscs.command;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber(modid = "customdiscs")
public class CommandRegistrar {

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        DiscCommand.register(event.getDispatcher());
    }
}
