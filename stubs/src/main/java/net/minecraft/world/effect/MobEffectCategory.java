// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.world.effect;

public enum MobEffectCategory { BENEFICIAL, HARMFUL, NEUTRAL }
