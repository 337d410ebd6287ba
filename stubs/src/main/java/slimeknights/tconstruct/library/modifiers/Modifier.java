// Stand-in for Tinkers' Construct, which cannot be had here: only the members this mod calls.
package slimeknights.tconstruct.library.modifiers;

import javax.annotation.Nullable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import slimeknights.tconstruct.common.TinkerTags;
import slimeknights.tconstruct.library.module.ModuleHook;
import slimeknights.tconstruct.library.module.ModuleHookMap;
import slimeknights.tconstruct.library.tools.nbt.ToolStack;

public class Modifier {
    private ModifierId id;
    private ModuleHookMap hooks;
    public Modifier() {}
    protected void registerHooks(ModuleHookMap.Builder builder) {}
    public int getPriority() { return 100; }
    public ModifierId getId() { return id; }
    public final void setId(ModifierId id) {
        if (this.id != null && !this.id.equals(id)) throw new IllegalStateException("Modifier " + this.id + " cannot be registered again as " + id);
        this.id = id;
    }
    public final ModuleHookMap getHooks() {
        if (hooks == null) {
            ModuleHookMap.Builder builder = new ModuleHookMap.Builder();
            registerHooks(builder);
            hooks = builder.build();
        }
        return hooks;
    }
    public final <T> T getHook(ModuleHook<T> hook) { return getHooks().getOrDefault(hook); }
    @Nullable
    public static ToolStack getHeldTool(@Nullable LivingEntity living, EquipmentSlot slot) {
        if (living == null) return null;
        ItemStack stack = living.m_6844_(slot);
        if (stack.m_41619_() || !stack.m_204117_(TinkerTags.Items.MODIFIABLE)) return null;
        ToolStack tool = ToolStack.from(stack);
        return tool.isBroken() ? null : tool;
    }
    @Nullable
    public static ToolStack getHeldTool(@Nullable LivingEntity living, InteractionHand hand) {
        return getHeldTool(living, hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }
    @Override public String toString() { return getClass().getSimpleName() + "{" + id + "}"; }
}
