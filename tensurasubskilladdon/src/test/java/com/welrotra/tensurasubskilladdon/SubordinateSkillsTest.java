/*
 * Drives the mod end to end through text actions and checks what follows in the log, the open
 * screen, attribute values and entity NBT. Every test calls start first, which writes the common
 * config, copies the example combat category when no skills folder exists yet, routes standard
 * output and error into one buffer and builds the game. The run method then executes actions line
 * by line and returns only what they printed. The helpers read the live state of a named entity or
 * the client player's exported skill data, so a test can compare values before and after a
 * session.
 */
package com.welrotra.tensurasubskilladdon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.puffish.skillsmod.api.SkillsAPI;
import net.puffish.skillsmod.client.gui.SkillsScreen;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each job run as the player runs it: the stand-in game loads the mod from its folder and takes the
 * player's actions. The game folder holds example/skills/combat.json unless a test writes another.
 */
class SubordinateSkillsTest {
    /**
     * Spawns a wolf three blocks away with me as its last argument, aims one block up at it,
     * presses V and runs one tick so the press is handled; tests append their edits to this
     * string.
     */
    private static final String OPEN_WOLF = "spawn wolf 0 0 3 me\nlook 0 1 3\nkey V\ntick 1";
    /**
     * Collects both standard output and standard error from start onward; run clears it, so until
     * the first run it still holds the start-up log.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    /**
     * JUnit gives each test a fresh directory, so config and skills files written by one test
     * never reach another.
     */
    @TempDir
    Path gameDir;
    /**
     * Reassigned when a test rebuilds the game to load its config again.
     */
    private Main game;

    private void start(String config) throws Exception {
        // The config file is written before the game is built so the loaded settings reflect it;
        // an empty string leaves every setting at its default.
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/tensurasubskilladdon-common.toml"), config);
        // The example category is copied only when no skills folder exists, so a test that
        // prepares its own folder before start keeps its files.
        if (!Files.exists(gameDir.resolve("skills"))) {
            Files.createDirectories(gameDir.resolve("skills"));
            // The relative path resolves against the working directory, so the tests expect to run
            // from the module folder with example beside it.
            Files.copy(Path.of("../example/skills/combat.json"), gameDir.resolve("skills/combat.json"));
        }
        // Autoflush makes each print land in the buffer at once, and sending both streams to one
        // buffer lets tests see problems printed to either.
        PrintStream printer = new PrintStream(output, true);
        System.setOut(printer);
        System.setErr(printer);
        game = new Main(gameDir);
    }

    /**
     * Runs the actions and returns what the game printed meanwhile.
     */
    private String run(String actions) throws Exception {
        // Clearing first means the returned text holds only what these actions printed.
        output.reset();
        for (String action : actions.split("\n")) {
            game.execute(action);
        }
        return output.toString();
    }

    /**
     * Because of the cast, every name passed here must belong to a living entity.
     */
    private LivingEntity entity(String name) {
        return (LivingEntity) game.find(name);
    }

    /**
     * Looks the attribute up by id, wraps it in a holder and returns the computed value, so
     * modifiers added by rewards are included.
     */
    private double attribute(String entity, String attribute) {
        return entity(entity).getAttribute(new Holder<>(BuiltInRegistries.ATTRIBUTE.get(ResourceLocation.tryParse(attribute)))).getValue();
    }

    /**
     * An absent compound reads as an empty one, so tests compare against a new CompoundTag to
     * check that nothing was stored.
     */
    private CompoundTag storedTree(String entity) {
        return entity(entity).getPersistentData().getCompound(TensuraSubSkillAddon.MODID).getCompound("PuffishSkillData");
    }

    private CompoundTag storedCombat(String entity) {
        return storedTree(entity).getCompound("categories").getCompound("puffish_skills:combat");
    }

    /**
     * Nests one tag under one key; chained calls build stored data by hand, as the mirroring and
     * legacy tests do.
     */
    private static CompoundTag wrap(String key, Tag tag) {
        CompoundTag compound = new CompoundTag();
        compound.put(key, tag);
        return compound;
    }

    /**
     * Exports the client player's current skill data as text, so a test can check that the
     * player's own tree comes back unchanged after a session.
     */
    private String playerTree() {
        CompoundTag data = new CompoundTag();
        SkillsAPI.exportPlayerData(Minecraft.getInstance().player, data);
        return data.toString();
    }

