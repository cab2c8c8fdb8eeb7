// Stand-in for Minecraft's ResourceManager: resource files by id, read from a top folder ("assets" for the client) on the classpath.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.locale.ClasspathResources;
import net.minecraft.resources.Identifier;

public class ResourceManager {
    private final String top;

    /** A manager for <top>/<namespace>/<path>, e.g. "assets" for the client's resources. */
    public ResourceManager(String top) {
        this.top = top;
    }

    private String name(Identifier id) {
        return top + "/" + id.getNamespace() + "/" + id.getPath();
    }

    /** The file for the id; where several mods or folders have one, the last on the classpath wins. */
    public Optional<Resource> getResource(Identifier id) {
        List<Resource> stack = getResourceStack(id);
        return stack.isEmpty() ? Optional.empty() : Optional.of(stack.getLast());
    }

    public Resource getResourceOrThrow(Identifier id) throws FileNotFoundException {
        return getResource(id).orElseThrow(() -> new FileNotFoundException(id.toString()));
    }

    /** Every copy of the file, in classpath order. */
    public List<Resource> getResourceStack(Identifier id) {
        List<Resource> stack = new ArrayList<>();
        for (URL url : ClasspathResources.all(name(id))) stack.add(new Resource(url));
        return stack;
    }

    /** The namespaces that have a folder under the top folder. */
    public Set<String> getNamespaces() {
        Set<String> namespaces = new TreeSet<>();
        for (String name : ClasspathResources.list(top, n -> n.split("/").length > 2)) namespaces.add(name.split("/")[1]);
        return namespaces;
    }
}
