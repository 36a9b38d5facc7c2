/*
 * Lets a player edit a subordinate's skill-tree progress by temporarily swapping the subordinate's
 * stored SkillsAPI data into the player's own profile. Opening a session backs up the player's
 * data, imports the copy kept in the subordinate's persistent NBT, and records a Session keyed by
 * player UUID. Closing can export the edited profile back onto the entity, then always restores
 * the backup. Kill rewards use the same swap briefly, or write straight into the loaded profile
 * when the owner is already editing that subordinate. While a player has an entry in SESSIONS,
 * their live SkillsAPI data belongs to the subordinate, not to them.
 */
package com.welrotra.tensurasubskilladdon;

import com.welrotra.tensurasubskilladdon.reward.BuiltinAttributeRewardMirror;
import com.welrotra.tensurasubskilladdon.reward.SubordinateAttributeReward;

import io.github.manasmods.tensura.util.SubordinateHelper;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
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
    private static final String ROOT_TAG = "tensurasubskilladdon";
    private static final String SKILL_DATA_TAG = "PuffishSkillData";
    private static final ResourceLocation KILL_POINTS_SOURCE =
            ResourceLocation.fromNamespaceAndPath("tensurasubskilladdon", "subordinate_kills");
    /**
     * Keyed by player UUID, so each player has at most one open session; concurrent map because
     * entries are read from kill handling as well as session commands.
     */
    private static final Map<UUID, Session> SESSIONS = new ConcurrentHashMap<>();

    private SubordinateSkillSessions() {
    }

    public static void openForLookedAtSubordinate(ServerPlayer player) {
        // Ends any earlier session without saving first, so the backup taken below is the player's
        // own data and never another subordinate's loaded profile.
        close(player, false);

        Optional<LivingEntity> target = findLookedAtSubordinate(player);
        if (target.isEmpty()) {
            player.displayClientMessage(Component.translatable("message.tensurasubskilladdon.no_subordinate"), true);
            return;
        }

        LivingEntity subordinate = target.get();
        CompoundTag playerBackup = new CompoundTag();
        SkillsAPI.exportPlayerData(player, playerBackup);

        // The session is registered before the import because refreshOpenSessionRewards below
        // looks it up in SESSIONS and does nothing without it.
        SESSIONS.put(player.getUUID(), new Session(subordinate.getUUID(), playerBackup.copy()));

        try {
            SkillsAPI.importPlayerData(player, getSkillData(subordinate).copy());
            initializeCategories(player);
            refreshOpenSessionRewards(player);
            SkillsAPI.openScreen(player);
            player.displayClientMessage(Component.translatable(
                    "message.tensurasubskilladdon.opened",
                    subordinate.getDisplayName()
            ), true);
        } catch (RuntimeException exception) {
            // Rollback on failure: the session entry, editing target and imported data are all
            // undone so the player is left with their own profile, then the exception propagates.
            SESSIONS.remove(player.getUUID());
            SubordinateAttributeReward.clearEditingTarget(player.getUUID());
            SkillsAPI.importPlayerData(player, playerBackup);
            throw exception;
        }
    }

    /**
     * With saveSubordinateData false the edits are discarded; with true they are saved only if the
     * subordinate is currently loaded in some level, otherwise they are lost.
     */
    public static void close(ServerPlayer player, boolean saveSubordinateData) {
        Session session = SESSIONS.remove(player.getUUID());
        if (session == null) {
            return;
        }

        try {
            Optional<LivingEntity> target = findLoadedLivingEntity(player.getServer(), session.targetId());
            if (saveSubordinateData && target.isPresent()) {
                CompoundTag subordinateData = new CompoundTag();
                SkillsAPI.exportPlayerData(player, subordinateData);
                setSkillData(target.get(), subordinateData);
                // Rewards are recomputed for the subordinate while its exported data is still the
                // player's live profile, before the backup is restored.
                updateSubordinateRewards(player, session.targetId());
            }
        } finally {
            // Runs even if saving throws, so the player always gets their own data back; the
            // filtered update reapplies every reward except SubordinateAttributeReward to the
            // player.
            SubordinateAttributeReward.clearEditingTarget(player.getUUID());
            SkillsAPI.importPlayerData(player, session.playerDataBackup().copy());
            SkillsAPI.updateRewards(player,
                    reward -> !(reward instanceof SubordinateAttributeReward));
        }
    }

    public static void closeAllWithoutSaving(ServerPlayer player) {
        close(player, false);
    }

    public static boolean isEditing(ServerPlayer player, UUID targetId) {
        Session session = SESSIONS.get(player.getUUID());
        return session != null && session.targetId().equals(targetId);
    }

    /**
     * Returns false and changes nothing when the player has no open session.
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
     * Either amount alone is enough to continue; for example points 0 and experience 5 passes this
     * check and only experience is added later.
     */
    public static void awardKillPoints(LivingEntity subordinate) {
        int points = Config.POINTS_PER_KILL.get();
        int experience = Config.EXPERIENCE_PER_KILL.get();
        if (points <= 0 && experience <= 0) {
            return;
        }

        UUID ownerId = SubordinateHelper.getSubordinateOwnerUUID(subordinate);
        if (ownerId == null) {
            return;
        }

        var server = subordinate.getServer();
        if (server == null) {
            return;
        }

        ServerPlayer owner = server.getPlayerList().getPlayer(ownerId);
        if (owner == null) {
            return;
        }

        // The subordinate's data is already loaded into the owner, so rewards go straight into it
        // and are persisted when the session closes with saving.
        if (isEditing(owner, subordinate.getUUID())) {
            addKillRewardsToLoadedData(owner, points, experience);
            return;
        }

        // The owner is editing a different subordinate; the swap below would run against that
        // session's live data, so this kill gives no reward.
        if (SESSIONS.containsKey(owner.getUUID())) {
            return;
        }

        withSubordinateDataLoaded(owner, subordinate, () -> addKillRewardsToLoadedData(owner, points, experience));
    }

    // Temporarily loads the subordinate's skill data into the owner, runs the action, stores the result back on the subordinate and restores the owner's data.
    private static void withSubordinateDataLoaded(
            ServerPlayer owner,
            LivingEntity subordinate,
            Runnable action
    ) {
        // Backup is taken before the import; if the action throws, the subordinate's stored data
        // is left unchanged and only the owner's restore runs.
        CompoundTag ownerBackup = new CompoundTag();
        SkillsAPI.exportPlayerData(owner, ownerBackup);

        try {
            SkillsAPI.importPlayerData(owner, getSkillData(subordinate).copy());
            initializeCategories(owner);
            action.run();

            CompoundTag updatedSubordinateData = new CompoundTag();
            SkillsAPI.exportPlayerData(owner, updatedSubordinateData);
            setSkillData(subordinate, updatedSubordinateData);
        } finally {
            SkillsAPI.importPlayerData(owner, ownerBackup);
            SkillsAPI.updateRewards(owner,
                    reward -> !(reward instanceof SubordinateAttributeReward));
        }
    }

    /**
     * Works on whatever profile is currently loaded into the player, which callers arrange to be
     * the subordinate's.
     */
    private static void addKillRewardsToLoadedData(ServerPlayer player, int points, int experience) {
        SkillsAPI.streamCategories().forEach(category -> {
            // With UNLOCK_ALL_CATEGORIES on, locked categories are unlocked first so they receive
            // rewards; otherwise locked categories are skipped.
            if (Config.UNLOCK_ALL_CATEGORIES.get() && !category.isUnlocked(player)) {
                category.unlock(player);
            }

            if (!category.isUnlocked(player)) {
                return;
            }

            if (points > 0) {
                category.addPointsSilently(player, KILL_POINTS_SOURCE, points);
            }

            if (experience > 0) {
                // Categories without an experience source are skipped for experience but can still
                // receive points.
                category.getExperience().ifPresent(categoryExperience -> categoryExperience.addTotal(player, experience));
            }
        });
    }

    /**
     * Does nothing unless UNLOCK_ALL_CATEGORIES is set; applied after every import so the
     * subordinate's profile has every category unlocked.
     */
    private static void initializeCategories(ServerPlayer player) {
        if (!Config.UNLOCK_ALL_CATEGORIES.get()) {
            return;
        }

        SkillsAPI.streamCategories()
                .filter(category -> !category.isUnlocked(player))
                .forEach(category -> category.unlock(player));
    }

    private static Optional<LivingEntity> findLookedAtSubordinate(ServerPlayer player) {
        // Casts along the player's view up to SELECTION_RANGE, considering only other living,
        // pickable, alive entities.
        HitResult hitResult = ProjectileUtil.getHitResultOnViewVector(
                player,
                candidate -> candidate != player
                        && candidate instanceof LivingEntity
                        && candidate.isPickable()
                        && candidate.isAlive(),
                Config.SELECTION_RANGE.get()
        );

        // A block hit, no hit, or an entity that is not this player's subordinate all yield an
        // empty result.
        if (hitResult instanceof EntityHitResult entityHitResult
                && entityHitResult.getEntity() instanceof LivingEntity livingEntity
                && SubordinateHelper.isSubordinate(player, livingEntity)) {
            return Optional.of(livingEntity);
        }

        return Optional.empty();
    }

    /**
     * Checks every server level and returns the first living match; a non-living entity with that
     * UUID is ignored.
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
     * A missing entry is created empty, so a new subordinate imports a blank profile; the returned
     * tag is the live stored one, which callers copy before importing.
     */
    private static CompoundTag getSkillData(LivingEntity entity) {
        CompoundTag root = getOrCreateRoot(entity);
        if (!root.contains(SKILL_DATA_TAG, Tag.TAG_COMPOUND)) {
            root.put(SKILL_DATA_TAG, new CompoundTag());
        }

        return root.getCompound(SKILL_DATA_TAG);
    }

    private static void setSkillData(LivingEntity entity, CompoundTag skillData) {
        // Stores a copy so later changes to the caller's tag cannot alter what the entity holds.
        getOrCreateRoot(entity).put(SKILL_DATA_TAG, skillData.copy());
    }

    private static CompoundTag getOrCreateRoot(LivingEntity entity) {
        CompoundTag persistentData = entity.getPersistentData();
        if (!persistentData.contains(ROOT_TAG, Tag.TAG_COMPOUND)) {
            persistentData.put(ROOT_TAG, new CompoundTag());
        }

        return persistentData.getCompound(ROOT_TAG);
    }

    private static void updateSubordinateRewards(ServerPlayer player, UUID targetId) {
        // The editing target is set before the reward update and the builtin mirror, so both run
        // with this subordinate as the current target.
        SubordinateAttributeReward.setEditingTarget(player.getUUID(), targetId);
        SkillsAPI.updateRewards(player, SubordinateAttributeReward.class);
        BuiltinAttributeRewardMirror.mirrorFor(player, targetId);
    }

    /**
     * Holds the edited subordinate's UUID and a copy of the player's own data to restore on close.
     */
    private record Session(UUID targetId, CompoundTag playerDataBackup) {
    }
}
