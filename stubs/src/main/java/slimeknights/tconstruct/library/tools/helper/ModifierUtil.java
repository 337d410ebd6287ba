// Stand-in for Tinkers' Construct, which cannot be had here: only the members this mod calls.
package slimeknights.tconstruct.library.tools.helper;

import net.minecraft.world.entity.EquipmentSlot;
import slimeknights.tconstruct.common.TinkerTags;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;

public final class ModifierUtil {
    private ModifierUtil() {}
    public static boolean validArmorSlot(IToolStackView tool, EquipmentSlot slot) {
        return slot.m_20743_() == EquipmentSlot.Type.ARMOR || tool.hasTag(TinkerTags.Items.HELD);
    }
}
