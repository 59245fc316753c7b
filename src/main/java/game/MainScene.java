/*
 * Holds the play field's backdrop and per-level data, shared through the static renderer Scene and
 * the instance reference that the constructor sets. setMode builds the Scene and seeds eight
 * randomly placed pixel strips. In MODE_SHOW it attaches the level's background and this object to
 * the renderer. paint draws the strips with a parallax offset, plus the black side bars of the
 * closing fade that updateFade drives. The getters turn the static level, read by load and written
 * by save, into tile lists, boxes, frames and sprite ids, handling levels 0–7 and 8–15 as two
 * groups.
 */
package game;

import com.nokia.mid.ui.DirectGraphics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MainScene extends Sprite {
    
	public static final int MODE_INTRO = 0;
    public static final int MODE_MENU = 1;
    public static final int MODE_LEVEL = 2;
    public static final int MODE_SHOW = 3;
    
    public static Scene renderer;
    public static short level;
    public static MainScene instance;

    private int mode;
    private short[] pixels;
    private short[] variants;
    private short[][] positions;

    public Animation background;
    int fadeStep = 0;
    int leftWidth;
    int rightX;
    
    public MainScene() {
        instance = this;
    }

    /**
     * MODE_LEVEL seeds the strips and then falls through into the MODE_INTRO/MODE_MENU branch,
     * which skips its clean-up for MODE_LEVEL but still replaces renderer with a new Scene.
     * MODE_INTRO and MODE_MENU first drop data set 28 and, if an old renderer exists, detach this
     * object and free the background's data.
     */
    public void setMode(int mode) {
        switch (mode) {
            case MODE_LEVEL:
                positions = new short[8][2];
    	        variants = new short[positions.length];
    	        for (int i=0; i<positions.length; i++) {
    	            // x is reduced modulo 176 and y modulo 144, and the variant picks one of the
    	            // three strip shapes that paint uses.
    	            positions[i][0] = (short)(Game.nextRandomByte() % 176);
    	            positions[i][1] = (short)(Game.nextRandomByte() % 144);
    	            variants[i] = (short)(Game.nextRandomByte() % 3);
    	        }
    	        pixels = AssetLoader.loadSpriteData(28, 31, 260);
            case MODE_INTRO:
            case MODE_MENU:
            	if(mode != MODE_LEVEL) {
            		AssetLoader.clearShortData(28);
            		if (renderer != null) {
            			renderer.remove(this);
            			if (background != null) AssetLoader.clearShortData(background.getKind());
            		}
            	} 
            	renderer = new Scene();
            break;
            case MODE_SHOW:
                // MODE_SHOW needs a renderer from an earlier MODE_INTRO, MODE_MENU or MODE_LEVEL
                // call. The background is added before this object, and the stored mode becomes
                // MODE_LEVEL so that paint draws the strips.
                background = buildBackground();                
                renderer.add(background);
				renderer.add(this);
				mode = MODE_LEVEL;
            break;
        }
        this.mode = mode;
    }

    public void drawText(String text, int x, int y, int anchor) {
        Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        renderer.graphics.setFont(font);
        renderer.graphics.setColor(0xFF, 0xFF, 0xFE);
        // A negative anchor gives top, horizontally centred text.
        renderer.graphics.drawString(text, x, y, anchor < 0 ? Graphics.TOP | Graphics.HCENTER : anchor);
    }

    public void checkBestScores() {
    	
        try {
            GameCanvas.instance.setScreen(GameCanvas.SCREEN_END);
            try {
            	// The end screen stays up for five seconds on the calling thread before the
            	// game is cleaned up.
            	Thread.sleep(5000);
            	ScreenManager.cleanupScreen(ScreenManager.SCREEN_GAME);
            } catch(Exception err) {
            	
            }
            Vector scores = AssetLoader.loadBestScores();
            // Lowest stored score once the table holds more than nine entries
            int bestScore = Integer.parseInt(scores.size() > 9 ? ((String[])scores.elementAt(scores.size() - 1))[1] : "0");
            // Example: with ten stored entries whose last score is "120", a count of 150 opens
            // Enter Score, while 0 or 100 goes to the title menu. Below ten entries
            // the threshold is 0. A failed load or parse ends the method with no change.
            if(bestScore < ScoreHud.instance.getScore() && ScoreHud.instance.getScore() != 0) {
            	GameCanvas.instance.setScreen(GameCanvas.SCREEN_ENTER_SCORE);  
            } else {
            	ScreenManager.showScreen(ScreenManager.SCREEN_TITLE_MENU);              	
            }
        } catch (Exception err) {
        }
    }
    
    public void paint(DirectGraphics graphics) {
        if (mode == MODE_LEVEL) {
            for (int i=0; i<positions.length; i++) { 
            	int size = 5;
                int span = 0;    
                int offset = 0;
                // The three shapes sit back to back in pixels with a row width of 5: 13 rows from
                // offset 0 end at 65, 5 rows from 65 end at 90, and 3 rows follow.
                switch (variants[i]) {
                    case 0: offset = 0; span = 13; break;
                    case 1: offset = 65; span = 5; break;
                    case 2: offset = 90; span = 3; break;
                }
                // The parent origin is divided by four with >>2, so the strips move a quarter as
                // far as the view: an origin of -40 shifts them by -10.
                graphics.drawPixels(pixels, true, offset, size, positions[i][0] + (parent.originX >> 2), positions[i][1] + (parent.originY >> 2), size, span, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
            }        
        }
        if (fadeStep > 0) {
        	renderer.graphics.setColor(0x00, 0x00, 0x00);
        	renderer.graphics.fillRect( 0, 0, leftWidth, 128);
        	renderer.graphics.fillRect(rightX, 0, 128, 128);
        }
    }

    /**
     * Called once per frame. The first call switches the score HUD to mode 2, resets the bars and
     * inserts this object at the front of the renderer. fadeStep grows by one each call, so
     * leftWidth goes 1, 3, 6, 10, 15, 21, 28, 36, 45. The tenth call reaches 55, clamps it to 48,
     * removes this object and returns -1 with fadeStep back at 0, ready for a new fade. rightX
     * always equals 96 minus leftWidth.
     */
    public int updateFade() { 
    	if(fadeStep == 0) {
    		if (ScoreHud.instance != null) ScoreHud.instance.setMode(2);
    		leftWidth = 0;
    		rightX = 96;
            fadeStep = 1;
            renderer.insert(this, 0);
    	} 
    	leftWidth += fadeStep;
    	rightX -= fadeStep;
    	fadeStep++;
        if(leftWidth >= 48) {
        	leftWidth = 48;
        	rightX = 48;
        	fadeStep = -1;
        }
        if (fadeStep < 0) {
            fadeStep = 0;
            renderer.remove(this);
        	return -1;
        }
        return fadeStep;
    }
    
    public short[] getDecorData() {
        // Each tile takes four values, and each horizontal run ends with a 1 in its fourth slot.
        // Levels 0–3 and any level outside 4–15 use the default layout.
        switch (level) {
            case 4:
            case 5:
            case 6:
            case 7:
		        return new short[] {
                    0,   136,  4, 0,     8, 136,  3, 0,    24, 136,  3, 0,    40, 136,  3, 0,    56, 136,  3, 0,    72, 136,  3, 0,
                    88,  136,  3, 0,   104, 136,  3, 0,   120, 136,  3, 0,   136, 136,  3, 0,   152, 136,  3, 0,   168, 136,  4, 1,
                    114,  48,  6, 0,   122,  48,  5, 0,   138,  48,  6, 1,
                    16,   90,  6, 0,    24,  90,  5, 0,    40,  90,  6, 1
		        };
            case 8:
            case 9:
            case 10:
            case 11:
		        return new short[] {
                     0, 136, 31, 0,     8, 136, 30, 0,    24, 136, 30, 0,    40, 136, 30, 0,    56, 136, 30, 0,    72, 136, 30, 0,
                    88, 136, 30, 0,   104, 136, 30, 0,   120, 136, 30, 0,   136, 136, 30, 0,   152, 136, 30, 0,   168, 136, 31, 1,
                    74,  90, 33, 0,    82,  90, 32, 0,    98,  90, 33, 1,
                    16,  32, 33, 0,    24,  32, 32, 0,    40,  32, 33, 1
		        };
            case 12:
            case 13:
            case 14:
            case 15:
		        return new short[] {
                     0, 136, 31, 0,     8, 136, 30, 0,    24, 136, 30, 0,    40, 136, 30, 0,    56, 136, 30, 0,    72, 136, 30, 0,
                    88, 136, 30, 0,   104, 136, 30, 0,   120, 136, 30, 0,   136, 136, 30, 0,   152, 136, 30, 0,   168, 136, 31, 1,
		            114,  64, 33, 0,   122,  64, 32, 0,   138,  64, 32, 0,   154,  64, 33, 1
		        };            
            default:
                return new short[] {
                    0,   136,  4, 0,     8, 136,  3, 0,    24, 136,  3, 0,    40, 136,  3, 0,    56, 136,  3, 0,    72, 136,  3, 0,
                    88,  136,  3, 0,   104, 136,  3, 0,   120, 136,  3, 0,   136, 136,  3, 0,   152, 136,  3, 0,   168, 136,  4, 1,
                    124,  48,  6, 0,   132,  48,  5, 0,   148,  48,  6, 1,
                    16,   64,  6, 0,    24,  64,  5, 0,    40,  64,  6, 1,
                    72,   90,  6, 0,    80,  90,  5, 0,    96,  90,  6, 1
                };
        }
    }
    
    public int[] getCollisionBoxes() {
        int[] values = new int[0];
        // Each box takes four ints. The first box, -10, 136, 186, 8, is shared by every level
        // group. Later boxes start at the same coordinates as tile runs in getDecorData, such as
        // 124, 48 in the default layout. A level outside 0–15 gets the empty array.
        switch (level) {
            case 0:
            case 1:
            case 2:
            case 3:
            	return new int[] {
                    -10,  136, 186, 8, 124,  48, 32, 8, 
                     16,   64,  32, 8,  72,  90, 32, 8
            	};
            case 4:
            case 5:
            case 6:
            case 7:
            	return new int[] {
                    -10,  136, 186, 8, 114,  48, 32, 8, 
                     16,   90,  32, 8
            	};
            case 8:
            case 9:
            case 10:
            case 11:
            	return new int[] {
                    -10,  136, 186, 8,  74,  90, 32, 8, 
                     16,   32,  32, 8
            	};
            case 12:
            case 13:
            case 14:
            case 15:
		        return new int[] {
                    -10,  136, 186, 8, 114,  64, 48, 8
                };     
        }
        return values;
    }
    
    public int[] getLedges() {
        // Levels 0–3 get an empty array, but a level outside 0–15 gets null, so callers must test
        // for both.
        switch (level) {
            case 0:
            case 1:
            case 2:
            case 3:
        		return new int[0];
            case 4:
            case 5:
            case 6:
            case 7:
        		return new int[] { 54, 130, 90, 130 };
            case 8:
            case 9:
            case 10:
            case 11:
        		return new int[] { 38, 130, 72, 130, 106, 130 };
            case 12:
            case 13:
            case 14:
            case 15:
        		return new int[] { 22, 130, 56, 130, 88, 130, 122, 130 };
            default: 
                return null;
        }
    }
    
    public int[] getAnchors() {
        // Levels 0 and 8 have their own six values. Every other level uses one of two sets, chosen
        // by level < 8.
        switch (level) {
            case 0:
                return new int[] { 24, 48, 80, 74, 124, 120 };
            case 8:
                return new int[] { 82, 74, 24, 16, 140, 120 };
            default:
                return level < 8 ? 
                    new int[] { 124, 88, 124, 104, 124, 120 }
                    : new int[] { 140, 88, 140, 104, 140, 120 };
        }
    }
        
    public int getStackSprite(boolean cursor) {
        if (cursor) {
            return level < 8 ? 16 : 18;
        } else {
            return level < 8 ? 15 : 17;
        }
    }
    
    public int getSlotCount() {
        return level < 8 ? 4 : 6;
    }
    
    public int getObstacleKind() {
        // For levels 0–15 the kind is 19 plus level modulo 8, so level 13 gives 24. Settings
        // stores this as Obstacle.kind. Other levels yield -1.
        switch (level) {
	        case 0: case 8: return 19;
	        case 1: case 9: return 20;
	        case 2: case 10: return 21;
	        case 3: case 11: return 22;
	        case 4: case 12: return 23;
	        case 5: case 13: return 24;
	        case 6: case 14: return 25;
	        case 7: case 15: return 26;
	        default: return -1;
        }
    }
    
	public Animation buildBackground() { 
        Animation set = null;        
        switch (level) {
        	case 0: case 1: case 2: case 3: case 4: case 5: case 6: case 7:
        		set = AssetLoader.createSprite(29);
        		set.setPosition(86, 0);
            break;
        	case 8: case 9: case 10: case 11: case 12: case 13: case 14: case 15:
        		set = AssetLoader.createSprite(34);
        		set.setPosition(86, 0);
        	break;
		}      	
		return set;		
	}
	
    public void load(DataInputStream dis) throws Exception  {
        // Reads three bytes in the order save writes them. level passes through a single byte, so
        // only values from -128 to 127 survive the round trip.
        level = dis.readByte();
        MapLayer.instance.offsetX = dis.readByte();
        MapLayer.instance.offsetY = dis.readByte();
    }
    
    public void save(DataOutputStream dos) throws Exception  {
        dos.writeByte(level);
        dos.writeByte(MapLayer.instance.offsetX);
        dos.writeByte(MapLayer.instance.offsetY);
    }

}
