// Stands in for the mod loader's part (what Fabric Loader / NeoForge's launcher do): boots the real Mixin, adds the
// mod's mixin config, moves Mixin to the DEFAULT phase and passes every class loaded afterwards through the mixin
// transformer (after ExpectPlatformWiring). Run as -javaagent; a mixin that fails to apply is printed, not swallowed.
package stubs.loader;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.List;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.util.IConsumer;

public final class LoaderAgent implements ClassFileTransformer {
    static IConsumer<Phase> phaseConsumer;      // handed over by LoaderService.wire
    static IMixinTransformerFactory factory;    // handed over by LoaderService.offer
    private static final List<String> SKIPPED = List.of("org/spongepowered/", "org/objectweb/asm/", "stubs/loader/",
            "java/", "javax/", "jdk/", "sun/", "com/sun/");
    private final IMixinTransformer mixin;

    private LoaderAgent(IMixinTransformer mixin) { this.mixin = mixin; }

    public static void premain(String args, Instrumentation inst) {
        MixinBootstrap.init();
        Mixins.addConfiguration("windowedguis.mixins.json");
        phaseConsumer.accept(Phase.DEFAULT);
        inst.addTransformer(new LoaderAgent(factory.createTransformer()));
    }

    @Override
    public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain pd, byte[] bytes) {
        if (loader == null || name == null || SKIPPED.stream().anyMatch(name::startsWith)) return null;
        byte[] out = bytes;
        try {
            out = ExpectPlatformWiring.apply(out, loader);
            out = mixin.transformClassBytes(name.replace('/', '.'), name.replace('/', '.'), out);
        } catch (Throwable t) {     // the JVM would swallow it
            System.err.println("[loader] transforming " + name + " failed:");
            t.printStackTrace();
        }
        return out == bytes ? null : out;
    }
}
