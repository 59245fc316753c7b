/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no package registry serves: only the
 * members the game calls, drawn through the emulator's MIDP Graphics (see DirectUtils).
 */
package com.nokia.mid.ui;

public interface DirectGraphics {

    int FLIP_HORIZONTAL = 8192;
    int FLIP_VERTICAL = 16384;

    /** Pixels of 16 bits: 4 bits each of alpha, red, green and blue. */
    int TYPE_USHORT_4444_ARGB = 4444;

    void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y,
            int width, int height, int manipulation, int format);

    void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor);
}
