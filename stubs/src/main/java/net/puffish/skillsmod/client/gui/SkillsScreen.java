// Replacement for Puffish Skills' skill screen: the console's unlock and lock stand for its clicks.
package net.puffish.skillsmod.client.gui;

import net.minecraft.client.gui.screens.Screen;

public class SkillsScreen extends Screen {
}
