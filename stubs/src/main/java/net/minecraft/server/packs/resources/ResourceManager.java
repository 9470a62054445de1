// Stand-in for Minecraft's ResourceManager (host API): only what spiral_abyss calls.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

public class ResourceManager {
    private final String root;
    private final Map<ResourceLocation, Resource> resources = new TreeMap<>();

    public ResourceManager(String root) {
        this.root = root;
        try {
            Enumeration<URL> roots = ResourceManager.class.getClassLoader().getResources(root);
            for (URL url : Collections.list(roots)) scan(url);
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot list " + root + " resources", e);
        }
    }

    private void scan(URL url) throws IOException, URISyntaxException {
        // Only jar and file URLs are scanned; roots from any other URL kind add nothing.
        if (url.getProtocol().equals("jar")) {
            JarURLConnection connection = (JarURLConnection) url.openConnection();
            connection.getJarFile().stream().filter(e -> !e.isDirectory() && e.getName().startsWith(root + "/"))
                    .forEach(e -> add(e.getName().substring(root.length() + 1)));
        } else if (url.getProtocol().equals("file")) {
            Path base = Path.of(url.toURI());
            try (Stream<Path> files = Files.walk(base)) {
                files.filter(Files::isRegularFile).forEach(p -> add(base.relativize(p).toString().replace('\\', '/')));
            }
        }
    }

    private void add(String relative) {
        int slash = relative.indexOf('/');
        if (slash <= 0) return;
        ResourceLocation id = ResourceLocation.m_135820_(relative.substring(0, slash) + ":" + relative.substring(slash + 1));
        if (id != null) m_213713_(id).ifPresent(resource -> resources.putIfAbsent(id, resource));
    }

    public Optional<Resource> m_213713_(ResourceLocation id) {
        URL url = ResourceManager.class.getClassLoader().getResource(root + "/" + id.m_135827_() + "/" + id.m_135815_());
        return Optional.ofNullable(url).map(Resource::new);
    }

    public Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> found = new TreeMap<>();
        resources.forEach((id, resource) -> {
            if (id.m_135815_().startsWith(path + "/") && filter.test(id)) found.put(id, resource);
        });
        return found;
    }
}
