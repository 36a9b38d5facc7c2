// Replacement for Puffish Skills' built-in attribute reward (type puffish_skills:attribute): one
// transient modifier on the player per count. The mod reads its private fields ids and attribute
// by reflection, so their names and types are kept.
package net.puffish.skillsmod.reward.builtin;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.puffish.skillsmod.api.json.BuiltinJson;
import net.puffish.skillsmod.api.json.JsonElement;
import net.puffish.skillsmod.api.reward.Reward;
import net.puffish.skillsmod.api.reward.RewardConfigContext;
import net.puffish.skillsmod.api.reward.RewardDisposeContext;
import net.puffish.skillsmod.api.reward.RewardUpdateContext;
import net.puffish.skillsmod.api.util.Problem;
import net.puffish.skillsmod.api.util.Result;

public final class AttributeReward implements Reward {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("puffish_skills", "attribute");
    private final String idPrefix = "attribute/" + UUID.randomUUID() + "/";
    private final List<ResourceLocation> ids = new ArrayList<>();
    private final Holder<Attribute> attribute;
    private final float value;
    private final AttributeModifier.Operation operation;

    private AttributeReward(Holder<Attribute> attribute, float value, AttributeModifier.Operation operation) {
        this.attribute = attribute;
        this.value = value;
        this.operation = operation;
    }

    public static Result<AttributeReward, Problem> parse(RewardConfigContext context) {
        return context.getData().andThen(JsonElement::getAsObject).andThen(object -> object.get("attribute")
                .andThen(BuiltinJson::parseAttribute)
                .andThen(attribute -> object.getFloat("value")
                        .andThen(value -> object.get("operation")
                                .andThen(BuiltinJson::parseAttributeOperation)
                                .mapSuccess(operation -> new AttributeReward(BuiltInRegistries.ATTRIBUTE.wrapAsHolder(attribute), value, operation)))));
    }

    @Override
    public void update(RewardUpdateContext context) {
        AttributeInstance instance = context.getPlayer().getAttribute(attribute);
        if (instance == null) {
            return;
        }
        ids.forEach(instance::removeModifier);
        while (ids.size() < context.getCount()) {
            ids.add(ResourceLocation.fromNamespaceAndPath("puffish_skills", idPrefix + ids.size()));
        }
        for (int i = 0; i < context.getCount(); i++) {
            instance.addTransientModifier(new AttributeModifier(ids.get(i), value, operation));
        }
    }

    @Override
    public void dispose(RewardDisposeContext context) {
        for (ServerPlayer player : context.getServer().getPlayerList().getPlayers()) {
            AttributeInstance instance = player.getAttribute(attribute);
            if (instance != null) {
                ids.forEach(instance::removeModifier);
            }
        }
    }
}
