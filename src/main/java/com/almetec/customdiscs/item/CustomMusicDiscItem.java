/*
 * A disc item whose name and tooltip come from the CustomDiscData component on the stack. Stacks
 * without that component fall back to the plain Item name and tooltip.
 */
package com.almetec.customdiscs.item;

import com.almetec.customdiscs.component.CustomDiscData;
import com.almetec.customdiscs.init.ModDataComponents;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class CustomMusicDiscItem extends Item {
    
    public CustomMusicDiscItem(Properties properties) {
        super(properties);
    }
    
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // The lookup gives null when the stack has no disc data, and then only the lines from
        // super are added.
        CustomDiscData data = stack.get(ModDataComponents.DISC_DATA.get());
        if (data != null) {
            // 显示标题行
            tooltipComponents.add(Component.literal("♪ " + data.title())
                    .withStyle(style -> style.withColor(0xFFD700))); // 金色
            
            // 高级提示模式：显示音源
            if (tooltipFlag.isAdvanced()) {
                // Advanced tooltips show the raw source string in grey in place of the hint line.
                tooltipComponents.add(Component.literal(data.source())
                        .withStyle(style -> style.withColor(0x888888))); // 灰色
            } else {
                // 普通模式：显示提示文本
                tooltipComponents.add(Component.translatable("item.customdiscs.custom_music_disc.hint")
                        .withStyle(style -> style.withColor(0x555555))); // 深灰色
            }
        }
        // super is called last, so any lines it adds appear below the title and the source or
        // hint.
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }
    
    @Override
    public Component getName(ItemStack stack) {
        CustomDiscData data = stack.get(ModDataComponents.DISC_DATA.get());
        if (data != null) {
            // For example, the title "Rain" yields the translated item name followed by " - Rain"
            // in gold.
            return Component.translatable("item.customdiscs.custom_music_disc")
                    .append(Component.literal(" - " + data.title()).withStyle(style -> style.withColor(0xFFD700)));
        }
        // Without data, the name is the item's plain registered name.
        return super.getName(stack);
    }
}
