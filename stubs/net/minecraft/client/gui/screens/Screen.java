// Stand-in for the game's screens: not part of the mod jar.
package net.minecraft.client.gui.screens;

public class Screen {
}
