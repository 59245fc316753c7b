/*
 * Runs, as a State, an item the player carries to a slot held by LevelState. The item waits hidden
 * in PHASE_DROP until a random roll succeeds while LevelState.instance.state is STATE_PAUSE. It
 * then reappears above the screen at a free column and falls two pixels per tick until the player
 * touches it. After that it rides 8 pixels below the player, and near the target column it snaps
 * across and sinks one pixel per tick. Reaching the slot calls LevelState.advance and returns it
 * to PHASE_DROP.
 */
package game;

public class SelectScene extends State {

    public static final int LIMIT = 16;
    public static final int SPRITE_ID = 11;
    public static final int SELECTED = 2;
    
    public static SelectScene instance = null;

    public static final int PHASE_SCROLL = 0;
    public static final int PHASE_WAIT = 1;
    public static final int PHASE_DONE = 2;
    public static final int PHASE_DROP = 3;
    public static final int PHASE_FOLLOW = 4;
    public static final int PHASE_MOVE = 5;
        
    public static int phase; 
    
    private Animation cursor;
    private int cursorX, cursorY;
            
    public SelectScene() {
        instance = this;
    }
    
    public State setMode(int mode) {
        switch (mode) {
			case 0:
                cursor = AssetLoader.createSprite(SPRITE_ID);
            break;
            case 1:
            
                // Mode 1 parks the hidden cursor off screen at -100, -100 and starts in
                // PHASE_DROP. Mode 3 frees the data and removes the sprite before dropping it.
                cursor.setVisible(false);
                cursor.setPosition(-100, -100);
                MainScene.renderer.add(cursor);
                phase = PHASE_DROP;
            break;
            case 3:
            	AssetLoader.clearShortData(SPRITE_ID);
            	MainScene.renderer.remove(cursor);
            	cursor = null;
            case 2:
                MainScene.renderer.remove(cursor);
            break;
        }
        return this;
    }
    
    public boolean isActive() {
    	return phase != PHASE_DONE;
    }
    
    public void update(long time) {

        int current = phase;

        switch (phase) { 
            // PHASE_SCROLL places the cursor and continues into the falling step on the same tick.
            case PHASE_SCROLL:
            	phase = placeCursor(); 
            	cursor.setVisible(true);
            case PHASE_WAIT:
	            if (time == 0) {
	                int nextY = cursorY + 2;
	                // The cursor moves only when a 14-by-9 area one pixel to its right is clear;
	                // otherwise it rests.
	                if (!MapLayer.instance.overlapsObstacle(cursorX + 1, nextY, 14, 9)) {
	                    cursorY = nextY; 
	                }
	                cursor.setPosition(cursorX, cursorY);
	                if(PlayerState.instance.collidesWith(cursor)) {
	                	phase = PHASE_FOLLOW;
	                }     	           
	            }
            break;            
            case PHASE_DROP:
            	if (time == 0 && Game.nextRandomByte() < 3 && LevelState.instance.state == LevelState.STATE_PAUSE) {
                    phase = PHASE_SCROLL;
                }
            break;            
            case PHASE_FOLLOW:
            	if (time == 0) {
	                cursorX = PlayerState.instance.getX();
	                cursorY = PlayerState.instance.getY() + 8;
	                cursor.setPosition(cursorX, cursorY);
                    if (LevelState.instance.hitsSlot(cursor)) {
                        phase = PHASE_DROP;
                        LevelState.instance.advance();
                        break;
                    }
	                int difference = cursorX - LevelState.instance.getTargetX();
	                // Only a cursor 1 to 4 pixels right of the target snaps. With a target of 60,
	                // x 63 snaps to 60 and starts PHASE_MOVE, while x 60 or 58 keeps following.
	                if (difference > 0 && difference < 5) {
	                    cursorX = LevelState.instance.getTargetX();
	                    cursor.setPosition(cursorX, cursorY);
	                    phase = PHASE_MOVE;
	                }
            	}
            break;                    
            case PHASE_MOVE:
            	if (time == 0) {
	                int nextY = cursorY + 1;
	                if (!MapLayer.instance.overlapsObstacle(cursorX + 1, nextY, 14, 9)) {
	                    cursorY = nextY; 
	                    cursor.setPosition(cursorX, cursorY);
	                    if (LevelState.instance.hitsSlot(cursor)) {
	                        phase = PHASE_DROP;
	                        LevelState.instance.advance();
	                    }
	                } else {
	                    // Landing on an obstacle before the slot sends it back to PHASE_WAIT,
	                    // where the player can pick it up again.
	                    phase = PHASE_WAIT;
	                }
            	}
            break;
        }
        // The entry actions below run only on the tick the phase changes. Entering PHASE_SCROLL
        // places the cursor at once and leaves the phase at PHASE_WAIT.
        if (current == phase ) return;
        // Actions on entering a new phase
        switch (phase) { 
            case PHASE_SCROLL:
            	phase = placeCursor();
            	cursor.setVisible(true);
            break;            
            case PHASE_DROP:
                if(Game.sfxOn) Settings.instance.playSound(3);
                cursor.setVisible(false);
            break;
        }
    }
    
    public boolean collidesWith(Animation sprite) {
        return cursor.overlapsSprite(sprite); 
    }

    // Places the cursor above the screen at a random column that is not blocked
    private int placeCursor() {
        cursorY = -96;
        do {
            int cursorXRandom = Game.nextRandomByte();
        	// Table bytes above 176 are replaced by column 8. The loop retries until MapLayer no
        	// longer reports the cursor as blocked.
        	cursorX = cursorXRandom > 176 ? 8 : cursorXRandom;
            cursor.setPosition(cursorX, cursorY);
        } while (MapLayer.instance.blocks(cursor));      
        return PHASE_WAIT;
    }
    
}
