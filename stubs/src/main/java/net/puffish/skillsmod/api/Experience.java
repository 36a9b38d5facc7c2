// Replacement for Puffish Skills' category experience.
package net.puffish.skillsmod.api;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

public final class Experience {
    private final Category category;

    Experience(Category category) {
        this.category = category;
    }

    /**
     * Stops at Integer.MAX_VALUE.
     */
    public void addTotal(ServerPlayer player, int amount) {
        CompoundTag data = category.getData(player);
        data.putInt("experience", (int) Math.min(Integer.MAX_VALUE, (long) data.getInt("experience") + amount));
    }
}
