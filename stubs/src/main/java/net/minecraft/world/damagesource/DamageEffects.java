// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.world.damagesource;

public enum DamageEffects { HURT, THORNS, DROWNING, BURNING, POKING, FREEZING }
