// Stand-in for NeoForge's Dist (host stand-in).
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
