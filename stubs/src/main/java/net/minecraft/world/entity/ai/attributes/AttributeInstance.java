// Stand-in for Minecraft's AttributeInstance (host stand-in): the value is the base plus ADD_VALUE
// modifiers, times 1 + the ADD_MULTIPLIED_BASE sum, times 1 + each ADD_MULTIPLIED_TOTAL.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public class AttributeInstance {
    /**
     * The base is fixed at the attribute's default, whereas Minecraft's AttributeInstance lets it
     * be changed with setBaseValue.
     */
    private final double baseValue;
    private final Map<ResourceLocation, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Set<ResourceLocation> permanentModifiers = new HashSet<>();

    public AttributeInstance(Attribute attribute) {
        this.baseValue = attribute.getDefaultValue();
    }

    public AttributeModifier getModifier(ResourceLocation id) {
        return modifiers.get(id);
    }

    /**
     * Refuses an id it already holds, as the game does.
     */
    public void addTransientModifier(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.id(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
    }

    public void addPermanentModifier(AttributeModifier modifier) {
        addTransientModifier(modifier);
        permanentModifiers.add(modifier.id());
    }

    public void removeModifier(ResourceLocation id) {
        modifiers.remove(id);
        permanentModifiers.remove(id);
    }

    public double getValue() {
        double value = baseValue;
        double multiplier = 1;
        for (AttributeModifier modifier : modifiers.values()) {
            value += modifier.operation() == AttributeModifier.Operation.ADD_VALUE ? modifier.amount() : 0;
            multiplier += modifier.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE ? modifier.amount() : 0;
        }
        value *= multiplier;
        for (AttributeModifier modifier : modifiers.values()) {
            value *= modifier.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL ? 1 + modifier.amount() : 1;
        }
        // Minecraft also clamps this result into the attribute's allowed range before returning
        // it; this stub returns the product unclamped.
        return value;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(getValue() + " (base " + baseValue + ")");
        modifiers.values().forEach(modifier -> text.append("\n    ").append(modifier.id()).append(' ').append(modifier.amount())
                .append(' ').append(modifier.operation()).append(permanentModifiers.contains(modifier.id()) ? " permanent" : " transient"));
        return text.toString();
    }
}
