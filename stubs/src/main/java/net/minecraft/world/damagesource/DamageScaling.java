// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.world.damagesource;

public enum DamageScaling { NEVER, WHEN_CAUSED_BY_LIVING_NON_PLAYER, ALWAYS }
