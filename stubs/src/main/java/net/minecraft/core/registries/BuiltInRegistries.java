// Stand-in for Minecraft's BuiltInRegistries (host stand-in): a few vanilla attributes under their
// 1.21 ids, with the game's default values.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;

public final class BuiltInRegistries {
    public static final Registry<Attribute> ATTRIBUTE = new Registry<>();

    static {
        ATTRIBUTE.register(ResourceLocation.fromNamespaceAndPath("minecraft", "generic.max_health"), new Attribute(20));
        ATTRIBUTE.register(ResourceLocation.fromNamespaceAndPath("minecraft", "generic.attack_damage"), new Attribute(2));
        ATTRIBUTE.register(ResourceLocation.fromNamespaceAndPath("minecraft", "generic.armor"), new Attribute(0));
        ATTRIBUTE.register(ResourceLocation.fromNamespaceAndPath("minecraft", "generic.movement_speed"), new Attribute(0.7));
    }

    private BuiltInRegistries() {
    }
}
