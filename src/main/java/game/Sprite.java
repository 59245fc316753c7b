/*
 * Base for drawable objects. It holds a position, a size, a visibility flag, a pixel format and an
 * owning Scene, and leaves drawing to subclasses through paint. It also offers axis-aligned
 * rectangle overlap tests: a static one, and one that also reports how deep the overlap goes.
 */
package game;

import com.nokia.mid.ui.DirectGraphics;

public abstract class Sprite {

    protected int height,  width;
    protected int x,  y;
    protected boolean visible = true;
    protected int pixelFormat;
    /**
     * Set only through the package-private setParent, so only classes in this package can assign
     * it.
     */
    protected Scene parent;

    public Sprite() {
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public boolean isVisible() {
        return visible;
    }

    public void move(int dx, int dy) {
        x += dx;
        y += dy;
    }

    public void setPosition(int nx, int ny) {
        x = nx;
        y = ny;
    }

    public abstract void paint(DirectGraphics g);

    public void setVisible(boolean vis) {
        visible = vis;
    }

    void setParent(Scene p) {
        parent = p;
    }

    // Rectangle overlap test that also stores the overlap amounts in offsets (x at 0, y at 1).
    protected boolean overlapWithOffsets(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2, int[] offsets) {

        // Each axis is tested from whichever rectangle starts first. Edges that merely touch count
        // as overlap because the tests use >=, e.g. y1=0, h1=10, y2=10 passes with offsets[1] = 0.
        boolean verticalTest = false;
        boolean horizontalTest = false;

        if (y1 <= y2) {

            if (y1 + h1 >= y2) {
                verticalTest = true;
                // Depth by which the first rectangle's bottom passes the second's top, e.g. y1=0,
                // h1=10, y2=6 gives 4. offsets is written only on an axis that passes, so a
                // failing axis keeps the caller's old value; the array needs at least two entries.
                offsets[1] = (y1 + h1) - y2;
            }

        } else {

            if (y2 + h2 >= y1) {
                verticalTest = true;
                offsets[1] = (y2 + h2) - y1;
            }
        }

        if (x1 <= x2) {

            if (x1 + w1 >= x2) {
                horizontalTest = true;
                offsets[0] = (x1 + w1) - x2;
            }

        } else {

            if (x2 + w2 >= x1) {
                horizontalTest = true;
                offsets[0] = (x2 + w2) - x1;
            }
        }

        if (horizontalTest && verticalTest) {
            return true;
        }

        return false;
    }

    /**
     * Same test as overlapWithOffsets, where touching edges count, but it reports no depths and
     * needs no sprite instance.
     */
    public static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {

        boolean verticalTest = false;
        boolean horizontalTest = false;

        if (y1 <= y2) {

            if (y1 + h1 >= y2) {
                verticalTest = true;

            }

        } else {

            if (y2 + h2 >= y1) {
                verticalTest = true;

            }
        }

        if (x1 <= x2) {

            if (x1 + w1 >= x2) {
                horizontalTest = true;

            }

        } else {

            if (x2 + w2 >= x1) {
                horizontalTest = true;

            }
        }

        if (horizontalTest && verticalTest) {
            return true;
        }

        return false;
    }
}
