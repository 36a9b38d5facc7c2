/*
 * Keeps attribute modifiers mirrored onto a subordinate as permanent modifiers and records them in
 * the entity's persistent data, so they can be put back when missing or altered. Entries live in a
 * list under a compound keyed by the mod id; each holds its source, attribute, id, amount and
 * operation name. replaceBuiltInModifiers swaps out every built-in entry and keeps entries of
 * other sources. reapplyStoredModifiers re-adds only entries whose modifier is absent or differs,
 * and health is clamped after changes.
 */
package com.welrotra.tensurasubskilladdon.reward;

import com.welrotra.tensurasubskilladdon.TensuraSubSkillAddon;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public final class SubordinateAttributeStorage {
    private static final String ROOT_TAG = TensuraSubSkillAddon.MODID;
    private static final String ATTRIBUTE_MODIFIERS_TAG = "SubordinateAttributeModifiers";
    private static final String SOURCE_BUILTIN = "builtin_attribute";
    private static final String SOURCE_TAG = "Source";
    private static final String ATTRIBUTE_TAG = "Attribute";
    private static final String ID_TAG = "Id";
    private static final String AMOUNT_TAG = "Amount";
    private static final String OPERATION_TAG = "Operation";

    private SubordinateAttributeStorage() {
    }

    /**
     * Old built-in entries are stripped from the entity before new ones are applied. New entries
     * whose attribute the target lacks are left out of the record.
     */
    public static void replaceBuiltInModifiers(LivingEntity target, List<StoredModifier> modifiers) {
        List<StoredModifier> keptModifiers = removeStoredModifiers(target, SOURCE_BUILTIN);
        List<StoredModifier> appliedModifiers = new ArrayList<>();

        for (StoredModifier modifier : modifiers) {
            if (applyPermanentModifier(target, modifier)) {
                appliedModifiers.add(modifier);
            }
        }

        // Entries of other sources come first in the written list, followed by the new built-in
        // ones.
        keptModifiers.addAll(appliedModifiers);
        writeStoredModifiers(target, keptModifiers);
        clampHealth(target);
    }

    /**
     * Example: a stored entry with amount 2.0 found on the entity at 1.5 is re-added at 2.0. One
     * that already matches is left alone, and health is clamped only if something changed.
     */
    public static void reapplyStoredModifiers(LivingEntity target) {
        List<StoredModifier> modifiers = readStoredModifiers(target);
        if (modifiers.isEmpty()) {
            return;
        }

        boolean changed = false;
        for (StoredModifier modifier : modifiers) {
            if (needsReapply(target, modifier)) {
                changed |= applyPermanentModifier(target, modifier);
            }
        }

        if (changed) {
            clampHealth(target);
        }
    }

    /**
     * Reads without creating the root compound, unlike getRoot, so checking an entity doesn't add
     * empty data to it. writeStoredModifiers removes the tag when given no entries.
     */
    public static boolean hasStoredModifiers(LivingEntity target) {
        CompoundTag persistentData = target.getPersistentData();
        if (!persistentData.contains(ROOT_TAG, Tag.TAG_COMPOUND)) {
            return false;
        }

        CompoundTag root = persistentData.getCompound(ROOT_TAG);
        return root.contains(ATTRIBUTE_MODIFIERS_TAG, Tag.TAG_LIST);
    }

    /**
     * Moves the id into this mod's namespace, so example:speed becomes path
     * builtin_attribute/example/speed. This keeps it distinct from the original id, and the entry
     * is marked with the built-in source.
     */
    public static StoredModifier builtInModifier(
            Holder<Attribute> attribute,
            ResourceLocation originalId,
            double amount,
            AttributeModifier.Operation operation
    ) {
        return new StoredModifier(
                SOURCE_BUILTIN,
                attribute,
                ResourceLocation.fromNamespaceAndPath(
                        TensuraSubSkillAddon.MODID,
                        "builtin_attribute/" + originalId.getNamespace() + "/" + originalId.getPath()
                ),
                amount,
                operation
        );
    }

    /**
     * Returns the entries of other sources and strips modifiers of the given source from the
     * entity; rewriting the stored list is left to the caller.
     */
    private static List<StoredModifier> removeStoredModifiers(LivingEntity target, String source) {
        List<StoredModifier> keptModifiers = new ArrayList<>();
        for (StoredModifier modifier : readStoredModifiers(target)) {
            if (modifier.source().equals(source)) {
                removeModifier(target, modifier);
            } else {
                keptModifiers.add(modifier);
            }
        }
        return keptModifiers;
    }

    private static boolean applyPermanentModifier(LivingEntity target, StoredModifier modifier) {
        AttributeInstance instance = target.getAttribute(modifier.attribute());
        if (instance == null) {
            return false;
        }

        // Removing first lets a stored entry replace a modifier with the same id already on the
        // attribute instead of clashing with it.
        instance.removeModifier(modifier.id());
        instance.addPermanentModifier(new AttributeModifier(modifier.id(), modifier.amount(), modifier.operation()));
        return true;
    }

    private static void removeModifier(LivingEntity target, StoredModifier modifier) {
        AttributeInstance instance = target.getAttribute(modifier.attribute());
        if (instance != null) {
            instance.removeModifier(modifier.id());
        }
    }

    private static boolean needsReapply(LivingEntity target, StoredModifier modifier) {
        AttributeInstance instance = target.getAttribute(modifier.attribute());
        if (instance == null) {
            return false;
        }

        AttributeModifier existing = instance.getModifier(modifier.id());
        // Compares amounts by exact equality; the amount is stored as a double, so a round trip
        // through the tag keeps it unchanged.
        return existing == null
                || existing.amount() != modifier.amount()
                || existing.operation() != modifier.operation();
    }

    private static List<StoredModifier> readStoredModifiers(LivingEntity target) {
        CompoundTag root = getRoot(target);
        if (!root.contains(ATTRIBUTE_MODIFIERS_TAG, Tag.TAG_LIST)) {
            return new ArrayList<>();
        }

        List<StoredModifier> modifiers = new ArrayList<>();
        // Non-compound elements and entries that fail to parse are skipped, so one bad entry
        // doesn't drop the rest.
        ListTag list = root.getList(ATTRIBUTE_MODIFIERS_TAG, Tag.TAG_COMPOUND);
        for (Tag tag : list) {
            if (tag instanceof CompoundTag compoundTag) {
                readStoredModifier(compoundTag).ifPresent(modifiers::add);
            }
        }
        return modifiers;
    }

    private static Optional<StoredModifier> readStoredModifier(CompoundTag tag) {
        // An unparseable id, an unknown attribute or an unknown operation name yields empty;
        // valueOf throws IllegalArgumentException for a name it doesn't know.
        ResourceLocation attributeId = ResourceLocation.tryParse(tag.getString(ATTRIBUTE_TAG));
        ResourceLocation modifierId = ResourceLocation.tryParse(tag.getString(ID_TAG));
        if (attributeId == null || modifierId == null) {
            return Optional.empty();
        }

        Attribute attribute = BuiltInRegistries.ATTRIBUTE.get(attributeId);
        if (attribute == null) {
            return Optional.empty();
        }

        try {
            return Optional.of(new StoredModifier(
                    tag.getString(SOURCE_TAG),
                    BuiltInRegistries.ATTRIBUTE.wrapAsHolder(attribute),
                    modifierId,
                    tag.getDouble(AMOUNT_TAG),
                    AttributeModifier.Operation.valueOf(tag.getString(OPERATION_TAG))
            ));
        } catch (IllegalArgumentException exception) {
            return Optional.empty();
        }
    }

    private static void writeStoredModifiers(LivingEntity target, List<StoredModifier> modifiers) {
        CompoundTag root = getRoot(target);
        // Removing the tag makes hasStoredModifiers report false afterwards.
        if (modifiers.isEmpty()) {
            root.remove(ATTRIBUTE_MODIFIERS_TAG);
            return;
        }

        ListTag list = new ListTag();
        for (StoredModifier modifier : modifiers) {
            ResourceLocation attributeId = BuiltInRegistries.ATTRIBUTE.getKey(modifier.attribute().value());
            // An attribute with no registry key is left out of the saved list, though
            // replaceBuiltInModifiers has already applied it.
            if (attributeId == null) {
                continue;
            }

            CompoundTag tag = new CompoundTag();
            tag.putString(SOURCE_TAG, modifier.source());
            tag.putString(ATTRIBUTE_TAG, attributeId.toString());
            tag.putString(ID_TAG, modifier.id().toString());
            tag.putDouble(AMOUNT_TAG, modifier.amount());
            tag.putString(OPERATION_TAG, modifier.operation().name());
            list.add(tag);
        }
        root.put(ATTRIBUTE_MODIFIERS_TAG, list);
    }

    private static CompoundTag getRoot(LivingEntity target) {
        CompoundTag persistentData = target.getPersistentData();
        // Creates the compound when absent so getCompound returns the stored one, letting later
        // writes land in the entity's data.
        if (!persistentData.contains(ROOT_TAG, Tag.TAG_COMPOUND)) {
            persistentData.put(ROOT_TAG, new CompoundTag());
        }
        return persistentData.getCompound(ROOT_TAG);
    }

    private static void clampHealth(LivingEntity target) {
        if (target.getHealth() > target.getMaxHealth()) {
            target.setHealth(target.getMaxHealth());
        }
    }

    /**
     * source separates mirrored built-in entries from others, so replaceBuiltInModifiers only
     * touches its own; id is the modifier id used on the target.
     */
    public record StoredModifier(
            String source,
            Holder<Attribute> attribute,
            ResourceLocation id,
            double amount,
            AttributeModifier.Operation operation
    ) {
    }
}
