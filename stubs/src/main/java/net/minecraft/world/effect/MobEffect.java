// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class MobEffect {
    private final Map<Attribute, AttributeModifier> attributeModifiers = new LinkedHashMap<>();
    private final MobEffectCategory category;
    private final int color;
    protected MobEffect(MobEffectCategory category, int color) { this.category = category; this.color = color; }
    /**
     * Only regeneration and poison do anything here; Minecraft's version also acts for wither,
     * hunger, saturation and the instant health and harm effects.
     */
    public void m_6742_(LivingEntity entity, int amplifier) {
        if (this == MobEffects.REGENERATION) {
            if (entity.m_21223_() < entity.m_21233_()) entity.m_5634_(1.0F);
        } else if (this == MobEffects.f_19614_) {
            if (entity.m_21223_() > 1.0F) entity.m_6469_(entity.m_269291_().magic(), 1.0F);
        }
    }
    public boolean m_6584_(int duration, int amplifier) {
        int interval = this == MobEffects.REGENERATION ? 50 >> amplifier : this == MobEffects.f_19614_ ? 25 >> amplifier : -1;
        if (interval < 0) return false;
        return interval <= 0 || duration % interval == 0;
    }
    public boolean m_8093_() { return false; }
    public MobEffectCategory m_19483_() { return category; }
    public MobEffect addAttributeModifier(Attribute attribute, String uuid, double amount, AttributeModifier.Operation operation) {
        attributeModifiers.put(attribute, new AttributeModifier(UUID.fromString(uuid), "mob_effect", amount, operation));
        return this;
    }
    public void addAttributeModifiers(LivingEntity entity, AttributeMap map, int amplifier) {
        attributeModifiers.forEach((attribute, modifier) -> {
            AttributeInstance instance = map.m_22146_(attribute);
            if (instance != null) {
                instance.m_22120_(modifier.m_22209_());
                // Minecraft names this modifier after the effect's description id plus the
                // amplifier; here the stored name, always mob_effect, is used instead.
                instance.m_22125_(new AttributeModifier(modifier.m_22209_(), modifier.m_22214_() + " " + amplifier, modifier.m_22218_() * (amplifier + 1), modifier.m_22217_()));
            }
        });
    }
    public void removeAttributeModifiers(LivingEntity entity, AttributeMap map, int amplifier) {
        attributeModifiers.forEach((attribute, modifier) -> {
            AttributeInstance instance = map.m_22146_(attribute);
            if (instance != null) instance.m_22120_(modifier.m_22209_());
        });
    }
}
