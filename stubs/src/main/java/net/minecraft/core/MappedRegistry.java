// Stand-in for Minecraft's MappedRegistry (not the real game): a registry kept in maps, with an optional default entry.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class MappedRegistry<T> implements Registry<T> {
    private final Map<Identifier, T> byKey = new LinkedHashMap<>();
    private final Map<T, Identifier> keys = new HashMap<>();
    private final List<T> byId = new ArrayList<>();
    private final Identifier defaultKey;

    public MappedRegistry(Identifier defaultKey) {
        this.defaultKey = defaultKey;
    }

    public synchronized void register(Identifier id, T value) {
        if (!keys.containsKey(value)) {
            byId.add(value);
        }
        byKey.put(id, value);
        keys.put(value, id);
    }

    @Override
    public Identifier getKey(T value) {
        Identifier key = keys.get(value);
        return key == null ? defaultKey : key;
    }

    @Override
    public T getValue(Identifier id) {
        T value = id == null ? null : byKey.get(id);
        return value == null && defaultKey != null ? byKey.get(defaultKey) : value;
    }

    @Override
    public boolean containsKey(Identifier id) {
        return byKey.containsKey(id);
    }

    @Override
    public T byId(int id) {
        // Gives null for an unknown id even when a default key is set, unlike the game's defaulted
        // registries, which give the default entry.
        return id >= 0 && id < byId.size() ? byId.get(id) : null;
    }

    @Override
    public int getId(T value) {
        return byId.indexOf(value);
    }
}
