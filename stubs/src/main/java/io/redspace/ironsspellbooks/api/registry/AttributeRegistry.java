// Stand-in for Iron's Spells 'n Spellbooks, which cannot be had here: only the members this mod calls.
package io.redspace.ironsspellbooks.api.registry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class AttributeRegistry {
    private static final DeferredRegister<Attribute> ATTRIBUTES = DeferredRegister.create(ForgeRegistries.ATTRIBUTES, "irons_spellbooks");
    private static final AttributeSupplier.Builder PLAYER_ATTRIBUTES = Player.m_36340_();
    public static final RegistryObject<Attribute> MAX_MANA = register("max_mana", 100.0D, 1_000_000.0D);
    public static final RegistryObject<Attribute> SPELL_POWER = register("spell_power", 1.0D, 10.0D);
    public static final RegistryObject<Attribute> COOLDOWN_REDUCTION = register("cooldown_reduction", 1.0D, 10.0D);

    static {
        ATTRIBUTES.register(FMLJavaModLoadingContext.get().getModEventBus());
        // Only players get these attributes here, at class load; Iron's Spells adds them to every
        // entity type in an attribute-modification event.
        DefaultAttributes.put(EntityType.PLAYER, PLAYER_ATTRIBUTES.m_22265_());
    }

    private AttributeRegistry() {
    }

    private static RegistryObject<Attribute> register(String name, double defaultValue, double max) {
        Attribute attribute = new RangedAttribute("attribute.irons_spellbooks." + name, defaultValue, 0.0D, max);
        ForgeRegistries.ATTRIBUTES.register(new ResourceLocation("irons_spellbooks", name), attribute);
        PLAYER_ATTRIBUTES.m_22266_(attribute);
        return ATTRIBUTES.register(name, () -> attribute);
    }
}
