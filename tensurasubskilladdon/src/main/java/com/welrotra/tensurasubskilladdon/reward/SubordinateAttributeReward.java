/*
 * A configurable skill reward that puts a stack of transient attribute modifiers on the entity the
 * rewarded player is editing, not on the player. setEditingTarget and clearEditingTarget maintain
 * the editor-to-target map. update looks up that target, grows a per-instance list of modifier ids
 * to the reward count, strips every id it owns and adds one modifier per count. appliedTargets
 * remembers which targets carry this reward so dispose can strip them all.
 */
package com.welrotra.tensurasubskilladdon.reward;

import com.welrotra.tensurasubskilladdon.SubordinateSkillSessions;
import com.welrotra.tensurasubskilladdon.TensuraSubSkillAddon;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.puffish.skillsmod.api.SkillsAPI;
import net.puffish.skillsmod.api.json.BuiltinJson;
import net.puffish.skillsmod.api.json.JsonElement;
import net.puffish.skillsmod.api.json.JsonObject;
import net.puffish.skillsmod.api.reward.Reward;
import net.puffish.skillsmod.api.reward.RewardConfigContext;
import net.puffish.skillsmod.api.reward.RewardDisposeContext;
import net.puffish.skillsmod.api.reward.RewardUpdateContext;
import net.puffish.skillsmod.api.util.Problem;
import net.puffish.skillsmod.api.util.Result;

public final class SubordinateAttributeReward implements Reward {
    public static final ResourceLocation ID =
            ResourceLocation.fromNamespaceAndPath(TensuraSubSkillAddon.MODID, "subordinate_attribute");

    /**
     * Shared by all reward instances and keyed by editor UUID, so each editor has at most one
     * target; put replaces an earlier one.
     */
    private static final Map<UUID, UUID> EDITING_TARGETS = new ConcurrentHashMap<>();

    /**
     * Random per instance, so two instances using the same attribute get distinct modifier ids and
     * don't remove each other's modifiers.
     */
    private final String instanceId = UUID.randomUUID().toString().replace("-", "");
    /**
     * Grows only, through ensureModifierIds, until dispose clears it; index i holds the id of the
     * (i+1)th stacked modifier.
     */
    private final List<ResourceLocation> modifierIds = new ArrayList<>();
    private final Set<UUID> appliedTargets = new HashSet<>();

    private final Holder<Attribute> attribute;
    private final double value;
    private final AttributeModifier.Operation operation;

    private SubordinateAttributeReward(
            Holder<Attribute> attribute,
            double value,
            AttributeModifier.Operation operation
    ) {
        this.attribute = attribute;
        this.value = value;
        this.operation = operation;
    }

    public static void register() {
        SkillsAPI.registerReward(ID, SubordinateAttributeReward::parse);
    }

    public static void setEditingTarget(UUID editorId, UUID targetId) {
        EDITING_TARGETS.put(editorId, targetId);
    }

    public static void clearEditingTarget(UUID editorId) {
        EDITING_TARGETS.remove(editorId);
    }

    private static Result<SubordinateAttributeReward, Problem> parse(RewardConfigContext context) {
        return context.getData()
                .andThen(JsonElement::getAsObject)
                .andThen(SubordinateAttributeReward::parse);
    }

    /**
     * Reads all three fields before checking, so a config missing both attribute and value reports
     * both problems combined, not just the first.
     */
    private static Result<SubordinateAttributeReward, Problem> parse(JsonObject object) {
        var problems = new ArrayList<Problem>();

        var attribute = object.get("attribute")
                .andThen(BuiltinJson::parseAttribute)
                .mapSuccess(BuiltInRegistries.ATTRIBUTE::wrapAsHolder)
                .ifFailure(problems::add)
                .getSuccess();

        var value = object.getFloat("value")
                .ifFailure(problems::add)
                .getSuccess();

        var operation = object.get("operation")
                .andThen(BuiltinJson::parseAttributeOperation)
                .ifFailure(problems::add)
                .getSuccess();

        if (!problems.isEmpty()) {
            return Result.failure(Problem.combine(problems));
        }

        // Each orElseThrow is reached only when no problem was recorded, meaning every field
        // parsed.
        return Result.success(new SubordinateAttributeReward(
                attribute.orElseThrow(),
                value.orElseThrow(),
                operation.orElseThrow()
        ));
    }

