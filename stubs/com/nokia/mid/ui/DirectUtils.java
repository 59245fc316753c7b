/*
 * Stand-in for the Nokia UI API's DirectUtils, which no package registry serves: it hands out a
 * DirectGraphics that draws on a MIDP Graphics of the emulator.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {

            public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
                    int x, int y, int width, int height, int manipulation, int format) {
                if (width <= 0 || height <= 0) {
                    return;
                }
                int[] argb = new int[width * height];
                for (int row = 0; row < height; row++) {
                    for (int col = 0; col < width; col++) {
                        int i = offset + row * scanlength + col;
                        // Pixels past either end of the array stay fully transparent.
                        if (i < 0 || i >= pixels.length) {
                            continue;
                        }
                        int p = pixels[i] & 0xFFFF;
                        int a = transparency ? ((p >> 12) & 0xF) * 0x11 : 0xFF;
                        int r = ((p >> 8) & 0xF) * 0x11;
                        int gr = ((p >> 4) & 0xF) * 0x11;
                        int b = (p & 0xF) * 0x11;
                        int dx = (manipulation & FLIP_HORIZONTAL) != 0 ? width - 1 - col : col;
                        int dy = (manipulation & FLIP_VERTICAL) != 0 ? height - 1 - row : row;
                        argb[dy * width + dx] = (a << 24) | (r << 16) | (gr << 8) | b;
                    }
                }
                // Only the part inside the clip is handed on: the emulator writes drawRGB's
                // pixels without clipping them.
                int left = Math.max(x, g.getClipX());
                int top = Math.max(y, g.getClipY());
                int right = Math.min(x + width, g.getClipX() + g.getClipWidth());
                int bottom = Math.min(y + height, g.getClipY() + g.getClipHeight());
                if (right > left && bottom > top) {
                    g.drawRGB(argb, (top - y) * width + (left - x), width, left, top, right - left, bottom - top, true);
                }
            }

            public void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor) {
                int old = g.getColor();
                g.setColor(argbColor & 0xFFFFFF);
                g.drawLine(x1, y1, x2, y2);
                g.drawLine(x2, y2, x3, y3);
                g.drawLine(x3, y3, x1, y1);
                g.setColor(old);
            }
        };
    }
}