    @Test
    void startRegistersEverything() throws Exception {
        start("");
        // Read straight from the buffer, since no run has cleared it yet.
        String log = output.toString();
        assertTrue(log.contains("Loaded Tensura subordinate Puffish skill integration"));
        assertTrue(log.contains("Key mapping key.tensurasubskilladdon.open_subordinate_skills on V in key.categories.tensurasubskilladdon"));
        // Both reward types of combat.json load, so no problem is printed.
        assertFalse(log.contains("Category"));
        // Both payloads are expected to be registered in the client-to-server direction.
        assertTrue(PayloadRegistrar.TO_SERVER.containsKey(ResourceLocation.tryParse("tensurasubskilladdon:open_subordinate_skills")));
        assertTrue(PayloadRegistrar.TO_SERVER.containsKey(ResourceLocation.tryParse("tensurasubskilladdon:close_subordinate_skills")));
    }

    @Test
    void settingsComeFromTheFileAndAreCorrected() throws Exception {
        // 500.0 is expected to come back as 64.0 and -1 as 0, so out-of-range values are corrected
        // on load.
        start("selectionRange = 500.0\npointsPerKill = 3\nexperiencePerKill = -1\nunlockAllCategories = false\n");
        assertEquals(64.0, Config.SELECTION_RANGE.get());
        assertEquals(3, Config.POINTS_PER_KILL.get());
        assertEquals(0, Config.EXPERIENCE_PER_KILL.get());
        assertFalse(Config.UNLOCK_ALL_CATEGORIES.get());
        // Without the file, the rebuilt game is expected to fall back to the defaults: range 16.0,
        // one point per kill and every category unlocked.
        Files.delete(gameDir.resolve("config/tensurasubskilladdon-common.toml"));
        game = new Main(gameDir);
        assertEquals(16.0, Config.SELECTION_RANGE.get());
        assertEquals(1, Config.POINTS_PER_KILL.get());
        assertTrue(Config.UNLOCK_ALL_CATEGORIES.get());
    }

    @Test
    void vOpensTheLookedAtSubordinatesTree() throws Exception {
        start("");
        assertTrue(run(OPEN_WOLF).contains("[action bar] Editing wolf's skills"));
        assertTrue(Minecraft.getInstance().screen instanceof SkillsScreen);
        // The exported client data now shows an unlocked category, because the wolf's tree is
        // loaded in place of the player's.
        assertTrue(playerTree().contains("unlocked:1b"));
        // The key's context is IN_GAME, so V does nothing while the screen is open.
        assertEquals("", run("key V\ntick 1"));
    }

    @Test
    void vRefusesWhatIsNotTheOwnSubordinateInRange() throws Exception {
        // With a range of 2.0, the zombie at z 1 is near enough but not owned, and the owned wolf
        // at z 6 is too far.
        start("selectionRange = 2.0");
        String ownTree = playerTree();
        String message = "[action bar] Look at one of your subordinates to edit its skills.";
        // With nothing looked at, the same refusal is printed.
        assertTrue(run("key V\ntick 1").contains(message));
        assertTrue(run("spawn zombie 0 0 1\nlook 0 1 1\nkey V\ntick 1").contains(message));
        assertTrue(run("spawn wolf 0 0 6 me\nlook 0 1 6\nkey V\ntick 1").contains(message));
        // After three refusals no screen is open, the player's tree is unchanged and the wolf has
        // no stored tree.
        assertNull(Minecraft.getInstance().screen);
        assertEquals(ownTree, playerTree());
        assertEquals(new CompoundTag().toString(), storedTree("wolf").toString());
    }

    @Test
    void editsLandOnTheSubordinateAtOnce() throws Exception {
        start("");
        // Three points pay for the three unlocks.
        run(OPEN_WOLF + "\npoints combat 3\nunlock combat tough_1\nunlock combat tough_2\nunlock combat strong_1");
        // Two tough unlocks give 28 and one gives 24 further down, so each adds 4 over a base of
        // 20; strong_1 takes attack damage from 2 to 4.
        assertEquals(28.0, attribute("wolf", "minecraft:generic.max_health"));
        assertEquals(4.0, attribute("wolf", "minecraft:generic.attack_damage"));
        // The player's own values stay at their bases, so the rewards reach only the wolf.
        assertEquals(20.0, attribute("me", "minecraft:generic.max_health"));
        assertEquals(2.0, attribute("me", "minecraft:generic.attack_damage"));
        // The built-in attribute reward is copied into the wolf's stored modifier list with the
        // source builtin_attribute.
        assertTrue(entity("wolf").getPersistentData().toString().contains("Source:\"builtin_attribute\",Attribute:\"minecraft:generic.attack_damage\""));
        // With all three points spent and strong_1 already unlocked, a second unlock is expected
        // to print Refused.
        assertTrue(run("unlock combat strong_1").contains("Refused"));
        // A lower count takes a modifier off and brings health down to the new maximum.
        entity("wolf").setHealth(28);
        run("lock combat tough_2\nlock combat strong_1");
        assertEquals(24.0, attribute("wolf", "minecraft:generic.max_health"));
        assertEquals(24.0f, entity("wolf").getHealth());
        assertEquals(2.0, attribute("wolf", "minecraft:generic.attack_damage"));
    }

