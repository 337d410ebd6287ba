/*
 * Shared keys and helpers for the tool's mod data: ResourceLocation keys for its values, longs
 * stored as decimal strings, and timers stored as absolute end ticks compared with the current
 * tick. putLong and getLong pair up so that zero means absent in both directions. The timer
 * helpers ignore end times further ahead than the allowed duration plus one second and turn the
 * rest into remaining ticks or rounded-up seconds.
 */
package org.quavinia.tprt.common.chtholly;

import net.minecraft.resources.ResourceLocation;

import org.quavinia.tprt.Tprt;

import slimeknights.tconstruct.library.tools.nbt.IModDataView;
import slimeknights.tconstruct.library.tools.nbt.ModDataNBT;

public final class ChthollyDataKeys {
    private ChthollyDataKeys() {
    }

    public static final ResourceLocation SN_HEARTFIRE = Tprt.getResource("sn_heartfire");

    public static final ResourceLocation SN_MODE = Tprt.getResource("sn_mode");

    public static final ResourceLocation SN_SWITCH_UNTIL = Tprt.getResource("sn_switch_until");

    public static final ResourceLocation SN_STEAL_STACKS = Tprt.getResource("sn_steal_stacks");

    public static final ResourceLocation SN_STEAL_UNTIL = Tprt.getResource("sn_steal_until");

    public static final ResourceLocation SN_STEAL_TARGET_ARMOR = Tprt.getResource("sn_steal_target_armor");

    public static final ResourceLocation SN_STEAL_QUALITY = Tprt.getResource("sn_steal_quality");

    public static final ResourceLocation SN_CONSUME_STEP = Tprt.getResource("sn_consume_step");

    public static final ResourceLocation SN_COMBO = Tprt.getResource("sn_combo");

    public static final ResourceLocation SN_COMBO_TARGET_ID = Tprt.getResource("sn_combo_target_id");

    public static final ResourceLocation SN_REST_UNTIL = Tprt.getResource("sn_rest_until");

    public static final ResourceLocation SN_TUNE_COUNT = Tprt.getResource("sn_tune_count");

    public static final ResourceLocation BV_VANISH_UNTIL = Tprt.getResource("vanish_grace_until");

    public static final ResourceLocation BV_CD_UNTIL = Tprt.getResource("vanish_cd_until");

    public static final ResourceLocation BV_VANISHING_HITS = Tprt.getResource("vanish_reforge_hits");

    public static final ResourceLocation LEGACY_BV_VANISHING_TICKS = Tprt.getResource("vanish_grace_ticks");

    public static final ResourceLocation LEGACY_BV_VANISHING_CD = Tprt.getResource("vanish_cooldown_ticks");

    public static final ResourceLocation LEGACY_BV_GUARDIAN_ACTIVE = Tprt.getResource("vanish_guardian_active");

    // Longs are stored as strings in the tool's mod data
    public static long getLong(IModDataView data, ResourceLocation key) {
        // Empty or non-numeric strings read as 0, the same value putLong stores by removing the
        // key.
        String raw = data.getString(key);
        if (raw.isEmpty()) {
            return 0L;
        } else {
            try {
                return Long.parseLong(raw);
            } catch (NumberFormatException e) {
                return 0L;
            }
        }
    }

    public static void putLong(ModDataNBT data, ResourceLocation key, long value) {
        // Zero and negative values are never written; the key is removed so a later getLong
        // returns 0.
        if (value <= 0L) {
            data.remove(key);
        } else {
            data.putString(key, Long.toString(value));
        }
    }

    // Treats timers set too far in the future as stale (allows one second of slack)
    public static boolean isTimerActive(long now, long until, int maxDurationTicks) {
        // Example with maxDurationTicks 100: now 1000 and until 1120 gives 120, within 100 + 20,
        // so it is active; until 1121 is stale; until equal to now is already inactive.
        return until > now && until - now <= maxDurationTicks + 20L;
    }

    public static int getRemainingTicks(long now, long until, int maxDurationTicks) {
        if (!isTimerActive(now, until, maxDurationTicks)) {
            return 0;
        } else {
            // The cast fits because an active timer's difference is at most maxDurationTicks + 20.
            return (int) (until - now);
        }
    }

    public static int getRemainingSeconds(long now, long until, int maxDurationTicks) {
        int ticks = getRemainingTicks(now, until, maxDurationTicks);
        // Ceiling division by 20: 21 ticks give 2 seconds, 20 give 1, and 1 gives 1.
        return ticks > 0 ? (ticks + 19) / 20 : 0;
    }
}
