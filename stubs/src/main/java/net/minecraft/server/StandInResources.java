// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.server;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public final class StandInResources {
    private static Map<String, List<String>> all;
    public static Map<String, List<String>> files(String prefix) {
        Map<String, List<String>> found = new TreeMap<>();
        scan().forEach((path, contents) -> { if (path.startsWith(prefix)) found.put(path, contents); });
        return found;
    }
    private static synchronized Map<String, List<String>> scan() {
        if (all != null) return all;
        Set<File> roots = new LinkedHashSet<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) if (!entry.isEmpty()) roots.add(new File(entry).getAbsoluteFile());
        try {
            for (String dir : new String[]{"assets", "data"})
                for (URL url : Collections.list(Thread.currentThread().getContextClassLoader().getResources(dir))) {
                    if (url.getProtocol().equals("file")) roots.add(new File(url.toURI()).getParentFile());
                    else if (url.getProtocol().equals("jar")) roots.add(new File(((JarURLConnection) url.openConnection()).getJarFileURL().toURI()));
                }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        Map<String, List<String>> out = new LinkedHashMap<>();
        Set<File> seen = new LinkedHashSet<>();
        for (File root : roots) read(root, out, seen);
        return all = out;
    }
    private static void read(File root, Map<String, List<String>> out, Set<File> seen) {
        if (!seen.add(root) || !root.exists()) return;
        try {
            if (root.isDirectory()) {
                for (String dir : new String[]{"assets", "data"}) {
                    Path base = root.toPath(), top = base.resolve(dir);
                    if (!Files.isDirectory(top)) continue;
                    try (Stream<Path> walk = Files.walk(top)) {
                        for (Path p : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator)
                            out.computeIfAbsent(base.relativize(p).toString().replace(File.separatorChar, '/'), k -> new ArrayList<>()).add(new String(Files.readAllBytes(p), StandardCharsets.UTF_8));
                    }
                }
                return;
            }
            try (JarFile jar = new JarFile(root)) {
                for (JarEntry e : Collections.list(jar.entries())) {
                    if (e.isDirectory() || !(e.getName().startsWith("assets/") || e.getName().startsWith("data/"))) continue;
                    out.computeIfAbsent(e.getName(), k -> new ArrayList<>()).add(new String(jar.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
                }
                String classPath = jar.getManifest() == null ? null : jar.getManifest().getMainAttributes().getValue(Attributes.Name.CLASS_PATH);
                if (classPath != null) for (String ref : classPath.trim().split("\\s+")) {
                    try { read(new File(root.getParentFile().toURI().resolve(ref)), out, seen); } catch (IllegalArgumentException ignored) { }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
