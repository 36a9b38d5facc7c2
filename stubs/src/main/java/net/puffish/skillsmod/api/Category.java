// Replacement for Puffish Skills' Category: one skills/<name>.json file, its skill definitions
// (cost and rewards) and its skills, working on each player's data.
package net.puffish.skillsmod.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.puffish.skillsmod.api.reward.Reward;
import net.puffish.skillsmod.api.reward.RewardConfigContext;
import net.puffish.skillsmod.api.reward.RewardDisposeContext;
import net.puffish.skillsmod.api.reward.RewardUpdateContext;
import net.puffish.skillsmod.api.util.Problem;
import net.puffish.skillsmod.api.util.Result;

public final class Category {
    private static final String UNLOCKED_SKILLS = "unlocked_skills";
    private final ResourceLocation id;
    private final boolean hasExperience;
    private final Map<String, Definition> definitions = new LinkedHashMap<>();
    /**
     * Skill id to definition id.
     */
    private final Map<String, String> skills = new LinkedHashMap<>();

    private Category(ResourceLocation id, boolean hasExperience) {
        this.id = id;
        this.hasExperience = hasExperience;
    }

    /**
     * A reward that fails to load is left out, and its problems are printed with the category.
     */
    static Category load(ResourceLocation id, JsonObject json) {
        Category category = new Category(id, json.has("experience") && json.get("experience").getAsBoolean());
        json.getAsJsonObject("definitions").entrySet().forEach(entry -> {
            JsonObject definition = entry.getValue().getAsJsonObject();
            List<Reward> rewards = new ArrayList<>();
            for (JsonElement element : definition.getAsJsonArray("rewards")) {
                JsonObject reward = element.getAsJsonObject();
                var factory = SkillsAPI.getRewardType(ResourceLocation.tryParse(reward.get("type").getAsString()));
                Result<? extends Reward, Problem> result = factory == null
                        ? Result.failure(Problem.message("Unknown reward type `" + reward.get("type").getAsString() + "`"))
                        : factory.apply(new RewardConfigContext(reward.get("data")));
                result.getSuccess().ifPresent(rewards::add);
                result.ifFailure(problem -> System.out.println("Category " + id + ", definition " + entry.getKey() + ": " + problem));
            }
            category.definitions.put(entry.getKey(), new Definition(definition.has("cost") ? definition.get("cost").getAsInt() : 1, rewards));
        });
        json.getAsJsonObject("skills").entrySet().forEach(entry -> category.skills.put(entry.getKey(), entry.getValue().getAsString()));
        return category;
    }

    public ResourceLocation getId() {
        return id;
    }

    public boolean isUnlocked(ServerPlayer player) {
        return read(player).getBoolean("unlocked");
    }

    public void unlock(ServerPlayer player) {
        getData(player).putBoolean("unlocked", true);
    }

    public void addPointsSilently(ServerPlayer player, ResourceLocation source, int count) {
        CompoundTag sources = getData(player).getCompound("points");
        sources.putInt(source.toString(), sources.getInt(source.toString()) + count);
    }

    public Optional<Experience> getExperience() {
        return hasExperience ? Optional.of(new Experience(this)) : Optional.empty();
    }

    /**
     * The points of every source less the costs of the unlocked skills.
     */
    public int getPointsLeft(ServerPlayer player) {
        CompoundTag sources = getData(player).getCompound("points");
        int points = sources.getAllKeys().stream().mapToInt(sources::getInt).sum();
        for (Tag skill : read(player).getList(UNLOCKED_SKILLS, Tag.TAG_STRING)) {
            Definition definition = definitionOf(skill);
            points -= definition == null ? 0 : definition.cost();
        }
        return points;
    }

    /**
     * A click on a locked skill in the skill screen. Refused unless the category is unlocked and the
     * skill affordable; otherwise updates its definition's rewards, then calls the listeners.
     */
    public boolean unlockSkill(ServerPlayer player, String skillId) {
        Definition definition = definitions.get(skills.get(skillId));
        ListTag unlocked = getData(player).getList(UNLOCKED_SKILLS, Tag.TAG_STRING);
        if (definition == null || !isUnlocked(player) || unlocked.contains(new StringTag(skillId)) || getPointsLeft(player) < definition.cost()) {
            return false;
        }
        unlocked.add(new StringTag(skillId));
        updateRewards(player, definition.rewards()::contains);
        SkillsAPI.notifyListeners(true, player, this, skillId);
        return true;
    }

    public boolean lockSkill(ServerPlayer player, String skillId) {
        Definition definition = definitions.get(skills.get(skillId));
        if (definition == null || !getData(player).getList(UNLOCKED_SKILLS, Tag.TAG_STRING).remove(new StringTag(skillId))) {
            return false;
        }
        updateRewards(player, definition.rewards()::contains);
        SkillsAPI.notifyListeners(false, player, this, skillId);
        return true;
    }

    void updateRewards(ServerPlayer player, Predicate<Reward> filter) {
        for (Definition definition : definitions.values()) {
            int count = (int) read(player).getList(UNLOCKED_SKILLS, Tag.TAG_STRING).stream().filter(skill -> definitionOf(skill) == definition).count();
            definition.rewards().stream().filter(filter).forEach(reward -> reward.update(new RewardUpdateContext(player, count)));
        }
    }

    void dispose(MinecraftServer server) {
        definitions.values().forEach(definition -> definition.rewards().forEach(reward -> reward.dispose(new RewardDisposeContext(server))));
    }

    /**
     * The player's data of this category, created with its lists when missing.
     */
    CompoundTag getData(ServerPlayer player) {
        CompoundTag data = read(player);
        SkillsAPI.getCategoriesData(player).put(id.toString(), data);
        if (!data.contains(UNLOCKED_SKILLS, Tag.TAG_LIST)) {
            data.put(UNLOCKED_SKILLS, new ListTag());
        }
        if (!data.contains("points", Tag.TAG_COMPOUND)) {
            data.put("points", new CompoundTag());
        }
        return data;
    }

    /**
     * Read-only: a category the player has no data for reads as an empty tag that is not stored.
     */
    private CompoundTag read(ServerPlayer player) {
        return SkillsAPI.getCategoriesData(player).getCompound(id.toString());
    }

    private Definition definitionOf(Tag skill) {
        return definitions.get(skills.get(((StringTag) skill).value()));
    }

    private record Definition(int cost, List<Reward> rewards) {
    }
}
