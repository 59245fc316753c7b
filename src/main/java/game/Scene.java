/*
 * Keeps an ordered Vector of sprites, makes itself the parent of each one added, and paints the
 * visible ones at a screen origin. Animation.paint adds that origin to each sprite's position.
 */
package game;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// Scene = screen-sized composite root that owns child Sprites and paints them
public class Scene {

    public int originX = 0;  // screen X of scene's local origin
    public int originY = 0;  // screen Y of scene's local origin

    protected int width = 176;
    protected int height = 208;

    private Vector children = new Vector();

    public Graphics graphics;

    public void add(Sprite sprite) {
        sprite.setParent(this);
        children.addElement(sprite);
    }

    /**
     * Shifts later entries up; index must lie between 0 and size().
     */
    public void insert(Sprite sprite, int index) {
        sprite.setParent(this);
        children.insertElementAt(sprite, index);
    }

    /**
     * Vector.removeElement removes the first match and does nothing if the sprite is absent. The
     * sprite keeps this scene as its parent.
     */
    public void remove(Sprite sprite) {
        children.removeElement(sprite);
    }

    public int size() {
        return children.size();
    }

    public Sprite get(int index) {
        return (Sprite) children.elementAt(index);
    }

    public void setBounds(int x, int y, int w, int h) {
        originX = x;
        originY = y;
        width = w;
        height = h;
    }

    // Paints visible children from the last one to the first
    public void paint(Graphics g, int x, int y) {
        graphics = g;
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        // Each paint overwrites the origin given to setBounds with the paint offset.
        originX = x;
        originY = y;

        // Index 0 is drawn last, so it ends up on top of the others.
        int i = children.size();
        while (--i >= 0) {
            Sprite spr = (Sprite) children.elementAt(i);
            if (spr.isVisible()) {
                spr.paint(dg);
            }
        }
    }
}
