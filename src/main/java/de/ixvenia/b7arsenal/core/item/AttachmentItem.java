/*
 * Defines an item bound to one attachment slot whose tooltip names that slot and, when a
 * definition is found through Defs.attachment, lists every zoom step and a positive weight.
 * Numbers go through GunItem.fmt, so attachment and gun tooltips format values the same way.
 */
package de.ixvenia.b7arsenal.core.item;

import de.ixvenia.b7arsenal.core.data.AttachmentDef;
import de.ixvenia.b7arsenal.core.data.Defs;
import de.ixvenia.b7arsenal.core.gun.AttachmentSlot;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/** An attachment Item for one {@link AttachmentSlot}; its stats come from its
 *  {@code AttachmentDef}. */
public class AttachmentItem extends Item {
    private final AttachmentSlot slot;

    public AttachmentItem(Properties properties, AttachmentSlot slot) {
        super(properties);
        this.slot = slot;
    }

    public AttachmentSlot slot() {
        return slot;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
            Consumer<Component> tooltip, TooltipFlag flag) {
        tooltip.accept(Component.translatable("tooltip.b7_arsenal.attachment_type",
                Component.translatable(slot.translationKey())).withStyle(ChatFormatting.GRAY));
        // The definition may be absent, and then only the slot line is shown. Zoom steps are
        // joined with slashes, e.g. two levels with zooms 1.5 and 4.0 read "1.5 / 4".
        AttachmentDef def = Defs.attachment(stack);
        if (def != null && def.zoomLevels() > 0) {
            StringBuilder steps = new StringBuilder();
            for (int i = 0; i < def.zoomLevels(); i++) {
                if (i > 0) steps.append(" / ");
                steps.append(GunItem.fmt(def.zoom(i)));
            }
            tooltip.accept(Component.translatable("tooltip.b7_arsenal.zoom", steps.toString())
                    .withStyle(ChatFormatting.GRAY));
        }
        // A weight of zero or below is left out of the tooltip.
        if (def != null && def.weight > 0) {
            tooltip.accept(Component.translatable("tooltip.b7_arsenal.weight", GunItem.fmt(def.weight))
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
    }
}
