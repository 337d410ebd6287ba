// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.world.effect;

import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

public class MobEffectInstance {
    public static final int INFINITE_DURATION = -1;
    private final MobEffect effect;
    private int duration, amplifier;
    private boolean ambient, visible, showIcon;
    @Nullable private MobEffectInstance hiddenEffect;
    public MobEffectInstance(MobEffect effect, int duration, int amplifier) { this(effect, duration, amplifier, false, true, true); }
    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect; this.duration = duration; this.amplifier = amplifier; this.ambient = ambient; this.visible = visible; this.showIcon = showIcon;
    }
    public MobEffectInstance(MobEffectInstance other) { this.effect = other.effect; setDetailsFrom(other); }
    private void setDetailsFrom(MobEffectInstance other) {
        duration = other.duration; amplifier = other.amplifier; ambient = other.ambient; visible = other.visible; showIcon = other.showIcon;
    }
    public MobEffect m_19544_() { return effect; }
    public int m_19557_() { return duration; }
    public int m_19564_() { return amplifier; }
    public boolean m_19571_() { return ambient; }
    public boolean m_19572_() { return visible; }
    public boolean m_19575_() { return showIcon; }
    public boolean m_267577_() { return duration == INFINITE_DURATION; }
    private boolean isShorterDurationThan(MobEffectInstance other) { return !m_267577_() && (duration < other.duration || other.m_267577_()); }
    /**
     * Minecraft logs a warning when the two instances hold different effects; this stub merges
     * them without a check.
     */
    public boolean m_19558_(MobEffectInstance other) {
        boolean changed = false;
        if (other.amplifier > amplifier) {
            if (other.isShorterDurationThan(this)) {
                MobEffectInstance hidden = hiddenEffect;
                hiddenEffect = new MobEffectInstance(this);
                hiddenEffect.hiddenEffect = hidden;
            }
            amplifier = other.amplifier; duration = other.duration; changed = true;
        } else if (isShorterDurationThan(other)) {
            if (other.amplifier == amplifier) { duration = other.duration; changed = true; }
            else if (hiddenEffect == null) hiddenEffect = new MobEffectInstance(other);
            else hiddenEffect.m_19558_(other);
        }
        if (!other.ambient && ambient || changed) { ambient = other.ambient; changed = true; }
        if (other.visible != visible) { visible = other.visible; changed = true; }
        if (other.showIcon != showIcon) { showIcon = other.showIcon; changed = true; }
        return changed;
    }
    /**
     * Minecraft also advances the effect's factor data on each tick here; this stub has none.
     */
    public boolean tick(LivingEntity entity, Runnable onHiddenRestored) {
        if (duration > 0 || m_267577_()) {
            int tick = m_267577_() ? entity.f_19797_ : duration;
            if (effect.m_6584_(tick, amplifier)) effect.m_6742_(entity, amplifier);
            if (!m_267577_()) {
                --duration;
                if (duration == 0 && hiddenEffect != null) {
                    setDetailsFrom(hiddenEffect);
                    hiddenEffect = hiddenEffect.hiddenEffect;
                    onHiddenRestored.run();
                }
            }
        }
        return duration > 0 || m_267577_();
    }
    /**
     * Minecraft also nests any hidden effect under HiddenEffect; this stub does not, so a save and
     * load loses the hidden effects.
     */
    public CompoundTag save(CompoundTag tag) {
        tag.m_128359_("forge:id", String.valueOf(ForgeRegistries.MOB_EFFECTS.getKey(effect)));
        tag.m_128405_("Amplifier", amplifier);
        tag.m_128405_("Duration", duration);
        tag.m_128379_("Ambient", ambient);
        tag.m_128379_("ShowParticles", visible);
        tag.m_128379_("ShowIcon", showIcon);
        return tag;
    }
    @Nullable public static MobEffectInstance load(CompoundTag tag) {
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("forge:id"));
        MobEffect effect = id == null ? null : ForgeRegistries.MOB_EFFECTS.getValue(id);
        return effect == null ? null : new MobEffectInstance(effect, tag.m_128451_("Duration"), tag.m_128451_("Amplifier"), tag.m_128471_("Ambient"), tag.m_128471_("ShowParticles"), tag.m_128471_("ShowIcon"));
    }
    /**
     * Minecraft omits the multiplier at amplifier 0 and notes hidden particles or icon; this
     * always prints it.
     */
    @Override public String toString() { return effect + " x " + (amplifier + 1) + ", Duration: " + duration; }
}
