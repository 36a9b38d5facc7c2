/*
 * Declares the common config spec, built once from a shared builder. It holds the range for
 * picking a subordinate to edit, the points and experience a subordinate earns per kill, and
 * whether every skill category is unlocked for a subordinate. Values are read through get() when
 * they are used, so they follow the loaded config.
 */
package com.welrotra.tensurasubskilladdon;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class Config {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.DoubleValue SELECTION_RANGE = BUILDER
            .comment("Maximum distance, in blocks, for selecting a subordinate to edit.")
            .defineInRange("selectionRange", 16.0D, 1.0D, 64.0D);

    public static final ModConfigSpec.IntValue POINTS_PER_KILL = BUILDER
            .comment("How many Puffish skill points a subordinate gains when it kills a mob.")
            .defineInRange("pointsPerKill", 1, 0, 100);

    public static final ModConfigSpec.IntValue EXPERIENCE_PER_KILL = BUILDER
            .comment("How much Puffish skill experience a subordinate gains in each unlocked category when it kills a mob.")
            .defineInRange("experiencePerKill", 0, 0, 100000);

    public static final ModConfigSpec.BooleanValue UNLOCK_ALL_CATEGORIES = BUILDER
            .comment("Whether a subordinate automatically has every loaded Puffish skill category unlocked the first time its tree is opened or it gains points.")
            .define("unlockAllCategories", true);

    /**
     * Must stay after every define call: static fields initialize in order, and a define placed
     * after build() would be left out of the spec registered by the mod constructor.
     */
    static final ModConfigSpec SPEC = BUILDER.build();

    private Config() {
    }
}
