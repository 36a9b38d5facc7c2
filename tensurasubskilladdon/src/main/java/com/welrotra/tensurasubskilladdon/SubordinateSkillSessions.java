/*
 * Lets a player edit a subordinate's Puffish skill tree by swapping the player's own skill data
 * for the subordinate's copy, which is kept under the subordinate's persistent data. Opening backs
 * up the player's data, records a Session keyed by player UUID, imports the subordinate's data and
 * opens the screen. Closing can export the edited data back to the subordinate, and it always
 * restores the backup. While a session is open, reward updates first set the editing target so
 * subordinate attribute rewards land on the subordinate. Kill rewards go into live data if the
 * owner is editing that subordinate, or into stored NBT if the owner has no session.
 */
package com.welrotra.tensurasubskilladdon;

import com.welrotra.tensurasubskilladdon.reward.BuiltinAttributeRewardMirror;
import com.welrotra.tensurasubskilladdon.reward.SubordinateAttributeReward;

import io.github.manasmods.tensura.util.SubordinateHelper;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.puffish.skillsmod.api.SkillsAPI;

public final class SubordinateSkillSessions {
    private static final String ROOT_TAG = TensuraSubSkillAddon.MODID;
    private static final String SKILL_DATA_TAG = "PuffishSkillData";
    private static final String CATEGORIES_TAG = "categories";
    private static final String POINTS_TAG = "points";
    private static final String EXPERIENCE_TAG = "experience";
    private static final String UNLOCKED_TAG = "unlocked";
    private static final String UNLOCKED_SKILLS_TAG = "unlocked_skills";
    private static final String LEGACY_POINTS_SOURCE = "puffish_skills:legacy";
    private static final ResourceLocation KILL_POINTS_SOURCE = ResourceLocation.fromNamespaceAndPath(TensuraSubSkillAddon.MODID, "subordinate_kills");
    /**
     * Keyed by player UUID. Because opening always closes first, each player has at most one
     * session.
     */
    private static final Map<UUID, Session> SESSIONS = new ConcurrentHashMap<>();

    private SubordinateSkillSessions() {
    }

    public static void openForLookedAtSubordinate(ServerPlayer player) {
        // Restores any earlier session's backup before a new backup is taken. Without this, the
        // backup would capture the previous subordinate's data as if it were the player's own.
        close(player, false);

        Optional<LivingEntity> target = findLookedAtSubordinate(player);
        if (target.isEmpty()) {
            player.displayClientMessage(Component.translatable("message.tensurasubskilladdon.no_subordinate"), true);
            return;
        }

        LivingEntity subordinate = target.get();
        CompoundTag backup = new CompoundTag();
        SkillsAPI.exportPlayerData(player, backup);
        SESSIONS.put(player.getUUID(), new Session(subordinate.getUUID(), backup.copy()));

        try {
            SkillsAPI.importPlayerData(player, getSkillData(subordinate).copy());
            initializeCategories(player);
            refreshOpenSessionRewards(player);
            SkillsAPI.openScreen(player);
            player.displayClientMessage(Component.translatable("message.tensurasubskilladdon.opened", subordinate.getDisplayName()), true);
        } catch (RuntimeException exception) {
            SESSIONS.remove(player.getUUID());
            SubordinateAttributeReward.clearEditingTarget(player.getUUID());
            SkillsAPI.importPlayerData(player, backup);
            throw exception;
        }
    }

    public static void close(ServerPlayer player, boolean saveToSubordinate) {
        // Removing first makes a second close a no-op. If saving is requested but the subordinate
        // is no longer loaded, the edits are discarded.
        Session session = SESSIONS.remove(player.getUUID());
        if (session == null) {
            return;
        }

        try {
            Optional<LivingEntity> subordinate = findLoadedLivingEntity(player.getServer(), session.targetId());
            if (saveToSubordinate && subordinate.isPresent()) {
                CompoundTag updated = new CompoundTag();
                SkillsAPI.exportPlayerData(player, updated);
                setSkillData(subordinate.get(), updated);
                updateSubordinateRewards(player, session.targetId());
            }
        } finally {
            SubordinateAttributeReward.clearEditingTarget(player.getUUID());
            SkillsAPI.importPlayerData(player, session.playerDataBackup().copy());
            // Recomputes every reward except subordinate attribute rewards, so the player's own
            // buffs match the restored data.
            SkillsAPI.updateRewards(player, reward -> !(reward instanceof SubordinateAttributeReward));
        }
    }

    public static void closeAllWithoutSaving(ServerPlayer player) {
        close(player, false);
    }

    public static boolean isEditing(ServerPlayer player, UUID subordinateId) {
        Session session = SESSIONS.get(player.getUUID());
        return session != null && session.targetId().equals(subordinateId);
    }

