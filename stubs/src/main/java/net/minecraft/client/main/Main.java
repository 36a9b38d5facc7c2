// Stand-in for the game's client entry point (host stand-in): starts the game in a game folder,
// an integrated server with one level and the player Dev standing at 0 0 0, loads the mods and
// the skill categories, then reads the player's actions from standard input, one a line.
package net.minecraft.client.main;

import io.github.manasmods.tensura.util.SubordinateHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.puffish.skillsmod.api.Category;
import net.puffish.skillsmod.api.SkillsAPI;

public final class Main {
    /**
     * Mobs that, as in the game, have no attack damage attribute.
     */
    private static final Set<String> PASSIVE_MOBS = Set.of("sheep", "cow", "pig", "chicken");
    private final Path gameDir;
    private final Minecraft minecraft;

    public Main(Path gameDir) throws Exception {
        this.gameDir = gameDir;
        // NeoForge.EVENT_BUS is swapped for a fresh bus on each start here, while in NeoForge it
        // is a final field built once.
        NeoForge.EVENT_BUS = BusBuilder.builder().build();
        KeyMapping.ALL.clear();
        SkillsAPI.reset();
        minecraft = new Minecraft(new MinecraftServer(), new ServerPlayer(UUID.randomUUID(), "Dev"));
        ModLoader.loadMods(gameDir, Dist.CLIENT);
        KeyMapping.ALL.forEach(mapping -> System.out.println("Key mapping " + mapping));
        SkillsAPI.loadCategories(minecraft.server, gameDir);
        minecraft.server.getPlayerList().placeNewPlayer(minecraft.server.overworld(), minecraft.player);
    }

    public static void main(String[] args) throws Exception {
        Main game = new Main(Path.of(args.length > 0 ? args[0] : "."));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                game.execute(line);
            } catch (RuntimeException exception) {
                System.out.println("Error: " + exception);
            }
        }
    }

    /**
     * One action: spawn NAME X Y Z [OWNER], look X Y Z, key K, tick N, esc, kill KILLER VICTIM,
     * respawn NAME, logout, show NAME|me, unlock CATEGORY [SKILL], lock CATEGORY SKILL,
     * points CATEGORY N, reload.
     */
    public void execute(String line) throws IOException {
        String[] words = line.trim().split("\\s+");
        ServerPlayer player = minecraft.player;
        ServerLevel level = minecraft.server.overworld();
        switch (words[0]) {
            case "spawn" -> {
                LivingEntity mob = createMob(UUID.randomUUID(), words[1], new CompoundTag());
                for (int axis = 0; axis < 3; axis++) {
                    mob.position[axis] = Double.parseDouble(words[axis + 2]);
                }
                if (words.length > 5) {
                    // OWNER me is the player; any other name is an offline player's.
                    SubordinateHelper.setSubordinateOwnerUUID(mob, words[5].equals("me") ? player.getUUID()
                            : UUID.nameUUIDFromBytes(("OfflinePlayer:" + words[5]).getBytes(StandardCharsets.UTF_8)));
                }
                level.addFreshEntity(mob);
            }
            case "look" -> {
                double[] direction = new double[3];
                for (int axis = 0; axis < 3; axis++) {
                    direction[axis] = Double.parseDouble(words[axis + 1]) - player.position[axis] - (axis == 1 ? ProjectileUtil.EYE_HEIGHT : 0);
                }
                double length = Math.sqrt(direction[0] * direction[0] + direction[1] * direction[1] + direction[2] * direction[2]);
                for (int axis = 0; axis < 3; axis++) {
                    player.lookDirection[axis] = direction[axis] / length;
                }
            }
            // GLFW's letter keys are their capital letters' codes.
            case "key" -> KeyMapping.click(Character.toUpperCase(words[1].charAt(0)));
            case "tick" -> {
                // Each tick posts the client tick and then drains the server's queued tasks on
                // this one thread, where the game runs the integrated server on a thread of its
                // own.
                for (int tick = 0; tick < Integer.parseInt(words[1]); tick++) {
                    NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
                    minecraft.server.tickServer();
                }
            }
            case "esc" -> minecraft.screen = null;
            // The victim is left standing, so that it can be killed again.
            case "kill" -> NeoForge.EVENT_BUS.post(new LivingDeathEvent((LivingEntity) find(words[2]), new DamageSource(find(words[1]))));
            case "respawn" -> {
                LivingEntity old = (LivingEntity) find(words[1]);
                level.removeEntity(old);
                LivingEntity fresh = createMob(old.getUUID(), words[1], old.getPersistentData().copy());
                System.arraycopy(old.position, 0, fresh.position, 0, 3);
                level.addFreshEntity(fresh);
            }
            case "logout" -> {
                minecraft.server.getPlayerList().remove(player);
                minecraft.screen = null;
                // The same player object rejoins here, whereas the game builds a new ServerPlayer
                // for each login.
                minecraft.server.getPlayerList().placeNewPlayer(level, player);
            }
            case "show" -> show(find(words[1]));
            // unlock CATEGORY alone is the admin command that unlocks a category for the player.
            case "unlock", "lock" -> {
                Category category = findCategory(words[1]);
                if (words.length == 2) {
                    category.unlock(player);
                    return;
                }
                boolean done = words[0].equals("unlock") ? category.unlockSkill(player, words[2]) : category.lockSkill(player, words[2]);
                System.out.println((done ? "Done" : "Refused") + ", points left " + category.getPointsLeft(player));
            }
            case "points" -> findCategory(words[1]).addPointsSilently(player, ResourceLocation.fromNamespaceAndPath("puffish_skills", "command"), Integer.parseInt(words[2]));
            case "reload" -> SkillsAPI.loadCategories(minecraft.server, gameDir);
            default -> System.out.println("Unknown action " + words[0]);
        }
    }

    /**
     * me is the player; any other name is a loaded entity's.
     */
    public Entity find(String name) {
        if (name.equals("me")) {
            return minecraft.player;
        }
        for (Entity entity : minecraft.server.overworld().getAllEntities()) {
            if (entity.getDisplayName().getString().equals(name)) {
                return entity;
            }
        }
        throw new IllegalArgumentException("No entity " + name);
    }

    private static LivingEntity createMob(UUID id, String name, CompoundTag persistentData) {
        LivingEntity mob = new LivingEntity(id, name, persistentData);
        if (PASSIVE_MOBS.contains(name)) {
            mob.getAttributes().remove(BuiltInRegistries.ATTRIBUTE.get(ResourceLocation.fromNamespaceAndPath("minecraft", "generic.attack_damage")));
        }
        return mob;
    }

    private static Category findCategory(String name) {
        ResourceLocation id = ResourceLocation.tryParse(name.contains(":") ? name : "puffish_skills:" + name);
        return SkillsAPI.streamCategories().filter(category -> category.getId().equals(id)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No category " + name));
    }

    private void show(Entity entity) {
        LivingEntity living = (LivingEntity) entity;
        System.out.println(entity.getDisplayName().getString() + " health " + living.getHealth() + "/" + living.getMaxHealth());
        living.getAttributes().forEach((attribute, instance) -> System.out.println("  " + BuiltInRegistries.ATTRIBUTE.getKey(attribute) + " " + instance));
        System.out.println("  persistent data " + entity.getPersistentData());
        if (entity == minecraft.player) {
            CompoundTag skills = new CompoundTag();
            SkillsAPI.exportPlayerData(minecraft.player, skills);
            System.out.println("  skills " + skills);
        }
    }
}
