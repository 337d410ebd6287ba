// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;

public abstract class LivingEntity extends Entity {
    public int f_20916_;
    public int f_20917_;
    public float f_20883_;
    protected float f_20898_;
    public int deathTime;
    protected boolean dead;
    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final ItemStack[] handItems = {ItemStack.f_41583_, ItemStack.f_41583_};
    private final ItemStack[] armorItems = {ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_};
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private float health, absorptionAmount;
    protected ItemStack useItem = ItemStack.f_41583_;
    protected int useItemRemaining;
    private boolean usingItem;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    @Nullable private LivingEntity lastHurtByMob, lastHurtMob;
    @Nullable private InteractionHand swingingArm;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        // A type with no registered default attributes falls back here to the builder from
        // defaultAttributesStandIn; Minecraft has no such fallback.
        AttributeSupplier supplier = DefaultAttributes.m_22301_(type) ? DefaultAttributes.m_22297_(type) : defaultAttributesStandIn().m_22265_();
        this.attributes = new AttributeMap(supplier);
        this.health = m_21233_();
    }
    protected AttributeSupplier.Builder defaultAttributesStandIn() { return m_21183_(); }
    public static AttributeSupplier.Builder m_21183_() {
        return AttributeSupplier.m_22244_().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22278_).m_22266_(Attributes.f_22279_).m_22266_(Attributes.f_22284_).m_22266_(Attributes.f_22285_);
    }

    @Nullable public AttributeInstance m_21051_(Attribute attribute) { return attributes.m_22146_(attribute); }
    public double m_21133_(Attribute attribute) { return attributes.m_22181_(attribute); }

    public float m_21223_() { return health; }
    public float getHealth() { return m_21223_(); }
    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }
    public float getMaxHealth() { return m_21233_(); }
    public void m_21153_(float value) { health = Math.max(0.0F, Math.min(value, m_21233_())); }
    public void m_5634_(float amount) {
        LivingHealEvent event = new LivingHealEvent(this, amount);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        amount = event.getAmount();
        if (amount > 0 && m_21223_() > 0.0F) m_21153_(m_21223_() + amount);
    }
    public boolean m_21224_() { return m_21223_() <= 0.0F; }
    @Override public boolean m_6084_() { return !m_213877_() && m_21223_() > 0.0F; }
    public float m_6103_() { return absorptionAmount; }
    public float getAbsorptionAmount() { return m_6103_(); }
    public void m_7911_(float amount) { absorptionAmount = Math.max(0.0F, amount); }
    public int m_21230_() { return (int) Math.floor(m_21133_(Attributes.f_22284_)); }
    @Override public boolean isPickable() { return !m_213877_(); }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        if (m_6673_(source) || m_9236_().f_46443_ || m_21224_()) return false;
        if (source.m_269533_(DamageTypeTags.f_268745_) && m_21023_(MobEffects.FIRE_RESISTANCE)) return false;
        boolean fresh = true;
        if (f_19802_ > 10.0F) {
            if (amount <= f_20898_) return false;
            actuallyHurt(source, amount - f_20898_);
            f_20898_ = amount;
            fresh = false;
        } else {
            f_20898_ = amount;
            f_19802_ = 20;
            actuallyHurt(source, amount);
            f_20917_ = 10;
            f_20916_ = f_20917_;
        }
        Entity attacker = source.m_7639_();
        if (attacker instanceof LivingEntity living) lastHurtByMob = living;
        if (fresh) {
            f_19864_ = true;
            // Knockback here ignores the no-knockback damage tag, which Minecraft checks before
            // pushing the entity back.
            if (attacker != null) {
                double dx = attacker.m_20185_() - m_20185_(), dz = attacker.m_20189_() - m_20189_();
                while (dx * dx + dz * dz < 1.0E-4) { dx = (Math.random() - Math.random()) * 0.01; dz = (Math.random() - Math.random()) * 0.01; }
                m_147240_(0.4, dx, dz);
            }
        }
        // No totem of undying check runs here; in Minecraft a held totem can stop die from being
        // called.
        if (m_21224_()) die(source);
        return true;
    }
    protected void actuallyHurt(DamageSource source, float amount) {
        if (m_6673_(source)) return;
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) return;
        amount = hurt.getAmount();
        if (amount <= 0) return;
        // Armor lowers damage here without wearing down the armor items, as Minecraft's
        // getDamageAfterArmorAbsorb does.
        if (!source.m_269533_(DamageTypeTags.f_268490_)) amount = CombatRules.getDamageAfterAbsorb(amount, m_21230_(), (float) m_21133_(Attributes.f_22285_));
        amount = getDamageAfterMagicAbsorb(source, amount);
        float afterAbsorption = Math.max(amount - m_6103_(), 0.0F);
        m_7911_(m_6103_() - (amount - afterAbsorption));
        LivingDamageEvent damage = new LivingDamageEvent(this, source, afterAbsorption);
        float dealt = MinecraftForge.EVENT_BUS.post(damage) ? 0.0F : damage.getAmount();
        if (dealt != 0.0F) m_21153_(m_21223_() - dealt);
    }
    protected float getDamageAfterMagicAbsorb(DamageSource source, float amount) {
        if (source.m_269533_(DamageTypeTags.f_268437_)) return amount;
        MobEffectInstance resistance = m_21124_(MobEffects.f_19606_);
        if (resistance != null && !source.m_269533_(DamageTypeTags.f_268630_)) {
            int reduction = (resistance.m_19564_() + 1) * 5;
            amount = Math.max(amount * (25 - reduction) / 25.0F, 0.0F);
        }
        // Protection enchantments on armor are not applied here, unlike Minecraft, which reduces
        // damage by them after resistance.
        return amount;
    }
    public void die(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        if (m_213877_() || dead) return;
        dead = true;
        // Removes a non-player at once and drops no loot; Minecraft drops loot on the server and
        // removes the body after the death animation.
        if (!(this instanceof Player)) remove(RemovalReason.KILLED);
    }
    @Override public void kill() { m_6469_(m_269291_().genericKill(), Float.MAX_VALUE); }
    public void m_147240_(double strength, double x, double z) {
        LivingKnockBackEvent event = new LivingKnockBackEvent(this, (float) strength, x, z);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        strength = event.getStrength() * (1.0 - m_21133_(Attributes.f_22278_));
        if (strength > 0.0) {
            Vec3 motion = m_20184_();
            Vec3 push = new Vec3(event.getRatioX(), 0.0, event.getRatioZ()).m_82541_().m_82490_(strength);
            m_20334_(motion.f_82479_ / 2.0 - push.f_82479_, m_20096_() ? Math.min(0.4, motion.f_82480_ / 2.0 + strength) : motion.f_82480_, motion.f_82481_ / 2.0 - push.f_82481_);
        }
    }
    @Nullable public LivingEntity m_21188_() { return lastHurtByMob; }
    @Nullable public LivingEntity m_21214_() { return lastHurtMob; }
    public void setLastHurtMob(Entity target) { if (target instanceof LivingEntity living) lastHurtMob = living; }
    public MobType m_6336_() { return MobType.f_21640_; }
    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != m_9236_()) return false;
        Vec3 from = m_146892_(), to = other.m_146892_();
        if (to.m_82554_(from) > 128.0) return false;
        return m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).m_6662_() == HitResult.Type.MISS;
    }
    /**
     * Skips Minecraft's rule that players cannot be attacked on peaceful difficulty.
     */
    public boolean m_6779_(LivingEntity target) { return target.canBeSeenAsEnemy(); }
    public boolean canBeSeenAsEnemy() { return !isInvulnerable() && !m_5833_() && m_6084_(); }

    public boolean m_7292_(MobEffectInstance effect) { return m_147207_(effect, null); }
    public boolean m_147207_(MobEffectInstance effect, @Nullable Entity source) {
        if (!canBeAffected(effect)) return false;
        MobEffectInstance old = activeEffects.get(effect.m_19544_());
        MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Added(this, old, effect, source));
        if (old == null) {
            activeEffects.put(effect.m_19544_(), effect);
            effect.m_19544_().addAttributeModifiers(this, attributes, effect.m_19564_());
            return true;
        }
        if (old.m_19558_(effect)) {
            refreshEffectModifiers(old);
            return true;
        }
        return false;
    }
    public boolean canBeAffected(MobEffectInstance effect) {
        MobEffectEvent.Applicable event = new MobEffectEvent.Applicable(this, effect);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.getResult() != Event.Result.DEFAULT) return event.getResult() == Event.Result.ALLOW;
        MobEffect e = effect.m_19544_();
        return m_6336_() != MobType.f_21641_ || e != MobEffects.REGENERATION && e != MobEffects.f_19614_;
    }
    private void refreshEffectModifiers(MobEffectInstance effect) {
        effect.m_19544_().removeAttributeModifiers(this, attributes, effect.m_19564_());
        effect.m_19544_().addAttributeModifiers(this, attributes, effect.m_19564_());
    }
    @Nullable public MobEffectInstance m_21124_(MobEffect effect) { return activeEffects.get(effect); }
    public boolean m_21023_(MobEffect effect) { return activeEffects.containsKey(effect); }
    /**
     * Posts no MobEffectEvent.Remove, so listeners cannot cancel removal here as they can under
     * Forge.
     */
    public boolean m_21195_(MobEffect effect) {
        MobEffectInstance removed = activeEffects.remove(effect);
        if (removed == null) return false;
        effect.removeAttributeModifiers(this, attributes, removed.m_19564_());
        return true;
    }
    public Collection<MobEffectInstance> m_21220_() { return activeEffects.values(); }
    protected void tickEffects() {
        for (MobEffect effect : new ArrayList<>(activeEffects.keySet())) {
            MobEffectInstance instance = activeEffects.get(effect);
            if (instance == null) continue;
            if (!instance.tick(this, () -> refreshEffectModifiers(instance))
                    && !MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Expired(this, instance))
                    && activeEffects.remove(effect, instance)) {
                effect.removeAttributeModifiers(this, attributes, instance.m_19564_());
            }
        }
    }

    @Override
    public void m_8119_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        // Minecraft's tick also runs aiStep for movement and AI and checks equipment only on the
        // server; this stub does neither.
        super.m_8119_();
        updatingUsingItem();
        detectEquipmentUpdates();
    }
    /**
     * Posts no LivingEquipmentChangeEvent, unlike Forge, which fires one for each changed slot.
     */
    private void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack last = lastEquipment.getOrDefault(slot, ItemStack.f_41583_), now = m_6844_(slot);
            if (last.matchesStandIn(now)) continue;
            last.attributeModifiersStandIn(slot, (attribute, modifier) -> {
                AttributeInstance instance = m_21051_(attribute);
                if (instance != null) instance.m_22120_(modifier.m_22209_());
            });
            now.attributeModifiersStandIn(slot, (attribute, modifier) -> {
                AttributeInstance instance = m_21051_(attribute);
                if (instance != null) { instance.m_22120_(modifier.m_22209_()); instance.m_22118_(modifier); }
            });
            lastEquipment.put(slot, now.m_41777_());
        }
    }
    @Override
    public void m_6075_() {
        super.m_6075_();
        if (f_20916_ > 0) --f_20916_;
        if (f_19802_ > 0) --f_19802_;
        if (m_21224_() && !(this instanceof Player)) {
            if (++deathTime >= 20) remove(RemovalReason.KILLED);
        }
        tickEffects();
    }

    public ItemStack m_6844_(EquipmentSlot slot) {
        return slot.m_20743_() == EquipmentSlot.Type.HAND ? handItems[slot.m_20749_()] : armorItems[slot.m_20749_()];
    }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot.m_20743_() == EquipmentSlot.Type.HAND) handItems[slot.m_20749_()] = stack; else armorItems[slot.m_20749_()] = stack;
    }
    public Iterable<ItemStack> m_6168_() { return Arrays.asList(armorItems); }
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }
    public ItemStack getMainHandItem() { return m_21205_(); }
    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }
    public ItemStack getOffhandItem() { return m_21206_(); }
    public ItemStack m_21120_(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? m_21205_() : m_21206_(); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
    /**
     * Always RIGHT in this stub; in Minecraft the main arm is decided by subclasses, so mobs and
     * players can be left-handed.
     */
    public HumanoidArm m_5737_() { return HumanoidArm.RIGHT; }
    public void m_6674_(InteractionHand hand) { swingingArm = hand; }

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || m_6117_()) return;
        LivingEntityUseItemEvent.Start start = new LivingEntityUseItemEvent.Start(this, stack, stack.m_41779_());
        if (MinecraftForge.EVENT_BUS.post(start) || start.getDuration() <= 0) return;
        useItem = stack;
        useItemRemaining = start.getDuration();
        usedHand = hand;
        usingItem = true;
    }
    private void updatingUsingItem() {
        if (!m_6117_()) return;
        ItemStack held = m_21120_(usedHand);
        if (held.m_41619_() || held.m_41720_() != useItem.m_41720_()) { m_5810_(); return; }
        useItem = held;
        if (useItemRemaining > 0) useItem.onUseTick(m_9236_(), this, useItemRemaining);
        // Posts no LivingEntityUseItemEvent.Tick and ignores useOnRelease, which in Minecraft
        // stops completion here for items used on release.
        if (--useItemRemaining == 0 && !m_9236_().f_46443_) completeUsingItem();
    }
    protected void completeUsingItem() {
        if (!m_6117_()) return;
        InteractionHand hand = usedHand;
        ItemStack copy = useItem.m_41777_();
        ItemStack result = useItem.finishUsingItem(m_9236_(), this);
        LivingEntityUseItemEvent.Finish finish = new LivingEntityUseItemEvent.Finish(this, copy, useItemRemaining, result);
        MinecraftForge.EVENT_BUS.post(finish);
        result = finish.getResultStack();
        if (result != useItem) setItemInHand(hand, result);
        m_5810_();
    }
    /**
     * Posts no LivingEntityUseItemEvent.Stop, so release cannot be canceled by listeners here as
     * it can under Forge.
     */
    public void releaseUsingItem() {
        if (m_6117_() && !useItem.m_41619_()) {
            useItem.releaseUsing(m_9236_(), this, useItemRemaining);
        }
        m_5810_();
    }
    public void m_5810_() {
        if (!useItem.m_41619_()) useItem.onStopUsing(this, useItemRemaining);
        useItem = ItemStack.f_41583_;
        useItemRemaining = 0;
        usingItem = false;
    }
    public boolean m_6117_() { return usingItem; }
    public InteractionHand m_7655_() { return usedHand; }
    public ItemStack m_21211_() { return useItem; }
    public int m_21212_() { return useItemRemaining; }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128350_("Health", health);
        tag.m_128405_("HurtTime", f_20916_);
        tag.m_128350_("AbsorptionAmount", absorptionAmount);
        ListTag effects = new ListTag();
        for (MobEffectInstance effect : activeEffects.values()) effects.add(effect.save(new CompoundTag()));
        if (!effects.isEmpty()) tag.m_128365_("ActiveEffects", effects);
    }
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        m_7911_(tag.m_128457_("AbsorptionAmount"));
        ListTag effects = tag.m_128437_("ActiveEffects", 10);
        for (int i = 0; i < effects.size(); i++) {
            MobEffectInstance effect = MobEffectInstance.load(effects.m_128728_(i));
            // Re-adds each effect's attribute modifiers here; Minecraft restores effects without
            // touching attributes and gets their modifiers back from the saved Attributes list.
            if (effect != null) { activeEffects.put(effect.m_19544_(), effect); effect.m_19544_().addAttributeModifiers(this, attributes, effect.m_19564_()); }
        }
        if (tag.m_128441_("Health")) m_21153_(tag.m_128457_("Health"));
        f_20916_ = tag.m_128451_("HurtTime");
    }
}