    /**
     * Updates reward-derived buffs after an open subordinate skill tree changes.
     *
     * @return true when {@code player} has an open subordinate editing session
     */
    public static boolean refreshOpenSessionRewards(ServerPlayer player) {
        Session session = SESSIONS.get(player.getUUID());
        if (session == null) {
            return false;
        }

        updateSubordinateRewards(player, session.targetId());
        return true;
    }

    /**
     * Does nothing unless the owner is online. If the owner is editing a different subordinate,
     * neither branch runs and the kill earns nothing. This avoids writing stored NBT while it may
     * be out of date.
     */
    public static void awardKillPoints(LivingEntity subordinate) {
        int pointsPerKill = Config.POINTS_PER_KILL.get();
        int experiencePerKill = Config.EXPERIENCE_PER_KILL.get();
        if (pointsPerKill <= 0 && experiencePerKill <= 0) {
            return;
        }

        UUID ownerId = SubordinateHelper.getSubordinateOwnerUUID(subordinate);
        if (ownerId == null) {
            return;
        }

        MinecraftServer server = subordinate.getServer();
        if (server == null) {
            return;
        }

        ServerPlayer owner = server.getPlayerList().getPlayer(ownerId);
        if (owner == null) {
            return;
        }

        if (isEditing(owner, subordinate.getUUID())) {
            addKillRewardsToLoadedData(owner, pointsPerKill, experiencePerKill);
        } else if (!SESSIONS.containsKey(owner.getUUID())) {
            addKillRewardsToStoredData(subordinate, pointsPerKill, experiencePerKill);
        }
    }

    /**
     * getSkillData returns the live nested compound, so edits happen in place and setSkillData
     * then stores a copy. A category missing from the data is created only when unlockAll is set,
     * and experience is added only for categories that have an experience system.
     */
    private static void addKillRewardsToStoredData(LivingEntity subordinate, int pointsPerKill, int experiencePerKill) {
        CompoundTag data = getSkillData(subordinate);
        CompoundTag categories = getOrCreateCompound(data, CATEGORIES_TAG);
        boolean unlockAll = Config.UNLOCK_ALL_CATEGORIES.get();

        SkillsAPI.streamCategories().forEach(category -> {
            String id = category.getId().toString();
            boolean hasCategory = categories.contains(id, Tag.TAG_COMPOUND);
            if (!hasCategory && !unlockAll) {
                return;
            }

            CompoundTag categoryData;
            if (hasCategory) {
                categoryData = categories.getCompound(id);
            } else {
                categoryData = new CompoundTag();
                categoryData.putBoolean(UNLOCKED_TAG, true);
                categoryData.putInt(EXPERIENCE_TAG, 0);
                categoryData.put(UNLOCKED_SKILLS_TAG, new ListTag());
                categoryData.put(POINTS_TAG, new CompoundTag());
                categories.put(id, categoryData);
            }

            // With unlockAll set, this also re-unlocks an existing category that was stored as
            // locked, so the check below passes.
            if (unlockAll) {
                categoryData.putBoolean(UNLOCKED_TAG, true);
            }
            if (!categoryData.getBoolean(UNLOCKED_TAG)) {
                return;
            }

            if (pointsPerKill > 0) {
                CompoundTag pointSources = getOrCreatePointSources(categoryData);
                String source = KILL_POINTS_SOURCE.toString();
                // getInt yields 0 for a missing key, so the first kill stores exactly
                // pointsPerKill. A pointsPerKill of 1 gives 1 after one kill and 3 after three.
                pointSources.putInt(source, pointSources.getInt(source) + pointsPerKill);
            }
            if (experiencePerKill > 0 && category.getExperience().isPresent()) {
                categoryData.putInt(EXPERIENCE_TAG,
                        saturatedAdd(categoryData.getInt(EXPERIENCE_TAG), experiencePerKill));
            }
        });

        setSkillData(subordinate, data);
    }

    private static CompoundTag getOrCreateCompound(CompoundTag parent, String key) {
        if (!parent.contains(key, Tag.TAG_COMPOUND)) {
            parent.put(key, new CompoundTag());
        }
        return parent.getCompound(key);
    }

    /**
     * Points may be stored as a single int. These become a compound keyed by source, and a nonzero
     * old value is kept under the legacy source. For example, an IntTag of 5 becomes
     * {"puffish_skills:legacy":5}, and the kill source is then added next to it.
     */
    private static CompoundTag getOrCreatePointSources(CompoundTag categoryData) {
        Tag existingPoints = categoryData.get(POINTS_TAG);
        if (existingPoints instanceof CompoundTag pointSources) {
            return pointSources;
        }

        CompoundTag pointSources = new CompoundTag();
        if (existingPoints instanceof IntTag legacyPoints && legacyPoints.getAsInt() != 0) {
            pointSources.putInt(LEGACY_POINTS_SOURCE, legacyPoints.getAsInt());
        }
        categoryData.put(POINTS_TAG, pointSources);
        return pointSources;
    }

