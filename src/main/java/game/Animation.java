/*
 * Draws one frame of a sprite sheet stored as a short pixel array. setFrame, setRange,
 * advanceFrame and previousFrame turn a frame index into pixelOffset, equal to index times
 * frameSize, optionally through frameOrder. paint hands that offset to DirectGraphics.drawPixels
 * at the parent's origin. Collision tests use a separate box (srcX, srcY, frameWidth,
 * frameHeight); setBounds can change that box without changing what is drawn.
 */
package game;

import com.nokia.mid.ui.DirectGraphics;

// Animation is a sprite-sheet sprite with per-frame custom ordering and optional vertical clipping
public class Animation extends Sprite {

    private int frame;
    /**
     * Inclusive playback range. advanceFrame and previousFrame wrap within it.
     */
    private int firstFrame;
    private int lastFrame;
    private int frameCount;
    private int transform;
    /**
     * srcX and srcY are the collision box origin; they follow setPosition and move.
     */
    private int srcX;
    private int srcY;
    private int frameWidth;   // single frame width
    private int frameHeight;  // single frame height
    private int frameSize;    // frameWidth * frameHeight

    private int kind;
    private boolean transparent = true;

    /**
     * Row stride passed to drawPixels, fixed at the construction-time frame width.
     */
    private int scanline;
    /**
     * Height limit recorded by setVisibleHeight with a negative argument.
     */
    private int maxHeight;
    private int spare;

    // Frame order maps playback index -> sheet frame index; null means linear order
    private int[] frameOrder = null;

    // Offset into the pixel array where the current frame starts
    private int pixelOffset;

    // Full sprite-sheet pixel data covering all frames
    private short[] pixels = null;

    public Animation(int kind, int pixelFormat, short[] pixels, boolean transparent, int pixelOffset, int frameWidth, int frameHeight, int frameCount) {
        this.kind = kind;
        this.pixels = pixels;
        this.transparent = transparent;
        this.frameWidth = frameWidth;
        // width and height set the drawn size; later setBounds calls change only the collision
        // box.
        this.width = frameWidth;
        this.frameHeight = frameHeight;
        this.height = frameHeight;
        this.frameCount = frameCount;
        this.pixelOffset = pixelOffset;
        this.scanline = frameWidth;
        this.pixelFormat = pixelFormat;
        this.frameSize = frameWidth * frameHeight;
        this.firstFrame = 0;
        this.lastFrame = frameCount;
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    public int getKind() {
        return kind;
    }

    public void setPixelOffset(int offset) {
        this.pixelOffset = offset;
    }

    public int getPixelOffset() {
        return pixelOffset;
    }

    public void setTransform(int transform) {
        this.transform = transform;
    }

    public int getTransform() {
        return transform;
    }

    /**
     * Resets the range to the whole table without changing the current frame or offset.
     */
    public void setFrameOrder(int[] order) {
        frameOrder = order;
        firstFrame = 0;
        lastFrame = order.length - 1;
    }

    public int getFrameCount() {
        return frameOrder.length;
    }

    public int getTotalFrames() {
        return frameCount;
    }

    public int getFrame() {
        return frame;
    }

    /**
     * With a 16 by 16 frame, frameSize is 256. setFrame(2) gives offset 512 without an order
     * table, or 768 with order {0, 3, 1}.
     */
    public void setFrame(int f) {
        frame = f;
        if (frameOrder != null) {
            pixelOffset = frameSize * frameOrder[f];
        } else {
            pixelOffset = frameSize * f;
        }
    }

    /**
     * Needs frameOrder to be set.
     */
    public void setRange(int frame, int first, int last) {
        firstFrame = first;
        lastFrame = last;
        pixelOffset = frameSize * frameOrder[frame];
        this.frame = frame;
    }

    /**
     * Shows the current playback index, then steps forward, wrapping past lastFrame to firstFrame.
     * For order length 4 the sheet frames follow 0, 1, 2, 3, 0. Without an order table nothing
     * changes.
     */
    public void advanceFrame() {
        if (frameOrder != null) {
            pixelOffset = frameSize * frameOrder[frame++];
            if (frame > lastFrame) {
                frame = firstFrame;
            }
        }
    }

    /**
     * Shows the current playback index, then steps back, wrapping from firstFrame to lastFrame.
     * Needs frameOrder.
     */
    public void previousFrame() {
        pixelOffset = frameSize * frameOrder[frame];
        if (frame == firstFrame) {
            frame = lastFrame;
        } else {
            frame--;
        }
    }

    public void setPosition(int x, int y) {
        super.setPosition(x, y);
        srcX = x;
        srcY = y;
    }

    public void move(int dx, int dy) {
        super.move(dx, dy);
        srcX += dx;
        srcY += dy;
    }

    /**
     * frameSize is not recomputed, so frame offsets keep the construction-time size.
     */
    public void setBounds(int x, int y, int w, int h) {
        srcX = x;
        srcY = y;
        frameWidth = w;
        frameHeight = h;
    }

    // Overlap test uses the collision box kept by setPosition, move and setBounds
    public boolean overlapsSprite(Sprite sprite) {
        return Sprite.overlaps(srcX, srcY, frameWidth, frameHeight, sprite.x, sprite.y, sprite.width, sprite.height);
    }

    public boolean overlapsSprite(Sprite sprite, int[] mask) {
        return overlapWithOffsets(srcX, srcY, frameWidth, frameHeight, sprite.x, sprite.y, sprite.width, sprite.height, mask);
    }

    public boolean collidesWithRect(int x, int y, int w, int h) {
        return Sprite.overlaps(srcX, srcY, frameWidth, frameHeight, x, y, w, h);
    }

    public void paint(DirectGraphics dg) {
        // Needs a parent, which Scene.add and Scene.insert set. transform goes in as drawPixels'
        // manipulation argument and pixelFormat as its format.
        dg.drawPixels(pixels, transparent, pixelOffset, scanline, x + parent.originX, y + parent.originY, width, height, transform, pixelFormat);
    }

    // A negative h stores the current height as the limit; otherwise only the last h rows of the pixel data are drawn
    public void setVisibleHeight(int h) {
        if (h < 0) {
            maxHeight = this.height;
            return;
        }
        if (h > maxHeight) {
            this.height = maxHeight;
        } else {
            this.height = h;
        }
        // Counts rows from the end of the whole array: a length of 1024, width 16 and h 10 give
        // offset 864. height ends up equal to h, at most the stored limit.
        pixelOffset = this.pixels.length - this.height * this.width;
    }
}
