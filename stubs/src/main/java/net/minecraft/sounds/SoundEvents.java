// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Registers just these sounds into the Forge sound registry when the class loads; Minecraft
 * registers all vanilla sounds in its built-in registry.
 */
public class SoundEvents {
    public static final SoundEvent f_11687_ = register("entity.arrow.shoot");
    public static final SoundEvent f_11700_ = register("block.bell.resonate");
    public static final SoundEvent f_11736_ = register("block.beacon.activate");
    public static final SoundEvent f_11756_ = register("block.chorus_flower.grow");
    public static final SoundEvent f_11757_ = register("item.chorus_fruit.teleport");
    public static final SoundEvent f_11887_ = register("block.enchantment_table.use");
    public static final SoundEvent f_11893_ = register("entity.ender_dragon.flap");
    public static final SoundEvent f_12275_ = register("entity.player.levelup");
    public static final SoundEvent f_12317_ = register("entity.player.attack.sweep");
    public static final SoundEvent f_12346_ = register("item.shield.block");
    public static final SoundEvent f_12513_ = register("item.totem.use");
    public static final SoundEvent f_12516_ = register("item.trident.return");
    public static final SoundEvent f_12521_ = register("item.trident.thunder");
    public static final SoundEvent f_144050_ = register("block.amethyst_cluster.break");
    public static final SoundEvent f_144243_ = register("block.amethyst_block.chime");
    public static final SoundEvent f_276532_ = register("block.amethyst_block.resonate");
    private static SoundEvent register(String name) {
        SoundEvent sound = SoundEvent.m_262824_(new ResourceLocation("minecraft", name));
        ForgeRegistries.SOUND_EVENTS.register(sound.m_11660_(), sound);
        return sound;
    }
}
