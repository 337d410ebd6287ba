/*
 * Holds back further lance use after a use ends. ended() records whether the use key is still
 * held, and blocked() stays true until that key is seen released.
 */
package org.quavinia.tprt.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;

public final class LanceUseInput {
    private static boolean waitForRelease;

    private LanceUseInput() {}

    public static void ended() {
        waitForRelease = Minecraft.m_91087_().f_91066_.f_92095_.m_90857_();
    }

    public static boolean blocked() {
        Options options = Minecraft.m_91087_().f_91066_;
        // Any call that sees the key up clears the flag, so one release is enough to unblock.
        if (!options.f_92095_.m_90857_()) waitForRelease = false;
        return waitForRelease;
    }
}
