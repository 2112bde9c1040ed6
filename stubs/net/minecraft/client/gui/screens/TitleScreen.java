// Stand-in for the game's title screen: not part of the mod jar.
package net.minecraft.client.gui.screens;

public class TitleScreen extends Screen {
}
