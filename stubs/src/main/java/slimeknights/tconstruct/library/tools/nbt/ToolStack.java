// Stand-in for Tinkers' Construct, which cannot be had here: only the members this mod calls.
package slimeknights.tconstruct.library.tools.nbt;

import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierId;
import slimeknights.tconstruct.library.modifiers.ModifierManager;
import slimeknights.tconstruct.library.tools.definition.ToolDefinition;
import slimeknights.tconstruct.library.tools.item.IModifiable;
import slimeknights.tconstruct.library.tools.stat.ToolStats;

public class ToolStack implements IToolStackView {
    private static final String TAG_MATERIALS = "tic_materials";
    private static final String TAG_STATS = "tic_stats";
    private static final String TAG_PERSISTENT = "tic_persistent_data";
    private static final String TAG_VOLATILE = "tic_volatile_data";
    private static final String TAG_UPGRADES = "tic_upgrades";
    private static final String TAG_MODIFIERS = "tic_modifiers";
    private static final String TAG_BROKEN = "tic_broken";
    private static final String TAG_DAMAGE = "Damage";
    private final Item item;
    private final ToolDefinition definition;
    private final CompoundTag nbt;
    private ToolStack(Item item, ToolDefinition definition, CompoundTag nbt) {
        this.item = item;
        this.definition = definition;
        this.nbt = nbt;
    }
    private static ToolDefinition definitionOf(Item item) { return item instanceof IModifiable modifiable ? modifiable.getToolDefinition() : ToolDefinition.EMPTY; }
    public static ToolStack from(ItemStack stack) { return new ToolStack(stack.m_41720_(), definitionOf(stack.m_41720_()), stack.m_41784_()); }
    public static ToolStack copyFrom(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return new ToolStack(stack.m_41720_(), definitionOf(stack.m_41720_()), tag == null ? new CompoundTag() : tag.m_6426_());
    }
    public static boolean isInitialized(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128425_(TAG_STATS, 10);
    }
    public static ToolStack createTool(Item item, ToolDefinition definition, MaterialNBT materials) {
        ToolStack tool = new ToolStack(item, definition, new CompoundTag());
        tool.nbt.m_128365_(TAG_MATERIALS, materials.serializeToNBT());
        tool.rebuildStats();
        return tool;
    }
    @Override public Item getItem() { return item; }
    @Override public ToolDefinition getDefinition() { return definition; }
    @Override public MaterialNBT getMaterials() { return MaterialNBT.readFromNBT(nbt.m_128437_(TAG_MATERIALS, 10)); }
    public ModifierNBT getUpgrades() { return ModifierNBT.readFromNBT(nbt.m_128437_(TAG_UPGRADES, 10)); }
    @Override public ModifierNBT getModifiers() { return ModifierNBT.readFromNBT(nbt.m_128437_(TAG_MODIFIERS, 10)); }
    @Override public StatsNBT getStats() { return new StatsNBT(nbt.m_128469_(TAG_STATS)); }
    private CompoundTag compound(String key) {
        if (!nbt.m_128425_(key, 10)) nbt.m_128365_(key, new CompoundTag());
        return nbt.m_128469_(key);
    }
    @Override public ModDataNBT getPersistentData() { return new ModDataNBT(compound(TAG_PERSISTENT)); }
    @Override public int getDamage() { return nbt.m_128451_(TAG_DAMAGE); }
    @Override
    public void setDamage(int damage) {
        int durability = getStats().getInt(ToolStats.DURABILITY);
        damage = Math.max(0, damage);
        if (damage >= durability) {
            damage = durability;
            nbt.m_128379_(TAG_BROKEN, true);
        } else {
            nbt.m_128473_(TAG_BROKEN);
        }
        nbt.m_128405_(TAG_DAMAGE, damage);
    }
    @Override public int getCurrentDurability() { return isBroken() ? 0 : Math.max(0, getStats().getInt(ToolStats.DURABILITY) - getDamage()); }
    @Override public boolean isBroken() { return nbt.m_128471_(TAG_BROKEN); }
    public void addModifier(ModifierId modifier, int level) {
        nbt.m_128365_(TAG_UPGRADES, getUpgrades().withModifier(modifier, level).serializeToNBT());
        rebuildStats();
    }
    public void rebuildStats() {
        CompoundTag stats = new CompoundTag();
        // Stats here are only the definition's base stats; Tinkers' Construct builds them from the
        // materials and lets each modifier add stats and volatile data, which this stub skips, so
        // materials never change a tool's stats.
        definition.getBaseStats().forEach((stat, value) -> stat.write(stats, value));
        nbt.m_128365_(TAG_STATS, stats);
        ModifierNBT modifiers = definition.getTraits();
        for (ModifierEntry entry : getUpgrades().getModifiers()) modifiers = modifiers.withModifier(entry.getId(), entry.getLevel());
        nbt.m_128365_(TAG_MODIFIERS, modifiers.sortedByPriority().serializeToNBT());
        nbt.m_128365_(TAG_VOLATILE, new CompoundTag());
        int durability = getStats().getInt(ToolStats.DURABILITY);
        if (getDamage() >= durability || isBroken()) setDamage(getDamage());
    }
    @Nullable
    public Component tryValidate() {
        // Only checks that each modifier is registered; Tinkers' Construct also checks modifier
        // requirements and free slot counts here.
        for (ModifierEntry entry : getModifierList()) {
            if (!ModifierManager.contains(entry.getId())) return Component.m_237113_("Unknown modifier " + entry.getId());
        }
        return null;
    }
    public void updateStack(ItemStack stack) { stack.m_41751_(nbt.m_6426_()); }
    public ItemStack createStack() {
        ItemStack stack = new ItemStack(item);
        updateStack(stack);
        return stack;
    }
    public ItemStack copyStack(ItemStack original, int count) {
        ItemStack stack = original.m_41777_();
        stack.m_41764_(count);
        updateStack(stack);
        return stack;
    }
    @Override public String toString() { return "ToolStack{" + item + ", " + nbt + "}"; }
}
