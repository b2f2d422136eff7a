// Stand-in for Minecraft's Registry (not the real game): id to object and back.
package net.minecraft.core;

import net.minecraft.resources.Identifier;

public interface Registry<T> {
    Identifier getKey(T value);

    T getValue(Identifier id);

    boolean containsKey(Identifier id);

    T byId(int id);

    int getId(T value);
}
