// Stand-in for the loader's side annotation: not part of the mod jar.
package net.minecraftforge.api.distmarker;

public @interface OnlyIn {
    Dist value();
}
