// Stand-in for Minecraft's Resource: one resource file that can be opened for reading.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public final class Resource {
    private final URL url;

    public Resource(URL url) {
        this.url = url;
    }

    public InputStream open() throws IOException {
        return url.openStream();
    }
}
