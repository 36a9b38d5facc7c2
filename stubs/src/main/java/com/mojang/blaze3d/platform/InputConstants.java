// Stand-in for Mojang's InputConstants (host stand-in): only the keyboard input type.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {
    }

    public enum Type {
        KEYSYM
    }
}
