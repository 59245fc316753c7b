/*
 * Holds the level layout. Mode 1 builds animated tiles from coordinate pairs and decor sprites
 * from four-value records, keeps the obstacle rectangles and resets the scroll offsets; mode 2
 * removes the sprites and mode 3 releases their data. update animates the tiles and counts the
 * ticks the player spends touching one of them. overlapsObstacle answers the player's collision
 * probes, and scroll turns player movement into view offsets and half-speed background motion.
 */
package game;

import com.nokia.mid.ui.DirectGraphics;

public class MapLayer extends State {
    
    public static MapLayer instance;
    private int[] obstacles;
    private Animation[] tiles = new Animation[0];
    private int frame = 1;
    private int stepCount;
    private Animation[] decor;
    private boolean loaded = false;

    public int offsetX, offsetY;
    private int lastX, lastY;

    public MapLayer() {
        instance = this;
    }
    
    public State setMode(int mode) {
        switch (mode) {
        case 1: {
            int[] positions = MainScene.instance.getLedges();
            // Positions are x, y pairs, so tiles gets one entry per pair.
            tiles = new Animation[positions.length >> 1];
            if (positions.length > 0) {
                for (int i = 0; i < positions.length; i += 2) {
                    int x = positions[i];
                    int y = positions[i + 1];
                    Animation sprite = AssetLoader.createSprite(2);
                    sprite.setPosition(x, y);
                    MainScene.renderer.add(sprite);
                    tiles[i >> 1] = sprite;
                }
            }
    
            short[] decorData = MainScene.instance.getDecorData();
            obstacles = MainScene.instance.getCollisionBoxes();
            decor = new Animation[decorData.length >> 2];
            int i = 0;
            int j = 0;
            // Each record is x, y, sprite kind and transform code; the do-while runs its body
            // before testing, so decorData must hold at least one full record.
            do {
                short x = decorData[i];
                short y = decorData[i + 1];
                short kind = decorData[i + 2];
                short trans = decorData[i + 3];
                decor[j] = AssetLoader.createSprite(kind);
                decor[j].setPosition(x, y);
                decor[j].setTransform(flagFor(trans));
                MainScene.renderer.add(decor[j]);
                j++;
                i += 4;
            } while (i < decorData.length);
            offsetX = -8;
            offsetY = -56;
            lastX = 0;
            lastY = 0;
            // loaded gates update and isActive; mode 2 clears it before removing sprites.
            loaded = true;
            break;
        }
        case 2:
            loaded = false;
            for (int i = 0; i < decor.length; i++) {
                MainScene.renderer.remove(decor[i]);
            }
            for (int i = 0; i < tiles.length; i++) {
                MainScene.renderer.remove(tiles[i]);
            }
            break;
        case 3:
            for (int i = 0; i < decor.length; i++) {
                AssetLoader.clearShortData(decor[i].getKind());
            }
            AssetLoader.clearShortData(2);
            decor = null;
            tiles = null;
            break;
        }
        return this;
    }

    public boolean isActive() {
        return loaded;
    }

    public void update(long keyStates) {
        if (keyStates != 0 || !loaded) {
            return;
        }
        boolean stepped = false;
        for (int i = 0; i < tiles.length; i++) {
            // frame cycles 0..5, so tiles show frames 0, 0, 1, 1, 2, 2, each held for two ticks.
            tiles[i].setFrame(frame >> 1);
            if (!stepped) {
                // Testing stops once any tile touches the player.
                stepped = PlayerState.instance.collidesWith(tiles[i]);
            }
            // Once stepCount passes 28, the next update takes a life and restarts the count, so
            // continuous contact takes one about every 29 updates.
            if (stepCount > 28) {
                ScoreHud.instance.consumeLife();
                stepCount = 0;
            }
        }
        if (stepped) {
            stepCount++;
        } else {
            stepCount = 0;
        }
        frame++;
        if (frame == 6) {
            frame = 0;
        }
    }

    public boolean blocks(Animation sprite) {
        return overlapsObstacle(sprite.getX(), sprite.getY(), sprite.getWidth(), 
                sprite.getHeight());
    }

    public boolean overlapsObstacle(int x, int y, int w, int h) {
        boolean collidesY = false;
        boolean collidesX = false;
        // obstacles holds x, y, width, height per rectangle; each axis is an inclusive interval
        // test, so touching edges collide, e.g. x 0 with w 14 meets tx 14.
        for (int j = 0; j < obstacles.length; j += 4) {
            int tx = obstacles[j];
            int ty = obstacles[j + 1];
            int tw = obstacles[j + 2];
            int th = obstacles[j + 3];
            if (y <= ty) {
                if (y + h >= ty) {
                    collidesY = true;
                }
            } else if (ty + th >= y) {
                collidesY = true;
            }
            if (x <= tx) {
                if (x + w >= tx) {
                    collidesX = true;
                }
            } else if (tx + tw >= x) {
                collidesX = true;
            }
            if (collidesX && collidesY) {
                return true;
            }
            collidesX = collidesY = false;
        }
        return false;
    }
    
    public void scroll(int x, int y, int dx, int dy) {
        int prevX = offsetX;
        int prevY = offsetY;
        int diffX = lastX - x;
        int deltaX = diffX > 0 ? -4 : 4;
        // scroll horizontally only while the player is inside the middle band
        if ((x > 44 || (x >= 44 && deltaX < 0)) 
                && (x < 124 
                        || (x <= 124 && deltaX > 0))) {
            // Only moves when x changed, by 4 against the player's direction, e.g. lastX 60 and x
            // 64 give deltaX 4, so offsetX drops by 4.
            offsetX -= lastX - x != 0 ? deltaX  : 0;
        }
        offsetY -= lastY - y != 0 ? dy : 0;                        
        if (MainScene.instance.background != null) {                                        
            // The background moves by half the offset change, e.g. offsetX dropping by 4 moves it
            // by 2.
            MainScene.instance.background.move((prevX - offsetX) >> 1,
                    (prevY - offsetY) >> 1);
        }
        lastX = x;
        lastY = y;
    }

    /**
     * Maps decor transform code 1 to the same nonzero transform the player uses when facing right,
     * and any other code to 0.
     */
    private static int flagFor(int trans) {
        switch (trans) {
        case 1:
            return DirectGraphics.FLIP_HORIZONTAL;
        }
        return 0;
    }
}
