// Replacement for Puffish Skills' API, doing its work: categories loaded from the game folder's
// skills/*.json, each player's data in the layout that export and import use,
// {categories: {"<id>": {unlocked, experience, unlocked_skills: [ids], points: {"<source>": n}}}},
// and rewards updated with the number of the player's unlocked skills that hold them.
package net.puffish.skillsmod.api;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.puffish.skillsmod.api.reward.Reward;
import net.puffish.skillsmod.api.reward.RewardConfigContext;
import net.puffish.skillsmod.api.util.Problem;
import net.puffish.skillsmod.api.util.Result;
import net.puffish.skillsmod.client.gui.SkillsScreen;
import net.puffish.skillsmod.reward.builtin.AttributeReward;

public final class SkillsAPI {
    private static final Map<ResourceLocation, Function<RewardConfigContext, Result<? extends Reward, Problem>>> REWARD_TYPES = new HashMap<>(
            Map.of(AttributeReward.ID, AttributeReward::parse));
    private static final List<SkillEventListener> UNLOCK_LISTENERS = new ArrayList<>();
    private static final List<SkillEventListener> LOCK_LISTENERS = new ArrayList<>();
    private static final Map<UUID, CompoundTag> PLAYER_DATA = new HashMap<>();
    private static final List<Category> CATEGORIES = new ArrayList<>();

    private SkillsAPI() {
    }

    public interface SkillEventListener {
        void onSkillEvent(ServerPlayer player, Category category, String skillId);
    }

    public static void registerReward(ResourceLocation type, Function<RewardConfigContext, Result<? extends Reward, Problem>> factory) {
        REWARD_TYPES.put(type, factory);
    }

    public static void registerSkillUnlockEvent(SkillEventListener listener) {
        UNLOCK_LISTENERS.add(listener);
    }

    public static void registerSkillLockEvent(SkillEventListener listener) {
        LOCK_LISTENERS.add(listener);
    }

    public static Stream<Category> streamCategories() {
        return CATEGORIES.stream();
    }

    public static void exportPlayerData(ServerPlayer player, CompoundTag tag) {
        tag.put("categories", getCategoriesData(player).copy());
    }

    /**
     * A plain int points value is read as the source puffish_skills:legacy.
     */
    public static void importPlayerData(ServerPlayer player, CompoundTag tag) {
        CompoundTag categories = tag.getCompound("categories").copy();
        for (String id : categories.getAllKeys()) {
            CompoundTag category = categories.getCompound(id);
            if (category.get("points") instanceof IntTag legacyPoints) {
                CompoundTag sources = new CompoundTag();
                sources.putInt("puffish_skills:legacy", legacyPoints.getAsInt());
                category.put("points", sources);
            }
        }
        PLAYER_DATA.put(player.getUUID(), categories);
    }

    /**
     * The player argument is ignored and the local client's screen is set, whereas Puffish Skills
     * opens the screen on that player's own client.
     */
    public static void openScreen(ServerPlayer player) {
        Minecraft.getInstance().screen = new SkillsScreen();
    }

    public static void updateRewards(ServerPlayer player, Predicate<Reward> filter) {
        CATEGORIES.forEach(category -> category.updateRewards(player, filter));
    }

    public static void updateRewards(ServerPlayer player, Class<? extends Reward> type) {
        updateRewards(player, type::isInstance);
    }

    /**
     * Host entry point at game start: forgets the listeners, the player data and the categories.
     */
    public static void reset() {
        UNLOCK_LISTENERS.clear();
        LOCK_LISTENERS.clear();
        PLAYER_DATA.clear();
        CATEGORIES.clear();
    }

    /**
     * Host entry point at game start and on reload: disposes every reward, then loads the game
     * folder's skills/*.json as categories puffish_skills:<file name>.
     */
    public static void loadCategories(MinecraftServer server, Path gameDir) throws IOException {
        CATEGORIES.forEach(category -> category.dispose(server));
        CATEGORIES.clear();
        Path folder = gameDir.resolve("skills");
        if (!Files.isDirectory(folder)) {
            return;
        }
        try (Stream<Path> files = Files.list(folder)) {
            for (Path file : files.filter(path -> path.toString().endsWith(".json")).sorted().toList()) {
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath("puffish_skills", file.getFileName().toString().replaceAll("\\.json$", ""));
                CATEGORIES.add(Category.load(id, JsonParser.parseString(Files.readString(file)).getAsJsonObject()));
            }
        }
    }

    static Function<RewardConfigContext, Result<? extends Reward, Problem>> getRewardType(ResourceLocation type) {
        return REWARD_TYPES.get(type);
    }

    static CompoundTag getCategoriesData(ServerPlayer player) {
        return PLAYER_DATA.computeIfAbsent(player.getUUID(), id -> new CompoundTag());
    }

    static void notifyListeners(boolean unlocked, ServerPlayer player, Category category, String skillId) {
        (unlocked ? UNLOCK_LISTENERS : LOCK_LISTENERS).forEach(listener -> listener.onSkillEvent(player, category, skillId));
    }
}
