/*
 * Checks the forging step that SmithingTransformRecipeMixin adds to smithing, without applying the
 * mixin. handler() rewrites the compiled mixin so that tprt$advanceForging becomes a static method
 * whose first argument takes the place of `this`, and run() calls it the way the injected callback
 * would. forge() resolves the recipe for a container whose middle slot holds the base, and the
 * tests read the ForgingProgress.KEY counter on the result. The rewritten handler is built once
 * and cached, so every test shares it.
 */
package org.quavinia.tprt.common;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Set;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SmithingTransformRecipe;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.*;
import org.quavinia.tprt.TprtTest;
import org.quavinia.tprt.mixin.SmithingTransformRecipeMixin;
import org.quavinia.tprt.registries.item.ItemsRegistry;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

class ForgingTest extends TprtTest {
    /**
     * Serves both as the registered recipe id tprt:<PATH> and as the JSON resource path, so the
     * same definition can be loaded again under another id.
     */
    private static final String PATH = "materials/tprt/forged_steel/forging";

    @Test
    void smithingSteelOnForgingRecipeStepsUpAndEighthStepGivesForgedSteel() throws Exception {
        // Progress 3 plus one step gives 4 on the result.
        ItemStack step = forge(steel(3));
        assertEquals(1, step.m_41613_());
        assertEquals(4, step.m_41783_().m_128451_(ForgingProgress.KEY));
        // Progress 7 is the last step: the eighth step yields forged steel, and m_41783_ then
        // returns null.
        ItemStack done = forge(steel(7));
        assertTrue(done.m_150930_(ItemsRegistry.FORGED_STEEL.get()));
        assertNull(done.m_41783_());
    }

    @Test
    void stepIsClampedCompletionKeepsOtherDataAndOtherRecipesOrBasesAreLeftAlone() throws Exception {
        assertEquals(1, forge(new ItemStack(ItemsRegistry.FORGED_STEEL.get())).m_41783_().m_128451_(ForgingProgress.KEY));
        // A negative counter is clamped to 0 before stepping: -3 becomes 0, then 1.
        assertEquals(1, forge(steel(-3)).m_41783_().m_128451_(ForgingProgress.KEY));
        // 12 is clamped to the last step 7, so this forge completes; only KEY is dropped and the
        // unrelated "keep" entry survives.
        ItemStack over = steel(12);
        over.m_41783_().m_128405_("keep", 5);
        assertEquals(Set.of("keep"), forge(over).m_41783_().m_128431_());
        // Same JSON parsed under the id tprt:other; since progress 3 stays 3, the handler must
        // check the recipe id and not only its contents.
        SmithingTransformRecipe other = RecipeSerializer.f_266093_.m_6729_(new ResourceLocation("tprt", "other"), JsonParser.parseReader(new InputStreamReader(
                getClass().getResourceAsStream("/data/tprt/recipes/" + PATH + ".json"))).getAsJsonObject());
        assertEquals(3, run(other, slots(steel(3))).m_41783_().m_128451_(ForgingProgress.KEY));
        // The real forging recipe also leaves progress 3 on this arrow base alone, so the base
        // item is checked too.
        ItemStack arrow = new ItemStack(Items.f_42737_);
        arrow.m_41784_().m_128405_(ForgingProgress.KEY, 3);
        SmithingTransformRecipe forging = (SmithingTransformRecipe) server.getRecipeManager().m_44043_(new ResourceLocation("tprt", PATH)).orElseThrow();
        assertEquals(3, run(forging, slots(arrow)).m_41783_().m_128451_(ForgingProgress.KEY));
    }

    private static ItemStack steel(int progress) {
        ItemStack s = new ItemStack(ItemsRegistry.FORGED_STEEL.get(), 3);
        s.m_41784_().m_128405_(ForgingProgress.KEY, progress);
        return s;
    }

    /**
     * The base always goes in the middle of three slots, with both neighbours empty.
     */
    private static SimpleContainer slots(ItemStack base) {
        return new SimpleContainer(ItemStack.f_41583_, base, ItemStack.f_41583_);
    }

    private static ItemStack forge(ItemStack base) throws Exception {
        SimpleContainer c = slots(base);
        return run(server.getRecipeManager().m_44015_(RecipeType.f_44113_, c, level).orElseThrow(), c);
    }

    /** Runs the mixin's handler at assemble's RETURN, with the recipe as `this`, as the applied mixin would. */
    private static ItemStack run(SmithingTransformRecipe recipe, Container c) throws Exception {
        CallbackInfoReturnable<ItemStack> cir = new CallbackInfoReturnable<>("assemble", true, recipe.m_5874_(c, server.registryAccess()));
        // Static call: the recipe fills the slot that `this` occupied in the mixin body.
        handler().invoke(null, recipe, c, server.registryAccess(), cir);
        return cir.getReturnValue();
    }

    private static Method handler;

    private static Method handler() throws Exception {
        if (handler != null) return handler;
        String name = SmithingTransformRecipeMixin.class.getName(), target = Type.getInternalName(SmithingTransformRecipe.class);
        ClassWriter w = new ClassWriter(ClassWriter.COMPUTE_FRAMES);
        new ClassReader(SmithingTransformRecipeMixin.class.getResourceAsStream("SmithingTransformRecipeMixin.class")).accept(new ClassVisitor(Opcodes.ASM9, w) {
            @Override
            public MethodVisitor visitMethod(int acc, String n, String d, String sig, String[] ex) {
                boolean h = n.equals("tprt$advanceForging");
                // Adding ACC_STATIC and prepending the target type keeps the local slot layout, so
                // slot 0 now holds the SmithingTransformRecipe argument. The generic signature is
                // dropped because it would no longer match the new descriptor.
                return super.visitMethod(h ? acc | Opcodes.ACC_STATIC : acc, n, h ? "(L" + target + ";" + d.substring(1) : d, h ? null : sig, ex);
            }
        }, ClassReader.SKIP_FRAMES);
        byte[] b = w.toByteArray();
        // A child loader defines the rewritten bytes under the mixin's own name. loadClass first
        // checks classes this loader has already defined, so it returns that copy rather than the
        // parent's.
        Class<?> applied = new ClassLoader(ForgingTest.class.getClassLoader()) {
            { defineClass(name, b, 0, b.length); }
        }.loadClass(name);
        handler = applied.getDeclaredMethod("tprt$advanceForging", SmithingTransformRecipe.class, Container.class, RegistryAccess.class, CallbackInfoReturnable.class);
        handler.setAccessible(true);
        return handler;
    }
}
