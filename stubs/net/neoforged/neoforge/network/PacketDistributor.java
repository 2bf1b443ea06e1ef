// Stand-in for NeoForge 21.1 (not NeoForged's code): only what Custom Discs and the launcher call.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** The loopback connection: each payload is encoded, decoded and handed to the other side's handler. */
public final class PacketDistributor {
    /**
     * Loops payloads back inside one process: each is encoded, decoded and handled at once on the
     * calling thread, not sent over a connection as in NeoForge.
     */
    private record Context(Player player, Executor side) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            return CompletableFuture.runAsync(task, side);
        }
    }

    public static void sendToServer(CustomPacketPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        MinecraftServer server = mc.getSingleplayerServer();
        ServerPlayer sender = server.getPlayer(mc.player.getUUID());
        if (sender == null || sender.hasDisconnected()) return;
        deliver(PayloadRegistrar.TO_SERVER, payload, new Context(sender, server::execute));
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        // Drops the payload for any player other than the local one.
        if (player.hasDisconnected() || !player.getUUID().equals(mc.player.getUUID())) return;
        deliver(PayloadRegistrar.TO_CLIENT, payload, new Context(mc.player, mc::execute));
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(Map<ResourceLocation, PayloadRegistrar.Registration<?>> side,
                                                                T payload, IPayloadContext context) {
        ResourceLocation id = payload.type().id();
        PayloadRegistrar.Registration<T> registration = (PayloadRegistrar.Registration<T>) side.get(id);
        if (registration == null) throw new IllegalStateException("Payload " + id + " is not registered for that side");
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        try {
            registration.codec().encode(buf, payload);
            registration.handler().handle(registration.codec().decode(buf), context);
        } finally {
            buf.release();
        }
    }
}
