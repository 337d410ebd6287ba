/*
 * Immutable record of nineteen merged HUD values from four weapon groups, and a static holder for
 * the last snapshot received. EMPTY is both the holder's starting value and the value clearClient
 * restores.
 */
package org.quavinia.tprt.common.chtholly;

import org.jetbrains.annotations.NotNull;

/**
 *合并后的 HUD 同步快照；客户端保存最近一次收到的数据。
 */
public record ChthollySyncData(
        int weLevel,
        int wePhase,
        int wePoolTenths,
        int weBerserkSec,
        int weCdSec,
        boolean hgActive,
        int hgShieldTenths,
        int hgPeakTenths,
        int hgFinaleSec,
        int hgCdSec,
        boolean elActive,
        int elActiveTargets,
        int elMaxStoredTenths,
        int elRemainSec,
        int ssHoverCount,
        int ssHoverSec,
        int ssWaymarkCount,
        int ssWaymarkSec,
        @NotNull String ssLinkedSword
) {
    /**
     * Every field is zero, false or empty except the phase, which defaults to 1.
     */
    public static final ChthollySyncData EMPTY = new ChthollySyncData(
            0, 1, 0, 0, 0,
            false, 0, 0, 0, 0,
            false, 0, 0, 0,
            0, 0, 0, 0, ""
    );

    /**
     * Volatile, so a snapshot set on one thread is seen by reads on another.
     */
    private static volatile ChthollySyncData clientSnapshot = EMPTY;

    @NotNull
    public static ChthollySyncData getClient() {
        return clientSnapshot;
    }

    public static void setClient(@NotNull ChthollySyncData data) {
        clientSnapshot = data;
    }

    public static void clearClient() {
        clientSnapshot = EMPTY;
    }

    /**
     * Overrides the generated accessor only to add the not-null annotation.
     */
    @NotNull
    public String ssLinkedSword() {
        return ssLinkedSword;
    }
}
