/*
 * Links the echo caster entity type from the spell-book compat registry to its renderer when the
 * client registers entity renderers.
 */
package org.quavinia.tprt.client;

import net.minecraftforge.client.event.EntityRenderersEvent;

import org.quavinia.tprt.compat.IronsSpellBooks.IssCompat;
import org.quavinia.tprt.compat.IronsSpellBooks.entity.EchoCasterRenderer;

public final class IssClientCompat {
    private IssClientCompat() {}

    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(IssCompat.ECHO_CASTER.get(), EchoCasterRenderer::new);
    }
}