    @Test
    void mirroringReplacesOnlyBuiltInStoredModifiers() throws Exception {
        start("");
        run("spawn wolf 0 0 3 me");
        // A stored modifier from another source, written in the same fields the built-in entries
        // use.
        CompoundTag other = new CompoundTag();
        other.putString("Source", "other");
        other.putString("Attribute", "minecraft:generic.armor");
        other.putString("Id", "tensurasubskilladdon:other");
        other.putDouble("Amount", 5);
        other.putString("Operation", "ADD_VALUE");
        ListTag stored = new ListTag();
        stored.add(other);
        // The list is placed under the mod's compound before the session opens, so the unlock has
        // to rewrite the list around it.
        entity("wolf").getPersistentData().put(TensuraSubSkillAddon.MODID, wrap("SubordinateAttributeModifiers", stored));
        run("look 0 1 3\nkey V\ntick 1\npoints combat 1\nunlock combat strong_1");
        String data = entity("wolf").getPersistentData().toString();
        // Both sources are present afterwards: the unlock adds the built-in entry and leaves the
        // other one in place.
        assertTrue(data.contains("Source:\"other\""));
        assertTrue(data.contains("Source:\"builtin_attribute\""));
    }

    @Test
    void closingSavesTheTreeAndRestoresThePlayers() throws Exception {
        start("");
        // The player first spends a point of their own on strong_1, which puts their attack damage
        // at 4.
        run("unlock combat\npoints combat 1\nunlock combat strong_1");
        String ownTree = playerTree();
        // After esc, 39 ticks are not enough for the save.
        run(OPEN_WOLF + "\npoints combat 1\nunlock combat tough_1\nesc\ntick 39");
        assertFalse(storedTree("wolf").toString().contains("tough_1"));
        // The 40th tick writes the wolf's tree, with tough_1 as its only unlocked skill.
        run("tick 1");
        assertEquals("[\"tough_1\"]", storedCombat("wolf").get("unlocked_skills").toString());
        // The player's tree and its strong_1 reward are back, and the wolf keeps the 24 health
        // from tough_1.
        assertEquals(ownTree, playerTree());
        assertEquals(4.0, attribute("me", "minecraft:generic.attack_damage"));
        assertEquals(24.0, attribute("wolf", "minecraft:generic.max_health"));
    }

    @Test
    void closingDiscardsEditsOfAnUnloadedSubordinate() throws Exception {
        start("");
        String ownTree = playerTree();
        run(OPEN_WOLF + "\npoints combat 1\nunlock combat tough_1");
        // The reference is kept so the wolf's data can still be read after it leaves the level.
        LivingEntity wolf = entity("wolf");
        // The wolf is removed before the session closes; the 45 ticks then outlast the 40-tick
        // wait, and the edits are expected to be dropped rather than written to the removed wolf.
        Minecraft.getInstance().server.overworld().removeEntity(wolf);
        run("esc\ntick 45");
        assertFalse(wolf.getPersistentData().toString().contains("tough_1"));
        assertEquals(ownTree, playerTree());
    }

    @Test
    void rewardConfigReportsEveryBadFieldAndReloadDisposes() throws Exception {
        start("");
        run(OPEN_WOLF + "\npoints combat 1\nunlock combat tough_1");
        assertEquals(24.0, attribute("wolf", "minecraft:generic.max_health"));
        // The new file has a subordinate_attribute reward with no value and an unknown operation,
        // which makes two problems at once.
        Files.writeString(gameDir.resolve("skills/combat.json"), "{\"definitions\": {\"tough\": {\"cost\": 1, \"rewards\": [{"
                + "\"type\": \"tensurasubskilladdon:subordinate_attribute\", \"data\": {\"attribute\": \"minecraft:generic.max_health\", "
                + "\"operation\": \"times\"}}]}}, \"skills\": {\"tough_1\": \"tough\"}}");
        String printed = run("reload");
        // Both problems appear in one line, joined by a semicolon after the category and
        // definition, so parsing goes on past the first bad field.
        assertTrue(printed.contains("Category puffish_skills:combat, definition tough: Missing property `value`; Expected a valid attribute operation, got `\"times\"`"));
        // The reload disposes the old reward, so the wolf's maximum health falls from 24 back to
        // 20.
        assertEquals(20.0, attribute("wolf", "minecraft:generic.max_health"));
    }

