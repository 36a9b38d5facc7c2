/*
 * Copies the effect of Puffish skills' built-in attribute rewards from the editing player onto a
 * loaded subordinate as permanent modifiers. mirrorFor asks SkillsAPI to update the editor's
 * rewards, keeps the built-in attribute ones, and reads each one's attribute and modifier ids
 * through cached reflection. For each id it copies the amount and operation of the matching
 * modifier present on the editor, then strips those ids from the editor. The collected list goes
 * to SubordinateAttributeStorage, which replaces the target's earlier mirrored set.
 */
package com.welrotra.tensurasubskilladdon.reward;

import com.welrotra.tensurasubskilladdon.SubordinateSkillSessions;
import com.welrotra.tensurasubskilladdon.TensuraSubSkillAddon;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.puffish.skillsmod.api.SkillsAPI;
import net.puffish.skillsmod.api.reward.Reward;

public final class BuiltinAttributeRewardMirror {
    private static final String ATTRIBUTE_REWARD_CLASS_NAME =
            "net.puffish.skillsmod.reward.builtin.AttributeReward";
    /**
     * Cached once resolved; volatile so a thread reading it outside the lock sees a fully built
     * record.
     */
    private static volatile ReflectionFields reflectionFields;

    private BuiltinAttributeRewardMirror() {
    }

    /**
     * Returns without change when the editor has no server or the target isn't loaded. Otherwise
     * the target's mirrored set is replaced even when no reward matches, so an empty result clears
     * earlier mirrored modifiers.
     */
    public static void mirrorFor(ServerPlayer editor, UUID targetId) {
        MinecraftServer server = editor.getServer();
        if (server == null) {
            return;
        }

        Optional<LivingEntity> target = SubordinateSkillSessions.findLoadedLivingEntity(server, targetId);
        if (target.isEmpty()) {
            return;
        }

        List<Reward> attributeRewards = new ArrayList<>();
        // The filter records each built-in attribute reward it returns true for, so
        // attributeRewards holds exactly those.
        SkillsAPI.updateRewards(editor, reward -> {
            if (isBuiltinAttributeReward(reward)) {
                attributeRewards.add(reward);
                return true;
            }
            return false;
        });

        List<SubordinateAttributeStorage.StoredModifier> modifiers = new ArrayList<>();
        for (Reward reward : attributeRewards) {
            collectRewardModifiers(editor, target.get(), reward, modifiers);
        }

        SubordinateAttributeStorage.replaceBuiltInModifiers(target.get(), modifiers);
    }

    private static boolean isBuiltinAttributeReward(Reward reward) {
        // Compares the exact class name, so subclasses of the built-in reward don't match.
        return ATTRIBUTE_REWARD_CLASS_NAME.equals(reward.getClass().getName());
    }

    private static void collectRewardModifiers(
            ServerPlayer editor,
            LivingEntity target,
            Reward reward,
            List<SubordinateAttributeStorage.StoredModifier> modifiers
    ) {
        // A reflection failure is logged and only this reward is skipped; the others are still
        // mirrored.
        RewardFields rewardFields;
        try {
            rewardFields = getRewardFields(reward);
        } catch (ReflectiveOperationException exception) {
            TensuraSubSkillAddon.LOGGER.warn("Could not mirror Puffish attribute reward onto subordinate", exception);
            return;
        }

        AttributeInstance playerInstance = editor.getAttribute(rewardFields.attribute());
        if (playerInstance == null) {
            return;
        }

        try {
            AttributeInstance targetInstance = target.getAttribute(rewardFields.attribute());
            if (targetInstance == null) {
                return;
            }

            // Ids with no modifier on the editor are skipped: a reward listing ids a and b with
            // only a present adds one entry. Each entry's id is rewritten by builtInModifier.
            for (ResourceLocation modifierId : rewardFields.modifierIds()) {
                AttributeModifier modifier = playerInstance.getModifier(modifierId);
                if (modifier != null) {
                    modifiers.add(SubordinateAttributeStorage.builtInModifier(
                            rewardFields.attribute(),
                            modifierId,
                            modifier.amount(),
                            modifier.operation()
                    ));
                }
            }
        } finally {
            // The modifiers applied to the editor are always taken off again
            removePlayerModifiers(playerInstance, rewardFields.modifierIds());
        }
    }

    private static RewardFields getRewardFields(Reward reward) throws ReflectiveOperationException {
        ReflectionFields fields = getReflectionFields();
        @SuppressWarnings("unchecked")
        Holder<Attribute> attribute = (Holder<Attribute>) fields.attribute().get(reward);
        @SuppressWarnings("unchecked")
        List<ResourceLocation> modifierIds = (List<ResourceLocation>) fields.modifierIds().get(reward);
        // Copies the id list so later changes to the reward's own list don't alter what is read or
        // removed here.
        return new RewardFields(attribute, List.copyOf(modifierIds));
    }

    // Looks up the private fields of Puffish's built-in attribute reward once and caches them
    private static ReflectionFields getReflectionFields() throws ReflectiveOperationException {
        ReflectionFields fields = reflectionFields;
        if (fields != null) {
            return fields;
        }

        // Double-checked locking: the second read inside the lock stops two threads from both
        // resolving the fields.
        synchronized (BuiltinAttributeRewardMirror.class) {
            fields = reflectionFields;
            if (fields != null) {
                return fields;
            }

            Class<?> attributeRewardClass = Class.forName(ATTRIBUTE_REWARD_CLASS_NAME);
            // Relies on private fields named ids and attribute. If either is missing,
            // NoSuchFieldException reaches collectRewardModifiers and the reward is skipped with a
            // warning.
            Field modifierIds = attributeRewardClass.getDeclaredField("ids");
            Field attribute = attributeRewardClass.getDeclaredField("attribute");
            modifierIds.setAccessible(true);
            attribute.setAccessible(true);
            fields = new ReflectionFields(modifierIds, attribute);
            reflectionFields = fields;
            return fields;
        }
    }

    private static void removePlayerModifiers(AttributeInstance playerInstance, List<ResourceLocation> modifierIds) {
        for (ResourceLocation modifierId : modifierIds) {
            playerInstance.removeModifier(modifierId);
        }
    }

    private record ReflectionFields(Field modifierIds, Field attribute) {
    }

    private record RewardFields(Holder<Attribute> attribute, List<ResourceLocation> modifierIds) {
    }
}
