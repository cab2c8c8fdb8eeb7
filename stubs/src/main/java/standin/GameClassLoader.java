// Stand-in for the game's transforming class loader and the Mixin runtime: loads the game child-first and applies the mods' mixins.
package standin;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.file.Path;
import java.util.*;
import java.util.stream.Stream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Label;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.SimpleRemapper;
import org.objectweb.asm.tree.*;

import static org.objectweb.asm.Opcodes.*;

/**
 * Defines the classes in the class path's folders (game and mods); the JDK and library jars come
 * from the parent. A mixin's target gets the mixin's methods copied in as it loads, and its
 * {@code @Inject} at HEAD or RETURN and {@code @Redirect} of a static INVOKE woven in.
 */
final class GameClassLoader extends ClassLoader {
    private static final String CI = "org/spongepowered/asm/mixin/injection/callback/CallbackInfo";
    private final Map<String, List<ClassNode>> mixins = new HashMap<>();

    /** Reads the mixin configs that the mods.toml files list ([[mixins]] config). */
    GameClassLoader(ClassLoader parent) throws IOException {
        super("game", parent);
        for (URL toml : Collections.list(parent.getResources("META-INF/neoforge.mods.toml")))
            for (Config entry : new TomlParser().parse(toml).<List<Config>>getOrElse("mixins", List.of())) {
                JsonObject config = JsonParser.parseString(new String(bytes(parent.getResourceAsStream(entry.get("config"))))).getAsJsonObject();
                // Only the mixins and client arrays are read, on either side; Mixin applies client
                // entries on the client only and also reads a server array, which this stub skips.
                for (String side : new String[]{"mixins", "client"})
                    for (JsonElement name : config.has(side) ? config.getAsJsonArray(side) : List.<JsonElement>of()) {
                        ClassNode mixin = node(bytes(parent.getResourceAsStream(config.get("package").getAsString().replace('.', '/') + "/" + name.getAsString() + ".class")));
                        // Only the string targets of @Mixin are read, so a mixin that names its
                        // targets by class literal in value gets no target here, unlike Mixin,
                        // which applies it.
                        for (Object target : (List<?>) values(mixin.invisibleAnnotations, mixin.visibleAnnotations, "Mixin").getOrDefault("targets", List.of()))
                            mixins.computeIfAbsent((String) target, t -> new ArrayList<>()).add(mixin);
                    }
            }
    }

    /** Runs ClientHost.start(gameDir).runUntilStopped() with the game in a new game loader. */
    static void runClient(Path gameDir) throws Throwable {
        ClassLoader previous = Thread.currentThread().getContextClassLoader(), loader = new GameClassLoader(GameClassLoader.class.getClassLoader());
        Thread.currentThread().setContextClassLoader(loader);
        try {
            Class<?> client = Class.forName("standin.ClientHost", true, loader);
            client.getMethod("runUntilStopped").invoke(client.getMethod("start", Path.class).invoke(null, gameDir));
        } catch (InvocationTargetException e) {
            throw e.getCause();
        } finally {
            Thread.currentThread().setContextClassLoader(previous);
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            URL file = findLoadedClass(name) == null ? getParent().getResource(name.replace('.', '/') + ".class") : null;
            if (file == null || !file.getProtocol().equals("file")) return super.loadClass(name, resolve);
            try {
                byte[] bytes = bytes(file.openStream());
                if (mixins.containsKey(name)) bytes = apply(node(bytes), mixins.get(name));
                return defineClass(name, bytes, 0, bytes.length);
            } catch (IOException e) {
                throw new ClassNotFoundException(name, e);
            }
        }
    }

