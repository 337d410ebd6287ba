/*
 * Declares a modifier with no hooks or members of its own.
 */
package org.quavinia.tprt.common.modifier;

import slimeknights.tconstruct.library.modifiers.impl.NoLevelsModifier;

public class WallBreakerModifier extends NoLevelsModifier {
}
