// Stand-in for SakuraTinker Tools, which cannot be had here: only the members this mod calls.
package com.ssakura49.sakuratinker_tools.compat.irons_spellbooks.tool.item.base;

import slimeknights.tconstruct.library.tools.definition.ToolDefinition;
import slimeknights.tconstruct.library.tools.item.ModifiableItem;

public class ModifiableSpellBookItem extends ModifiableItem {
    public ModifiableSpellBookItem(Properties properties, ToolDefinition toolDefinition) {
        super(properties, toolDefinition);
    }
}