    static byte[] apply(ClassNode target, List<ClassNode> mixins) {
        for (ClassNode original : mixins) {
            ClassNode mixin = new ClassNode();
            original.accept(new ClassRemapper(mixin, new SimpleRemapper(original.name, target.name)));
            // Only methods are merged into the target; the mixin's fields are not copied, unlike
            // Mixin, which adds them.
            for (MethodNode handler : mixin.methods) {
                if (handler.name.equals("<init>")) continue;
                List<MethodNode> methods = List.copyOf(target.methods);
                target.methods.add(handler);
                Map<String, Object> spec = values(handler.invisibleAnnotations, handler.visibleAnnotations, "injection/Inject", "injection/Redirect");
                if (spec.isEmpty()) continue;
                Map<String, Object> at = values(List.of((AnnotationNode) (spec.get("at") instanceof List<?> list ? list.getFirst() : spec.get("at"))), null, "injection/At");
                for (MethodNode method : methods)
                    if (((List<?>) spec.get("method")).stream().anyMatch(m -> m.equals(method.name) || m.equals(method.name + method.desc)))
                        weave(target.name, method, handler, (String) at.get("value"), (String) at.get("target"), spec.get("cancellable") == Boolean.TRUE);
            }
        }
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_FRAMES);
        target.accept(writer);
        return writer.toByteArray();
    }

    /**
     * HEAD: ci = new CallbackInfo(name, cancellable); handler(ci); if (ci.isCancelled()) return;
     * at each object return: cir = new CallbackInfoReturnable(name, cancellable, value); handler(cir);
     * return cir.getReturnValue(); at the INVOKE: its arguments to new locals, then to the handler.
     */
    private static void weave(String owner, MethodNode method, MethodNode handler, String at, String call, boolean cancellable) {
        int local = method.maxLocals++;
        boolean head = at.equals("HEAD");
        String type = head ? CI : CI + "Returnable";
        for (AbstractInsnNode insn : method.instructions.toArray()) {
            MethodNode code = new MethodNode();
            // RETURN matches ARETURN alone, and HEAD always builds a plain CallbackInfo whose
            // cancel returns void; Mixin injects before every return opcode and gives a non-void
            // target a CallbackInfoReturnable.
            if (head && insn == method.instructions.getFirst() || at.equals("RETURN") && insn.getOpcode() == ARETURN) {
                if (!head) code.visitVarInsn(ASTORE, local);
                code.visitTypeInsn(NEW, type);
                code.visitInsn(DUP);
                code.visitLdcInsn(method.name);
                code.visitInsn(cancellable ? ICONST_1 : ICONST_0);
                if (!head) code.visitVarInsn(ALOAD, local);
                code.visitMethodInsn(INVOKESPECIAL, type, "<init>", head ? "(Ljava/lang/String;Z)V" : "(Ljava/lang/String;ZLjava/lang/Object;)V", false);
                code.visitVarInsn(ASTORE, local);
                // The handler gets only the callback info; Mixin also passes the target method's
                // arguments ahead of it when the handler declares them.
                call(code, owner, handler, local, 1);
                code.visitVarInsn(ALOAD, local);
                if (head) {
                    Label go = new Label();
                    code.visitMethodInsn(INVOKEVIRTUAL, CI, "isCancelled", "()Z", false);
                    code.visitJumpInsn(IFEQ, go);
                    code.visitInsn(RETURN);
                    code.visitLabel(go);
                } else {
                    code.visitMethodInsn(INVOKEVIRTUAL, type, "getReturnValue", "()Ljava/lang/Object;", false);
                    code.visitTypeInsn(CHECKCAST, Type.getReturnType(method.desc).getInternalName());
                }
                method.instructions.insertBefore(insn, code.instructions);
            } else if (at.equals("INVOKE") && insn instanceof MethodInsnNode m && m.getOpcode() == INVOKESTATIC && call.equals("L" + m.owner + ";" + m.name + m.desc)) {
                Type[] args = Type.getArgumentTypes(m.desc);
                int slot = method.maxLocals = local + (Type.getArgumentsAndReturnSizes(m.desc) >> 2) - 1;
                for (int i = args.length - 1; i >= 0; i--) code.visitVarInsn(args[i].getOpcode(ISTORE), slot -= args[i].getSize());
                call(code, owner, handler, local, args.length);
                method.instructions.insertBefore(insn, code.instructions);
                method.instructions.remove(insn);
            }
        }
    }

    /** this.handler(count values from the locals at local on). */
    private static void call(MethodNode code, String owner, MethodNode handler, int local, int count) {
        code.visitVarInsn(ALOAD, 0);
        Type[] params = Type.getArgumentTypes(handler.desc);
        for (int i = 0; i < count; local += params[i++].getSize()) code.visitVarInsn(params[i].getOpcode(ILOAD), local);
        code.visitMethodInsn(INVOKESPECIAL, owner, handler.name, handler.desc, false);
    }

    /** The values of the first of the named Mixin annotations. */
    private static Map<String, Object> values(List<AnnotationNode> invisible, List<AnnotationNode> visible, String... names) {
        Map<String, Object> values = new HashMap<>();
        for (AnnotationNode a : Stream.of(invisible, visible).filter(Objects::nonNull).flatMap(List::stream).toList())
            if (values.isEmpty() && Arrays.stream(names).anyMatch(name -> a.desc.equals("Lorg/spongepowered/asm/mixin/" + name + ";")))
                for (int i = 0; a.values != null && i < a.values.size(); i += 2) values.put((String) a.values.get(i), a.values.get(i + 1));
        return values;
    }

    private static ClassNode node(byte[] bytes) {
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, 0);
        return node;
    }

    private static byte[] bytes(InputStream in) throws IOException {
        try (in) {
            return in.readAllBytes();
        }
    }
}