    /**
     * Widening to long keeps the sum from wrapping. For example, Integer.MAX_VALUE - 10 plus 100
     * gives Integer.MAX_VALUE instead of a negative number. Only positive amounts reach this
     * method.
     */
    private static int saturatedAdd(int current, int amount) {
        long sum = (long) current + amount;
        return sum > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) sum;
    }

    /**
     * While editing, the owner's loaded skill data is the subordinate's, so the changes go through
     * the API against the owner and are saved back when the session closes with saving.
     */
    private static void addKillRewardsToLoadedData(ServerPlayer owner, int pointsPerKill, int experiencePerKill) {
        SkillsAPI.streamCategories().forEach(category -> {
            if (Config.UNLOCK_ALL_CATEGORIES.get() && !category.isUnlocked(owner)) {
                category.unlock(owner);
            }
            if (!category.isUnlocked(owner)) {
                return;
            }

            if (pointsPerKill > 0) {
                category.addPointsSilently(owner, KILL_POINTS_SOURCE, pointsPerKill);
            }
            if (experiencePerKill > 0) {
                category.getExperience().ifPresent(
                        experience -> experience.addTotal(owner, experiencePerKill));
            }
        });
    }

    /**
     * Unlocks through the API on the imported data, so the unlocks become part of what is exported
     * back on a saving close.
     */
    private static void initializeCategories(ServerPlayer player) {
        if (!Config.UNLOCK_ALL_CATEGORIES.get()) {
            return;
        }

        SkillsAPI.streamCategories()
                .filter(category -> !category.isUnlocked(player))
                .forEach(category -> category.unlock(player));
    }

    /**
     * Casts along the player's view up to the configured range. The player, dead entities,
     * non-living entities and non-pickable entities are skipped, and the entity that is hit must
     * belong to this player as a subordinate.
     */
    private static Optional<LivingEntity> findLookedAtSubordinate(ServerPlayer player) {
        Predicate<Entity> filter = entity -> entity != player
                && entity instanceof LivingEntity
                && entity.isPickable()
                && entity.isAlive();

        HitResult hit = ProjectileUtil.getHitResultOnViewVector(player, filter, Config.SELECTION_RANGE.get());
        if (!(hit instanceof EntityHitResult entityHit) || !(entityHit.getEntity() instanceof LivingEntity target)) {
            return Optional.empty();
        }

        return SubordinateHelper.isSubordinate(player, target) ? Optional.of(target) : Optional.empty();
    }

    /**
     * Checks each level in turn and returns the first living match. The result is empty if the
     * entity is unloaded or is not living.
     */
    public static Optional<LivingEntity> findLoadedLivingEntity(MinecraftServer server, UUID entityId) {
        for (ServerLevel level : server.getAllLevels()) {
            Entity entity = level.getEntity(entityId);
            if (entity instanceof LivingEntity livingEntity) {
                return Optional.of(livingEntity);
            }
        }
        return Optional.empty();
    }

    /**
     * Returns the live compound inside the entity's data, not a copy, so callers that hand it on
     * (as when importing) copy it first.
     */
    private static CompoundTag getSkillData(LivingEntity subordinate) {
        CompoundTag root = getOrCreateRoot(subordinate);
        if (!root.contains(SKILL_DATA_TAG, Tag.TAG_COMPOUND)) {
            root.put(SKILL_DATA_TAG, new CompoundTag());
        }
        return root.getCompound(SKILL_DATA_TAG);
    }

    private static void setSkillData(LivingEntity subordinate, CompoundTag data) {
        // Stores a copy so later changes to the caller's tag cannot change the entity's saved
        // data.
        getOrCreateRoot(subordinate).put(SKILL_DATA_TAG, data.copy());
    }

    /**
     * Everything this addon stores sits in one compound, named after the mod id, inside the
     * entity's persistent data.
     */
    private static CompoundTag getOrCreateRoot(LivingEntity subordinate) {
        CompoundTag forgeData = subordinate.getPersistentData();
        if (!forgeData.contains(ROOT_TAG, Tag.TAG_COMPOUND)) {
            forgeData.put(ROOT_TAG, new CompoundTag());
        }
        return forgeData.getCompound(ROOT_TAG);
    }

    /**
     * The target must be set before updateRewards so the subordinate rewards apply to that entity.
     * The built-in attribute rewards are then mirrored onto it.
     */
    private static void updateSubordinateRewards(ServerPlayer player, UUID targetId) {
        SubordinateAttributeReward.setEditingTarget(player.getUUID(), targetId);
        SkillsAPI.updateRewards(player, SubordinateAttributeReward.class);
        BuiltinAttributeRewardMirror.mirrorFor(player, targetId);
    }

    /**
     * Holds the subordinate's UUID and the player's own skill data as it was when the session
     * opened. Close restores a copy of it.
     */
    private record Session(UUID targetId, CompoundTag playerDataBackup) {
    }
}
