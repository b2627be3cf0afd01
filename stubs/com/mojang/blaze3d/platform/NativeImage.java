// Stand-in for Mojang's com.mojang.blaze3d.platform.NativeImage (plain: ARGB pixels in an array).
package com.mojang.blaze3d.platform;

/** An image in memory. */
public class NativeImage {
    private final int width;
    private final int height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean clear) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /**
     * There is no bounds check: an x past the width writes into the next row, where Minecraft
     * throws IllegalArgumentException.
     */
    public void setPixel(int x, int y, int argb) { pixels[y * width + x] = argb; }
}
