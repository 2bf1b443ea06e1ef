/*
 * Server-side helpers that tell clients when a custom disc starts or stops at a jukebox.
 * sendToPlayer sends one player a play packet built from the disc's stored component.
 * onDiscRemoved sends a stop packet to every player in the level who is within the configured
 * broadcast radius.
 */
package com.almetec.customdiscs.event;

import com.almetec.customdiscs.Config;
import com.almetec.customdiscs.component.CustomDiscData;
import com.almetec.customdiscs.init.ModDataComponents;
import com.almetec.customdiscs.init.ModItems;
import com.almetec.customdiscs.network.PlayDiscPacket;
import com.almetec.customdiscs.network.StopDiscPacket;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 唱片机事件辅助类。
 * <p>
 * 提供供外部调用的广播工具方法。
 */
public class JukeboxEventHandler {
    
    /**
     * The private constructor leaves only the static helpers usable.
     */
    private JukeboxEventHandler() {}
    
    /**
     * 发送播放数据包给单个玩家
     *
     * @param player 目标玩家
     * @param pos 唱片机位置
     * @param disc 唱片物品（用于提取 source/title）
     * @param startOffsetMs 当前播放偏移（毫秒）
     */
    public static void sendToPlayer(ServerPlayer player, BlockPos pos, ItemStack disc, long startOffsetMs) {
        // Only custom music discs carry a source and title, so any other item sends nothing.
        if (!disc.is(ModItems.CUSTOM_MUSIC_DISC.get())) {
            return;
        }
        // A custom disc stack without the data component is also skipped and sends nothing.
        CustomDiscData data = disc.get(ModDataComponents.DISC_DATA.get());
        if (data == null) {
            return;
        }
        PacketDistributor.sendToPlayer(player, new PlayDiscPacket(pos, data.source(), data.title(), startOffsetMs));
    }
    
    /**
     * 向附近玩家广播唱片移除事件。
     *
     * @param level 所在维度
     * @param pos 唱片机位置
     */
    public static void onDiscRemoved(ServerLevel level, BlockPos pos) {
        double effectiveBroadcastRadius = Config.effectiveBroadcastRadius();
        // The squared radius avoids a square root per player. For example, radius 64 gives 4096,
        // and a player 50 blocks straight away (2500) receives the packet.
        double radiusSq = effectiveBroadcastRadius * effectiveBroadcastRadius;
        // One packet instance is reused for every recipient.
        StopDiscPacket packet = new StopDiscPacket(pos);
        for (ServerPlayer player : level.players()) {
            if (player.blockPosition().distSqr(pos) <= radiusSq) {
                PacketDistributor.sendToPlayer(player, packet);
            }
        }
    }
}