    @Test
    void killsRewardTheStoredTree() throws Exception {
        // Points per kill stay at their default of one.
        start("experiencePerKill = 5");
        // In kill, the first name is the killer, so the wolf scores two kills.
        run("spawn wolf 0 0 3 me\nspawn zombie 5 0 0\nkill wolf zombie\nkill wolf zombie");
        // Two kills give 2 × 5 = 10 experience and 2 × 1 points under the subordinate_kills
        // source, in a combat category that starts unlocked.
        assertEquals("{unlocked:1b,experience:10,unlocked_skills:[],points:{tensurasubskilladdon:subordinate_kills:2}}", storedCombat("wolf").toString());
        // A stray spawned with alex as its last argument earns nothing for its kill.
        run("spawn stray 0 0 9 alex\nkill stray zombie\nkill zombie wolf");
        assertEquals(new CompoundTag().toString(), storedTree("stray").toString());
    }

    @Test
    void killsRewardTheLoadedTreeOnlyWhileItIsEdited() throws Exception {
        start("");
        // The wolf kills while its tree is open for editing; the dog, also spawned with me, then
        // kills the wolf.
        run(OPEN_WOLF + "\nspawn dog 9 0 0 me\nkill wolf dog\nkill dog wolf");
        // The dog's stored tree is expected to stay empty while the session is open.
        assertEquals(new CompoundTag().toString(), storedTree("dog").toString());
        // Closing saves the loaded tree, and the kill made during editing shows up as one
        // subordinate_kills point.
        run("esc\ntick 45");
        assertEquals("{tensurasubskilladdon:subordinate_kills:1}", storedCombat("wolf").get("points").toString());
    }

    @Test
    void noKillRewardsWhenBothAmountsAreZero() throws Exception {
        // Only points per kill is set to zero; with experience per kill at its default, a kill is
        // expected to write nothing, not even an unlocked category.
        start("pointsPerKill = 0");
        run("spawn wolf 0 0 3 me\nspawn zombie 5 0 0\nkill wolf zombie");
        assertEquals(new CompoundTag().toString(), storedTree("wolf").toString());
    }

    @Test
    void storedKillRewardsKeepLockedAndAbsentCategoriesAndLegacyPoints() throws Exception {
        // The test prepares the skills folder itself, with magic as a copy of combat, so start
        // skips its own copy.
        Files.createDirectories(gameDir.resolve("skills"));
        Files.copy(Path.of("../example/skills/combat.json"), gameDir.resolve("skills/combat.json"));
        Files.copy(Path.of("../example/skills/combat.json"), gameDir.resolve("skills/magic.json"));
        // Categories are not unlocked by default here, so the magic category is expected to stay
        // absent from the stored tree.
        start("unlockAllCategories = false\nexperiencePerKill = 10");
        run("spawn wolf 0 0 3 me\nspawn zombie 5 0 0");
        CompoundTag combat = new CompoundTag();
        combat.putBoolean("unlocked", true);
        // 2147483642 plus 10 experience would pass the int maximum, and the expected value stops
        // at 2147483647.
        combat.putInt("experience", Integer.MAX_VALUE - 5);
        combat.putInt("points", 3);
        entity("wolf").getPersistentData().put(TensuraSubSkillAddon.MODID,
                wrap("PuffishSkillData", wrap("categories", wrap("puffish_skills:combat", combat))));
        run("kill wolf zombie");
        // Experience stays within an int, and the plain int points become the legacy source.
        String rewarded = "{puffish_skills:combat:{unlocked:1b,experience:2147483647,points:"
                + "{puffish_skills:legacy:3,tensurasubskilladdon:subordinate_kills:1}}}";
        assertEquals(rewarded, storedTree("wolf").getCompound("categories").toString());
        // Locking the category by hand makes the next kill add nothing: experience and points stay
        // as they were.
        storedCombat("wolf").putBoolean("unlocked", false);
        run("kill wolf zombie");
        assertEquals(rewarded.replace("unlocked:1b", "unlocked:0b"), storedTree("wolf").getCompound("categories").toString());
    }

    @Test
    void storedModifiersComeBackOnRespawn() throws Exception {
        start("");
        // After the save the wolf respawns, and its join to the level is expected to bring the
        // stored strong_1 modifier back.
        run(OPEN_WOLF + "\npoints combat 1\nunlock combat strong_1\nesc\ntick 45\nrespawn wolf");
        // The base of 2 plus 2 from strong_1.
        assertEquals(4.0, attribute("wolf", "minecraft:generic.attack_damage"));
    }

    @Test
    void logoutRestoresThePlayersTreeUnsaved() throws Exception {
        start("");
        String ownTree = playerTree();
        // Logging out with the session open restores the player's tree and saves nothing to the
        // wolf.
        run(OPEN_WOLF + "\npoints combat 1\nunlock combat tough_1\nlogout");
        assertEquals(ownTree, playerTree());
        assertEquals(new CompoundTag().toString(), storedTree("wolf").toString());
    }
}
