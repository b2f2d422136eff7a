// Stand-in for Minecraft's Identifier (not the real game): a namespaced id such as metki:ping_look.
package net.minecraft.resources;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class Identifier {
    public static final StreamCodec<FriendlyByteBuf, Identifier> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public Identifier decode(FriendlyByteBuf buf) {
            return parse(buf.readUtf(32767));
        }

        @Override
        public void encode(FriendlyByteBuf buf, Identifier value) {
            buf.writeUtf(value.toString(), 32767);
        }
    };

    private final String namespace;
    private final String path;

    private Identifier(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    /**
     * Neither this nor parse checks characters here, while the game throws on an invalid namespace
     * or path; only tryParse checks them in this stub.
     */
    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    public static Identifier withDefaultNamespace(String path) {
        return new Identifier("minecraft", path);
    }

    public static Identifier parse(String id) {
        int colon = id.indexOf(':');
        return colon < 0 ? withDefaultNamespace(id) : new Identifier(id.substring(0, colon), id.substring(colon + 1));
    }

    public static Identifier tryParse(String id) {
        if (id == null || id.isEmpty() || !id.matches("([a-z0-9_.-]+:)?[a-z0-9_./-]+")) {
            return null;
        }
        return parse(id);
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Identifier other && namespace.equals(other.namespace) && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }
}
