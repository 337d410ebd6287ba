/*
 * Adds a JEI information page for the amethyst altar blessing, and only when the cataclysm mod is
 * loaded. During recipe registration it scans every item stack JEI knows. It keeps one copy per
 * distinct item that passes the tool tag test, then appends the altar item. One translated info
 * text is attached to that whole list.
 */
package org.quavinia.tprt.compat.Cataclysm.jei;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

import slimeknights.tconstruct.common.TinkerTags;

@JeiPlugin
public final class AmethystBlessingJeiPlugin implements IModPlugin {
    @Override
    public ResourceLocation getPluginUid() {
        return new ResourceLocation("tprt", "amethyst_tool_blessing");
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // Returns before any scanning when cataclysm is absent, so no info page appears and the
        // cataclysm altar id is never looked up.
        if (!ModList.get().isLoaded("cataclysm")) {
            return;
        }

        List<ItemStack> examples = new ArrayList<>();
        Set<Item> seen = new HashSet<>();
        for (ItemStack stack : registration.getIngredientManager().getAllIngredients(VanillaTypes.ITEM_STACK)) {
            // The seen set is keyed by item, so of several stacks sharing one item but differing
            // in other data only the first one met is listed; add returns false for repeats.
            if (isEligibleTool(stack) && seen.add(stack.m_41720_())) {
                examples.add(stack.m_41777_());
            }
        }
        Item altar = ForgeRegistries.ITEMS.getValue(new ResourceLocation("cataclysm", "altar_of_amethyst"));
        // The altar joins the list only when the registry lookup gives neither null nor that item
        // constant.
        if (altar != null && altar != Items.f_41852_) {
            examples.add(new ItemStack(altar));
        }

        // Registration is skipped for an empty list, e.g. when no item carries any of the included
        // tags and the altar lookup fails.
        if (!examples.isEmpty()) {
            registration.addItemStackInfo(examples, Component.m_237115_("jei.tprt.amethyst_tool_blessing.info"));
        }
    }

    /**
     * Same tag rule as the recipe's eligibility test, so the two must be kept in step. Exclusions
     * win over inclusions: a melee item that is also tagged as ammo fails.
     */
    private static boolean isEligibleTool(ItemStack stack) {
        return !stack.m_41619_()
                && !stack.m_204117_(TinkerTags.Items.AMMO)
                && !stack.m_204117_(TinkerTags.Items.BOOKS)
                && !stack.m_204117_(TinkerTags.Items.GUIDEBOOKS)
                && !stack.m_204117_(TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("curios", "tinker_charm")))
                && (stack.m_204117_(TinkerTags.Items.ARMOR)
                || stack.m_204117_(TinkerTags.Items.SHIELDS)
                || stack.m_204117_(TinkerTags.Items.MELEE)
                || stack.m_204117_(TinkerTags.Items.HARVEST)
                || stack.m_204117_(TinkerTags.Items.BOWS)
                || stack.m_204117_(TinkerTags.Items.RANGED));
    }
}
