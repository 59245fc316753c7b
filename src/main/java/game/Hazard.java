/*
 * Keeps a pool of up to four moving hazards drawn as grey triangles, each extending sideways from
 * its start point toward a target column. setMode allocates, enables, clears and drops the shared
 * slots array in modes 0 to 3. spawn fills a free slot and adds the hazard to the renderer,
 * updateAll steps or retires each hazard, and collidesWith tests a sprite against every live one.
 */
package game;

import com.nokia.mid.ui.DirectGraphics;

public class Hazard extends State {

    public static Hazard instance;
    
    private static Hazard[] slots;

    private static boolean active = false;
    
    private int x = 0;
    private int y = 0;
    private int curX = 0;
    private int curY = 0;
    
    private int targetX = 0;
    private int dir = 0;
    
    private boolean done = false;

    public Hazard() {
        instance = this;
    }

    public Hazard(int x, int y, int dir) {
    	this.x = x;
        this.y = y;
        this.dir = dir;
		// targetX lies at most 76 pixels away and within 0–176. For example, x 40 moving right
		// aims at 116, x 120 aims at 176, and x 50 moving left aims at 0.
		if(dir > 0)  {
            targetX = x > 100 ? 176 : x + 76;
        } else {
        	targetX = x < 76 ? 0 : x - 76; 
        }
		this.curX = x;
        this.curY = y;
    }
    
    public State setMode(int mode) {
        switch (mode) {
        case 0:
       		slots = new Hazard[4];
        	break;
        case 1:
            active = true;
           break;
        case 2:
            active = false;
            for (int i=0; i < slots.length; i++) slots[i] = null;
        	break;
        case 3:
            slots = null;
        	break;
        }
    	return this;
    }
    
    public boolean isActive() {
        return active;
    }
            	        	    	        
    public static void spawn(int x, int y, int dir) {
        Hazard hazard = new Hazard(x, y, dir);
        int idle = -1;
        for (int i=0; i < slots.length; i++) {
            if (slots[i] == null) {
                idle = i;
                break;
            }
        }
        // When all four slots are taken, the new hazard is dropped without being added to the
        // renderer.
        if (idle == -1) {
            return;
        }
        MainScene.renderer.add(hazard);
        slots[idle] = hazard;
    }
    
    public static void updateAll() {
        for (int i=0; i < slots.length; i++) {
            // A hazard marked done in one call is removed from the renderer, and its slot freed,
            // on the next call.
            if (slots[i] != null && slots[i].done) {
                MainScene.renderer.remove(slots[i]);
                slots[i] = null;
            } else if (slots[i] != null) {
            	slots[i].advance();
            }
        }
    }
    
    public static boolean collidesWith(Animation sprite) {
        boolean collides = false;
        for (int i=0; i < slots.length; i++) {
            Hazard hazard = slots[i];
            if (hazard != null) {
                // Each hazard is tested as a 4-by-4 area at its leading point x, y, and the first
                // hit returns true.
                collides = Sprite.overlaps(sprite.getX(), sprite.getY(), sprite.getWidth(), sprite.getHeight(), hazard.x, hazard.y, 4, 4);
                if (collides) return collides;
            }
        }
        return collides;
    }
    
    private void advance() {
        // x leads at 16 per step and stops at targetX, while curX trails at 8; the hazard is done
        // once curX reaches the target. Going from 40 toward 116, x stops on the fifth step and
        // curX passes 116 on the tenth.
        if (done) return;
        if (dir > 0) {
            x += 16;
            if (x >= targetX) {
                x = targetX;
            }
            curX += 8;
            if (curX >= targetX) {
                done = true;
            }
        } else {
            x -= 16;
            if (x <= targetX) {
                x = targetX;
            }
            curX -= 8;
            if (curX <= targetX) {
                done = true;
            }
        }
    }
               
    public void update(long time) {
    }

	public boolean isEnabled() {
		return true; 
	}

	public void paint(DirectGraphics graphics) {
		graphics.drawTriangle( x + parent.originX, y + parent.originY, curX + parent.originX, curY + parent.originY, curX + parent.originX, curY + parent.originY, 0xffAAAAAA);
		graphics.drawTriangle( x + parent.originX, y + parent.originY, curX + parent.originX, curY + parent.originY, curX + parent.originX, curY + parent.originY, 0xffAAAAAA);
	}

}
