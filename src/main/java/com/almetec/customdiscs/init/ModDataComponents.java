/*
 * Registers the "customdiscs:disc_data" component type that stores CustomDiscData on item stacks.
 * The value is saved with the stack and synced to clients. DISC_DATA resolves only once
 * DATA_COMPONENTS has been registered on the mod event bus.
 */
package com.almetec.customdiscs.init;

import com.almetec.customdiscs.component.CustomDiscData;

import java.util.function.Supplier;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModDataComponents {
    public static final DeferredRegister<DataComponentType<?>> DATA_COMPONENTS =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "customdiscs");
    
    /**
     * persistent uses CODEC for saving, and networkSynchronized uses STREAM_CODEC for syncing to
     * clients.
     */
    public static final Supplier<DataComponentType<CustomDiscData>> DISC_DATA =
            DATA_COMPONENTS.register("disc_data", () ->
                    DataComponentType.<CustomDiscData>builder()
                            .persistent(CustomDiscData.CODEC)
                            .networkSynchronized(CustomDiscData.STREAM_CODEC)
                            .build());
}
