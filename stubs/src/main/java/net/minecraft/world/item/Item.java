// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.world.item;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Level 560 and 621 below match Minecraft; the differences in this stub are noted on the members.
 */
public class Item implements ItemLike {
    private final FoodProperties foodProperties;
    private String descriptionId;
    public Item(Properties properties) {
        foodProperties = properties.foodProperties;
    }
    public Item m_5456_() { return this; }
    // No stand-in item is given durability, so none can be damaged.
    public boolean m_41465_() { return false; }
    public boolean m_41472_() { return foodProperties != null; }
    /**
     * Unlike Minecraft, which starts using an edible item when the player can eat and fails
     * otherwise, this always passes with the held stack, so eating never starts from here.
     */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) { return InteractionResultHolder.m_19098_(player.m_21120_(hand)); }
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        if (foodProperties != null && entity instanceof Player player) {
            // Only a player is fed here, and only the food's nutrition and saturation are added;
            // Minecraft hands eating to the entity, which also applies food effects and plays the
            // eating sound.
            player.m_36324_().eat(foodProperties.m_38744_(), foodProperties.m_38745_());
            if (!player.isCreative()) stack.m_41774_(1);
        }
        return stack;
    }
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeLeft) { }
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int remainingUseTicks) { }
    public void onStopUsing(ItemStack stack, LivingEntity entity, int count) { }
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) { }
    /**
     * Minecraft gives fast food 16 ticks, but this stub gives every edible item 32.
     */
    public int m_8105_(ItemStack stack) { return m_41472_() ? 32 : 0; }
    public UseAnim m_6164_(ItemStack stack) { return m_41472_() ? UseAnim.EAT : UseAnim.NONE; }
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) { }
    public boolean m_5812_(ItemStack stack) { return false; }
    public boolean onLeftClickEntity(ItemStack stack, Player player, Entity entity) { return false; }
    public String m_5524_() {
        if (descriptionId == null) {
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
            descriptionId = id == null ? "item.unregistered" : "item." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
        }
        return descriptionId;
    }
    public String m_5671_(ItemStack stack) { return m_5524_(); }
    public Component m_7626_(ItemStack stack) { return Component.m_237115_(m_5671_(stack)); }
    public void attributeModifiersStandIn(EquipmentSlot slot, ItemStack stack, BiConsumer<Attribute, AttributeModifier> consumer) { }
    public void initializeClient(Consumer<IClientItemExtensions> consumer) { }
    @Nullable
    public FoodProperties getFoodProperties(ItemStack stack, @Nullable LivingEntity entity) { return foodProperties; }
    @Override public String toString() { ResourceLocation id = ForgeRegistries.ITEMS.getKey(this); return id == null ? super.toString() : id.m_135815_(); }
    public static class Properties {
        private FoodProperties foodProperties;
        // Nothing here reads the stack size.
        public Properties m_41487_(int max) { return this; }
        public Properties m_41489_(FoodProperties food) { foodProperties = food; return this; }
    }
}
