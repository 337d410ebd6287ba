/*
 * Defines an altar of amethyst recipe that adds level one of the amethyst protection modifier to a
 * single Tinkers tool or armor piece. Matching and result building both run the same bless chain
 * on slot 0. That chain returns an empty stack at the first failed check and logs each item's
 * reason once. The serializer carries nothing but the id, so the constructor always rebuilds the
 * fixed 120 tick time and the modifiable tag input.
 */
package org.quavinia.tprt.compat.Cataclysm.recipe;

import com.github.L_Ender.cataclysm.crafting.AltarOfAmethystRecipe;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.mojang.logging.LogUtils;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

import org.quavinia.tprt.compat.Cataclysm.CataclysmCompat;
import org.slf4j.Logger;

import slimeknights.tconstruct.common.TinkerTags;
import slimeknights.tconstruct.library.tools.nbt.ToolStack;

public final class AmethystToolBlessingRecipe extends AltarOfAmethystRecipe {
    /**
     * Passed to the altar parent as the process time and enforced by the serializer, so recipe
     * JSON cannot pick another value.
     */
    public static final int BLESSING_TIME = 120;
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Matching and assembly both call bless, so without this concurrent set of keys one rejected
     * stack would be logged again on every call.
     */
    private static final Set<String> REPORTED_REJECTIONS = ConcurrentHashMap.newKeySet();

    // Logs each distinct item/reason pair only once, then yields an empty result.
    private static ItemStack reject(ItemStack input, String reason) {
        // Key is the item's registry id joined to the reason, e.g. "<item id>: stack count is not
        // one", so one item can log several different reasons.
        String key = BuiltInRegistries.f_257033_.m_7981_(input.m_41720_()) + ": " + reason;
        if (REPORTED_REJECTIONS.add(key)) {
            LOGGER.info("Amethyst tool blessing rejected {}", key);
        }
        return ItemStack.f_41583_;
    }

    private static final TagKey<Item> TINKER_CHARM = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("curios", "tinker_charm"));

    public AmethystToolBlessingRecipe(ResourceLocation id) {
        // The parent accepts any item with the modifiable tag and holds the empty constant as its
        // result; bless narrows the input and builds the real output.
        super(id, Ingredient.m_204132_(TinkerTags.Items.MODIFIABLE), ItemStack.f_41583_, BLESSING_TIME);
    }

    public static boolean isEligibleItem(ItemStack stack) {
        return !stack.m_41619_()
                && !stack.m_204117_(TinkerTags.Items.AMMO)
                && !stack.m_204117_(TinkerTags.Items.BOOKS)
                && !stack.m_204117_(TinkerTags.Items.GUIDEBOOKS)
                && !stack.m_204117_(TINKER_CHARM)
                && (stack.m_204117_(TinkerTags.Items.ARMOR)
                || stack.m_204117_(TinkerTags.Items.SHIELDS)
                || stack.m_204117_(TinkerTags.Items.MELEE)
                || stack.m_204117_(TinkerTags.Items.HARVEST)
                || stack.m_204117_(TinkerTags.Items.BOWS)
                || stack.m_204117_(TinkerTags.Items.RANGED));
    }

    /**
     * Returns a one-item stack carrying the new modifier, or the empty stack from reject when any
     * check fails.
     */
    public ItemStack bless(ItemStack input) {
        if (!isEligibleItem(input)) {
            return reject(input, "item is outside the eligible tool/armor tags");
        }
        // Only a stack of exactly one is blessed; a stack of two is rejected rather than split.
        if (input.m_41613_() != 1) {
            return reject(input, "stack count is not one");
        }
        if (!ToolStack.isInitialized(input)) {
            return reject(input, "missing initialized tic_stats compound");
        }

        ToolStack tool = ToolStack.copyFrom(input);
        // Any existing level above zero counts as blessed, which keeps the modifier from being
        // raised to level 2 by a second pass.
        if (tool.getModifierLevel(CataclysmCompat.AMETHYST_PROTECTION.getId()) > 0) {
            return reject(input, "already blessed");
        }

        // Validating before adding separates a tool that was already invalid from one made invalid
        // by the new modifier, and each case logs its own reason.
        Component validation = tool.tryValidate();
        if (validation != null) {
            return reject(input, "input validation: " + validation.getString());
        }

        tool.addModifier(CataclysmCompat.AMETHYST_PROTECTION.getId(), 1);
        validation = tool.tryValidate();
        if (validation != null) {
            return reject(input, "blessed tool validation: " + validation.getString());
        }
        // Builds the output with count 1 from the input stack and the changed tool data.
        return tool.copyStack(input, 1);
    }

    @Override
    public boolean m_5818_(Container container, Level level) {
        // An empty container never matches; otherwise the recipe matches exactly when bless would
        // yield a non-empty stack.
        return container.m_6643_() > 0 && !bless(container.m_8020_(0)).m_41619_();
    }

    @Override
    public ItemStack m_5874_(Container container, RegistryAccess registries) {
        // Same guard as matching; bless runs again here and gives the result.
        return container.m_6643_() == 0 ? ItemStack.f_41583_ : bless(container.m_8020_(0));
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return CataclysmCompat.AMETHYST_TOOL_BLESSING.get();
    }

    public static final class Serializer implements RecipeSerializer<AmethystToolBlessingRecipe> {
        @Override
        public AmethystToolBlessingRecipe m_6729_(ResourceLocation recipeId, JsonObject data) {
            // The time field is optional, but if present it must be 120; for example 100 throws a
            // syntax error for this recipe.
            if (data.has("time") && data.get("time").getAsInt() != BLESSING_TIME) {
                throw new JsonSyntaxException("Amethyst tool blessing time must be 120 ticks");
            }
            return new AmethystToolBlessingRecipe(recipeId);
        }

        @Override
        public AmethystToolBlessingRecipe m_8005_(ResourceLocation recipeId, FriendlyByteBuf buffer) {
            // The network form holds only the id, to match the write below, which sends nothing;
            // any field added to the recipe has to be written and read on both sides.
            return new AmethystToolBlessingRecipe(recipeId);
        }

        @Override
        public void m_6178_(FriendlyByteBuf buffer, AmethystToolBlessingRecipe recipe) {
        }
    }
}
