/*
 * Holds the two strings a custom disc stack carries, a source and a display title, and defines how
 * that pair is saved to disk and how it is sent over the network.
 */
package com.almetec.customdiscs.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * 自定义唱片数据组件
 * <p>
 * 存储在自定义唱片物品中：
 * - source: 音源标识
 * - title: 显示标题
 */
public record CustomDiscData(String source, String title) {
    
    /**
     * The saved form is a map with the required string fields "source" and "title", so decoding
     * fails if either one is missing.
     */
    public static final Codec<CustomDiscData> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    Codec.STRING.fieldOf("source").forGetter(CustomDiscData::source),
                    Codec.STRING.fieldOf("title").forGetter(CustomDiscData::title)
            ).apply(instance, CustomDiscData::new)
    );
    
    /**
     * The network form writes both strings as UTF-8, source first and then title, and reads them
     * back in that same order.
     */
    public static final StreamCodec<ByteBuf, CustomDiscData> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, CustomDiscData::source,
            ByteBufCodecs.STRING_UTF8, CustomDiscData::title,
            CustomDiscData::new
    );
}
