// Stand-in for FML's mod loading (host stand-in): finds the @Mod classes in each mod folder on the
// classpath (one holding META-INF/neoforge.mods.toml), constructs those meant for this side with
// their constructor arguments chosen by type, then posts the registration events on each mod bus.
package net.neoforged.fml;

import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class ModLoader {
    private ModLoader() {
    }

    public static void loadMods(Path gameDir, Dist dist) throws Exception {
        Map<String, ModContainer> containers = new LinkedHashMap<>();
        for (Class<?> modClass : findModClasses()) {
            Mod mod = modClass.getAnnotation(Mod.class);
            if (!Arrays.asList(mod.dist()).contains(dist)) {
                continue;
            }
            ModContainer container = containers.computeIfAbsent(mod.value(), modId -> new ModContainer(modId, gameDir));
            Constructor<?> constructor = modClass.getConstructors()[0];
            // Any parameter type other than Dist and ModContainer is given the mod's event bus
            // here, whereas FML accepts only the constructor argument types it knows.
            Object[] arguments = Arrays.stream(constructor.getParameterTypes())
                    .map(type -> type == Dist.class ? dist : type == ModContainer.class ? container : container.getEventBus())
                    .toArray();
            constructor.newInstance(arguments);
        }
        // Only these two registration events are posted on each mod bus, while NeoForge fires many
        // more mod-bus events, such as the setup events, during loading.
        for (ModContainer container : containers.values()) {
            container.getEventBus().post(new RegisterPayloadHandlersEvent());
            if (dist == Dist.CLIENT) {
                container.getEventBus().post(new RegisterKeyMappingsEvent());
            }
        }
    }

    private static List<Class<?>> findModClasses() throws Exception {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        List<Class<?>> modClasses = new ArrayList<>();
        for (URL modsToml : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
            Path root = Path.of(modsToml.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files.filter(path -> path.toString().endsWith(".class"))::iterator) {
                    String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".").replaceAll("\\.class$", "");
                    Class<?> candidate = Class.forName(name, false, loader);
                    if (candidate.isAnnotationPresent(Mod.class)) {
                        modClasses.add(candidate);
                    }
                }
            }
        }
        modClasses.sort(Comparator.comparing(Class::getName));
        return modClasses;
    }
}
