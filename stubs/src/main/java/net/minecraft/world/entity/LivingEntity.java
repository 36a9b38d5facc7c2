// Stand-in for Minecraft's LivingEntity (host stand-in): health and one attribute instance for
// each registered attribute, which the host may take away (getAttribute then gives null).
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

public class LivingEntity extends Entity {
    private static final Attribute MAX_HEALTH = BuiltInRegistries.ATTRIBUTE.get(ResourceLocation.fromNamespaceAndPath("minecraft", "generic.max_health"));
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private float health;

    public LivingEntity(UUID uuid, String name, CompoundTag persistentData) {
        super(uuid, name, persistentData);
        BuiltInRegistries.ATTRIBUTE.forEach(attribute -> attributes.put(attribute, new AttributeInstance(attribute)));
        health = getMaxHealth();
    }

    /**
     * Returns the live map itself, so removing an entry takes the attribute away; the game returns
     * an AttributeMap, not a Map.
     */
    public Map<Attribute, AttributeInstance> getAttributes() {
        return attributes;
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.get(attribute.value());
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0, Math.min(health, getMaxHealth()));
    }

    public float getMaxHealth() {
        return (float) attributes.get(MAX_HEALTH).getValue();
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && health > 0;
    }
}
