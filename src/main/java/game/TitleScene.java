/*
 * Runs the animated title screen as a State. The title sprite drops in with a bouncing fall, then
 * "PRESS ANY KEY" blinks until a soft key arrives. After that MainScene's fade runs and the game
 * moves to the title menu. setMode creates, starts, detaches and frees the sprite in modes 0-3, and
 * isActive stays true until the fade ends.
 */
package game;

import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;

public class TitleScene extends State {

    public static TitleScene instance;

    public static final int STEP_INIT = 0;
    public static final int STEP_SLIDE = 1;
    public static final int STEP_BLINK = 2;
    public static final int STEP_FADE = 3;
    public static final int STEP_IDLE = 4;
    
    private Animation sprite; 
    private int step = STEP_IDLE;

    // Fixed point with 14 fractional bits
    private int yPos = 0;
    private int velocity;
    private int accel = 4096;
    
    private boolean blinkOn = false;
    
    private static long blinkTime;
    
    public TitleScene() {
        instance = this;
    }
    
    public State setMode(int mode) {
        switch (mode) {
        	case 0:
        		sprite = AssetLoader.createSprite(0);
            break;
            case 1:
                step = STEP_INIT;
            break;
            case 2:
                blinkOn = false;
                MainScene.renderer.remove(sprite);
                MainScene.renderer.remove(this);
            break;
            case 3:
            	AssetLoader.clearShortData(sprite.getKind());
            	sprite = null;
            break;
        }
        return this;
    }
    
    public boolean isActive() {
    	return step != STEP_IDLE;
    }
    
    public boolean isEnabled() {
        return blinkOn;
    }
    
    public void paint(DirectGraphics graphics) {
        MainScene.instance.drawText("PRESS ANY KEY", 4, 54, Graphics.TOP | Graphics.LEFT);
    }
    
    /**
     * update(0) is the frame tick sent by Game.updateStates. Other values are passed to
     * GameCanvas.isSoftKey.
     */
    public void update(long time) {
        switch (step) {
            case STEP_INIT:
            	if (time ==0) {
	                MainScene.renderer.add(sprite);
                    MainScene.renderer.add(this);
	                step = STEP_SLIDE;
	                // yPos starts at -(4096 + 753664), so after the first step adds a velocity of
	                // 4096 the title sits at -753664, which is -46 pixels. STEP_INIT falls
	                // through, so this step runs on the same tick.
	                yPos = -accel - 753664;
            	}
            case STEP_SLIDE:
                if (time == 0) {
                    velocity += accel;
                    yPos += velocity;
                    // Bounce; the title settles once the doubled acceleration overflows
                    if (yPos > 262144) {
                        yPos -= velocity;
                        velocity = -velocity;
                        // accel starts at 4096, which is 2 to the 12th. After 19 bounces it
                        // reaches 2 to the 31st, which is negative as an int. The floor of 262144
                        // is 16 pixels.
                        accel <<=1;
                        if (accel < 0) {
                            blinkTime = System.currentTimeMillis();
                            step = STEP_BLINK;
                        }
                    }
                    sprite.setPosition(2, yPos >> 14);
                }
            break;                    
            case STEP_BLINK:
            	// The prompt toggles at most once every half second, and only on frame ticks.
            	if (time == 0 && System.currentTimeMillis() - blinkTime > 500) {
            		blinkTime = System.currentTimeMillis();
                    blinkOn = !blinkOn;
                }
            	if(GameCanvas.isSoftKey(time)) {
            		step = STEP_FADE;
            	}
            break;
            case STEP_FADE:
            	if(MainScene.instance.updateFade() < 0) {
            		step = STEP_IDLE;
            		ScreenManager.cleanupScreen(ScreenManager.SCREEN_INTRO);
            		ScreenManager.showScreen(ScreenManager.SCREEN_TITLE_MENU);       	
            	}
            break;
        }
    }
     
}
