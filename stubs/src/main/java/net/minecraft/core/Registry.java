// Stand-in for Minecraft's Registry (host stand-in): values by id, in registration order.
package net.minecraft.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T> {
    private final Map<ResourceLocation, T> values = new LinkedHashMap<>();

    public T register(ResourceLocation id, T value) {
        // A duplicate id silently replaces the earlier value here; the game's registries reject a
        // duplicate key.
        values.put(id, value);
        return value;
    }

    public T get(ResourceLocation id) {
        return values.get(id);
    }

    public ResourceLocation getKey(T value) {
        return values.entrySet().stream().filter(entry -> entry.getValue() == value).map(Map.Entry::getKey).findFirst().orElse(null);
    }

    public Holder<T> wrapAsHolder(T value) {
        return new Holder<>(value);
    }

    @Override
    public Iterator<T> iterator() {
        return values.values().iterator();
    }
}