    @Override
    public void update(RewardUpdateContext context) {
        ServerPlayer player = context.getPlayer();
        // With no editing target the reward does nothing, and modifiers already placed stay
        // untouched.
        UUID targetId = EDITING_TARGETS.get(player.getUUID());
        if (targetId == null) {
            return;
        }

        MinecraftServer server = player.getServer();
        if (server == null) {
            return;
        }

        // Ids are generated before either branch, so removal below covers every id up to the
        // current count.
        ensureModifierIds(context.getCount());

        Optional<LivingEntity> target = SubordinateSkillSessions.findLoadedLivingEntity(server, targetId);
        // Example: count 2 adds ids ending /0 and /1. A target without this attribute makes
        // applyTo return false and is dropped from appliedTargets.
        if (target.isPresent() && context.getCount() > 0) {
            if (applyTo(target.get(), context.getCount())) {
                appliedTargets.add(targetId);
            } else {
                appliedTargets.remove(targetId);
            }
        } else {
            // Everything is stripped, so a zero count leaves no stale modifiers.
            removeFromKnownTarget(server, targetId);
            appliedTargets.remove(targetId);
        }
    }

    @Override
    public void dispose(RewardDisposeContext context) {
        MinecraftServer server = context.getServer();
        for (UUID targetId : appliedTargets) {
            removeFromKnownTarget(server, targetId);
        }
        appliedTargets.clear();
        modifierIds.clear();
    }

    /**
     * Appends ids numbered from the current size: size 1 and count 3 adds /1 and /2. A smaller
     * count adds nothing, so ids from a higher earlier count remain for removal.
     */
    private void ensureModifierIds(int count) {
        while (modifierIds.size() < count) {
            modifierIds.add(ResourceLocation.fromNamespaceAndPath(
                    TensuraSubSkillAddon.MODID,
                    "subordinate_attribute/" + instanceId + "/" + modifierIds.size()
            ));
        }
    }

    private boolean applyTo(LivingEntity target, int count) {
        AttributeInstance instance = target.getAttribute(attribute);
        if (instance == null) {
            return false;
        }

        // Everything is stripped before reapplying, so a lower count leaves no stale modifiers.
        removeModifiers(instance);

        for (int i = 0; i < count; i++) {
            ResourceLocation id = modifierIds.get(i);
            // Transient modifiers aren't written to the entity's saved data, unlike the permanent
            // ones SubordinateAttributeStorage uses.
            instance.addTransientModifier(new AttributeModifier(id, value, operation));
        }

        // Clamped only once the new modifiers are on, so health is kept up to the new maximum.
        if (target.getHealth() > target.getMaxHealth()) {
            target.setHealth(target.getMaxHealth());
        }
        return true;
    }

    /**
     * An unloaded target is left as is. Health is clamped after removal because a lowered maximum
     * could leave it above the limit.
     */
    private void removeFromKnownTarget(MinecraftServer server, UUID targetId) {
        if (targetId == null) {
            return;
        }

        findLoadedLivingEntity(server, targetId).ifPresent(target -> {
            AttributeInstance instance = target.getAttribute(attribute);
            if (instance != null) {
                removeModifiers(instance);

                if (target.getHealth() > target.getMaxHealth()) {
                    target.setHealth(target.getMaxHealth());
                }
            }
        });
    }

    private Optional<LivingEntity> findLoadedLivingEntity(MinecraftServer server, UUID targetId) {
        // Searches every level and returns the first living entity with the UUID; a non-living
        // entity with that UUID is passed over.
        for (ServerLevel level : server.getAllLevels()) {
            Entity entity = level.getEntity(targetId);
            if (entity instanceof LivingEntity livingEntity) {
                return Optional.of(livingEntity);
            }
        }
        return Optional.empty();
    }

    private void removeModifiers(AttributeInstance instance) {
        // Covers ids beyond the current count too, since the list doesn't shrink before dispose.
        for (ResourceLocation id : modifierIds) {
            instance.removeModifier(id);
        }
    }
}
