// Stand-in for the loader's side marker: not part of the mod jar.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT
}
