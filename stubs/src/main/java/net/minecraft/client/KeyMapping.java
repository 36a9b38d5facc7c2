// Stand-in for Minecraft's KeyMapping (host stand-in): a key press clicks every registered mapping
// on that key whose context is active; consumeClick takes one click back.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.neoforge.client.settings.KeyConflictContext;

public class KeyMapping {
    /**
     * Filled by RegisterKeyMappingsEvent.
     */
    public static final List<KeyMapping> ALL = new ArrayList<>();
    private final String name;
    private final KeyConflictContext context;
    private final int key;
    private final String category;
    private int clickCount;

    public KeyMapping(String name, KeyConflictContext context, InputConstants.Type type, int key, String category) {
        this.name = name;
        this.context = context;
        this.key = key;
        this.category = category;
    }

    public static void click(int key) {
        ALL.stream().filter(mapping -> mapping.key == key && mapping.context.isActive()).forEach(mapping -> mapping.clickCount++);
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    @Override
    public String toString() {
        return name + " on " + (char) key + " in " + category;
    }
}
