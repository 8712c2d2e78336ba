// Stands in for Architectury's build-time @ExpectPlatform wiring: the body of each static method annotated
// @ExpectPlatform becomes a static call to <package>.<target>.<SimpleName>Impl, same name and descriptor, where
// <target> is what the mod's own architectury_inject_*.PlatformMethods.getCurrentTarget() returns.
package stubs.loader;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.jar.*;
import org.objectweb.asm.*;
import org.objectweb.asm.tree.*;

final class ExpectPlatformWiring {
    private static final String EXPECT = "Ldev/architectury/injectables/annotations/ExpectPlatform;";
    private static final String PREFIX = "architectury_inject_";
    private static volatile String target;

    /**
     * Rewrites bytes as each class is loaded, not at build time as Architectury does. The <target>
     * segment is looked up once per JVM through the mod's PlatformMethods class and cached in the
     * static field, so each rewritten method in a run calls into the same platform package.
     */
    static byte[] apply(byte[] bytes, ClassLoader loader) throws Exception {
        if (!new String(bytes, StandardCharsets.ISO_8859_1).contains(EXPECT)) return bytes;   // cheap pre-check
        ClassNode cls = new ClassNode();
        new ClassReader(bytes).accept(cls, 0);
        boolean changed = false;
        for (MethodNode m : cls.methods) {
            if ((m.access & Opcodes.ACC_STATIC) == 0 || !annotated(m.visibleAnnotations) && !annotated(m.invisibleAnnotations)) continue;
            int slash = cls.name.lastIndexOf('/');
            String impl = cls.name.substring(0, slash + 1) + target(loader) + "/" + cls.name.substring(slash + 1) + "Impl";
            m.instructions.clear();   // the new body is straight-line: no frames, try/catch or locals to keep
            m.tryCatchBlocks.clear();
            m.localVariables = null;
            int slot = 0;
            for (Type arg : Type.getArgumentTypes(m.desc)) {
                m.instructions.add(new VarInsnNode(arg.getOpcode(Opcodes.ILOAD), slot));
                slot += arg.getSize();
            }
            m.instructions.add(new MethodInsnNode(Opcodes.INVOKESTATIC, impl, m.name, m.desc, false));
            m.instructions.add(new InsnNode(Type.getReturnType(m.desc).getOpcode(Opcodes.IRETURN)));
            changed = true;
        }
        if (!changed) return bytes;
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        cls.accept(writer);
        return writer.toByteArray();
    }

    private static boolean annotated(List<AnnotationNode> annotations) {
        return annotations != null && annotations.stream().anyMatch(a -> a.desc.equals(EXPECT));
    }

    private static String target(ClassLoader loader) throws Exception {
        if (target == null) {
            List<File> classPath = Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator)).map(File::new).toList();
            String platformMethods = find(classPath, new HashSet<>());
            if (platformMethods == null) throw new IllegalStateException("no " + PREFIX + "*/PlatformMethods.class on the class path");
            target = (String) Class.forName(platformMethods, true, loader).getMethod("getCurrentTarget").invoke(null);
        }
        return target;
    }

    /** Class path directories and jars, following the jars' manifest Class-Path (surefire runs from such a jar). */
    private static String find(List<File> files, Set<File> seen) throws Exception {
        for (File file : files) {
            if (!seen.add(file)) continue;
            if (file.isDirectory()) {
                for (String dir : Objects.requireNonNull(file.list()))
                    if (dir.startsWith(PREFIX) && new File(file, dir + "/PlatformMethods.class").isFile()) return dir + ".PlatformMethods";
            } else if (file.isFile()) try (JarFile jar = new JarFile(file)) {
                Optional<String> entry = jar.stream().map(JarEntry::getName).filter(n -> n.matches(PREFIX + "[^/]*/PlatformMethods\\.class")).findFirst();
                if (entry.isPresent()) return entry.get().replace(".class", "").replace('/', '.');
                Manifest manifest = jar.getManifest();
                String nested = manifest == null ? null : manifest.getMainAttributes().getValue(Attributes.Name.CLASS_PATH);
                List<File> nestedFiles = new ArrayList<>();
                if (nested != null) for (String url : nested.trim().split("\\s+")) nestedFiles.add(new File(new URL(file.toURI().toURL(), url).toURI()));
                String found = find(nestedFiles, seen);
                if (found != null) return found;
            }
        }
        return null;
    }
}
