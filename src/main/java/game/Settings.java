/*
 * Runs a play session as a State. It sets up the Effect and Hazard singletons and five sounds, and
 * picks a spawn rule from the level when a round starts. On each frame tick it spawns obstacles
 * and steps obstacles, effects and hazards. MODE_INIT must come before MODE_START, because the
 * Effect.instance and Hazard.instance used there are created in MODE_INIT.
 */
package game;

import com.nokia.mid.sound.Sound;

public class Settings extends State {

	public static final int MODE_INIT = 0;
    public static final int MODE_START = 1;
    public static final int MODE_STOP = 2;
	public static final int MODE_RELEASE = 3;
	public static final int MODE_TICK = 4;

	public static Settings instance;
	
	public int chance = 5;
	public long lastSpawn;
	public long interval;
	
    private boolean running = false;
    private Sound[] sounds;
	
	public Settings() {
        instance = this;
	}
	
	public State setMode(int mode) {		
		switch (mode) {
			case MODE_INIT:
	            new Effect().setMode(0);
	            new Hazard().setMode(0);
	            sounds = new Sound[5];
				// Sound ids 2 to 6 match the byte data ids cleared in MODE_RELEASE.
				sounds[0] = AssetLoader.createSound(2);
				sounds[1] = AssetLoader.createSound(3);
				sounds[2] = AssetLoader.createSound(4);
				sounds[3] = AssetLoader.createSound(5);
				sounds[4] = AssetLoader.createSound(6);
	        break;	        		    
			case MODE_START:
		        new Obstacle().setMode(0);
	        	// Levels 3 and 11 spawn every ten seconds, and levels 7 and 15 every second. Other
	        	// levels in 0–15 use a per-tick chance of 5. A level outside that range keeps the
	        	// previous chance and interval.
	        	switch (MainScene.level) {
			        case 0:
			        case 1:
			        case 2:
			        case 4:
			        case 5:
			        case 6:
			        case 8:
			        case 9:
			        case 10:
			        case 12:
			        case 13:
			        case 14:
			            chance = 5;
			        break;
			        case 3: case 11:
			        	chance =  0;
			        	interval = 10000L;
			        break;
			        case 7: case 15:
			        	chance =  0;
			        	interval = 1000L;
			        break;
	        	}
        		Obstacle.kind = MainScene.instance.getObstacleKind();
	            Effect.instance.setMode(1);
	            Hazard.instance.setMode(1);
	            running = true;
	        break;
			case MODE_STOP: 
				running = false;
				for(int i = 0; i < sounds.length; i++) sounds[i].stop();
				Obstacle.releaseAll();
		        Effect.instance.setMode(2);
		        Hazard.instance.setMode(2);
        	    for(int i = 0; i < sounds.length; i++) sounds[i].stop();
        	break;
			case MODE_RELEASE:       	
	        	Obstacle.releaseAll();
		        Effect.instance.setMode(3);
		        Hazard.instance.setMode(3);
				for(int i = 0; i < sounds.length; i++) sounds[i].release();			
				AssetLoader.clearByteData(2);
				AssetLoader.clearByteData(3);
				AssetLoader.clearByteData(4);
				AssetLoader.clearByteData(5);
				AssetLoader.clearByteData(6);
				sounds = null;
	        break;
        }
		return this;
	}
	
	public boolean isActive() {
		return running;
	}
	
    public void playSound(int clip) {
		try {
			// A clip that is already playing is stopped so it restarts from the beginning. play(1)
			// plays it once, and any error, including a bad clip index, is ignored.
			if(sounds[clip].getState() == Sound.SOUND_PLAYING){
				sounds[clip].stop();
			}
			sounds[clip].play(1);
		} catch (Exception err) {
		}
    }
	
	public void update(long time) {
    	if (time == 0) {
	        // Either a random chance per tick or a fixed spawn interval
	        if(chance > 0) {
	            if(Game.nextRandomByte() < chance) {
	                Obstacle.spawnNext();
	            }
	        } else if(System.currentTimeMillis() - lastSpawn >= interval) {
	            
	            // lastSpawn starts at 0, so in the first round the first tick spawns at once.
	            // MODE_START does not reset it.
	            Obstacle.spawnNext();
	            lastSpawn = System.currentTimeMillis();
	        }
        
	        Obstacle.updateAll();
	        Effect.removeFinished();
	        Hazard.updateAll();
    		}
    }
		
	}
