/*
 * Runs the animated menu screen: three star layers scroll left at different speeds behind a title
 * sprite while the player picks between starting the game and opening options. setMode drives the
 * lifecycle in order: 0 loads data and sound, 1 scatters the stars and arms READY, 2 detaches from
 * the renderer and stops music, and 3 frees the data. update moves READY to MENU on the first
 * key-free tick, MENU to SELECTED on a confirm key, and SELECTED on to the game or options once
 * the shared countdown goes negative. paint draws the stars and the blinking selection label.
 */
package game;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;

public class TitleScreen extends State
{
	public static TitleScreen instance;
	
	public static final int STATE_READY=1;
	public static final int STATE_MENU=2;
	public static final int STATE_SELECTED=3;
	public static final int STATE_DONE=4;
	
	private Animation titleSprite;
	private Animation optionSprite;
	
	/**
	 * Starts as DONE, so isActive is false until setMode(1) arms READY.
	 */
	public int state=STATE_DONE;
	
	public int unusedCounter;
	/**
	 * 0 is START GAME and 1 is OPTIONS; the up and down keys wrap it within that range.
	 */
	private int selectedIndex=0;
	
	private short[] starPixels;
	
	private Sound music;
	
	long lastBlinkTime;
	boolean blinkOn;
	
	// Background star layers: [x, y] for each star
	private static int[][] starsFar;
	private static int[][] starsMid;
	private static int[][] starsNear;
	
	// Speeds (pixels per update) for the three star layers (parallax)
	private static final int FAR_SPEED=1;
	private static final int MID_SPEED=3;
	private static final int NEAR_SPEED=5;
	
	private static final int SPRITE_ID_A=1;
	private static final int SPRITE_ID_B=2;
	private static final int SPRITE_ID_C=2;
	private static final int SPRITE_ID_D=1;
	private static final int SPRITE_ID_E=1;
	private static final int SPRITE_ID_F=2;
	
	public TitleScreen()
	{
		TitleScreen.instance=this;
	}
	
	public State setMode(int mode)
	{
		switch (mode)
		{
			case 0:
				// Each layer holds 8 stars of [x, y]. setMode(1) must follow this mode because it
				// fills these arrays.
				starsFar=new int[8][2];
				starsMid=new int[8][2];
				starsNear=new int[8][2];
				
				starPixels=AssetLoader.loadSpriteData(28,31,260);
				
				optionSprite=AssetLoader.createSprite(29);
				
				music=AssetLoader.createSound(0);
				
				titleSprite=AssetLoader.createSprite(27);
				
				break;
			case 1:
				randomizeStars(starsFar);
				randomizeStars(starsMid);
				randomizeStars(starsNear);
				
				state=TitleScreen.STATE_READY;
				break;
			case 2:
				// Undoes the three renderer.add calls made when READY turned into MENU.
				MainScene.renderer.remove(optionSprite);
				
				MainScene.renderer.remove(this);
				
				MainScene.renderer.remove(titleSprite);
				
				music.stop();
				
				break;
			case 3:
				AssetLoader.clearShortData(28);
				AssetLoader.clearShortData(29);
				// Reads the kind before titleSprite is nulled below, so this call has to come
				// first.
				AssetLoader.clearShortData(titleSprite.getKind());
				AssetLoader.clearByteData(0);
				
				music.release();
				
				TitleScreen.starsNear=null;
				TitleScreen.starsMid=null;
				TitleScreen.starsFar=null;
				titleSprite=null;
				break;
		}
		
		return this;
	}
	
	public boolean isActive()
	{
		return state!=STATE_DONE;
	}
	
	public void paint(DirectGraphics graphics)
	{
		// Background stars with parallax (multiple layers)
		drawStars(graphics,starsFar,90,5,3);
		drawStars(graphics,starsMid,65,5,5);
		drawStars(graphics,starsNear,0,5,13);
		
		// Both labels share position 48,54, and only the one for selectedIndex is drawn.
		if(selectedIndex == 0)
		{
			MainScene.instance.drawText("START GAME",48,54,0xffffffff);
		}
		if(selectedIndex == 1)
		{
			MainScene.instance.drawText("OPTIONS",48,54,0xffffffff);
		}
		
		long now=System.currentTimeMillis();
		
		// The arrows flip state when more than 700 ms have passed since the last flip, so they
		// flash only as often as paint runs.
		if(now - lastBlinkTime > 700)
		{
			lastBlinkTime=now;
			blinkOn=!blinkOn;
		}
		
		if(blinkOn)
		{
			MainScene.instance.drawText("  <",0,54,Graphics.TOP|Graphics.LEFT);
			MainScene.instance.drawText(">  ",96,54,Graphics.TOP|Graphics.RIGHT);
		}
	}
	
	public void update(long input)
	{
		switch (state)
		{
			case STATE_READY:
				// Show title sprite and start the transition to menu
				if(input == 0)
				{
					// Sprites are added only on a tick with input 0, so a held key keeps the
					// screen in READY.
					titleSprite.setPosition(0,0);
					
					optionSprite.setPosition(56,10);
					
					MainScene.renderer.add(titleSprite);
					MainScene.renderer.add(optionSprite);
					
					MainScene.renderer.add(this);
					
					state=STATE_MENU;
					
					// Start background music
					if(Game.musicOn)
						music.play(1);
				}
				
				break;
			case STATE_MENU:
				// Update parallax
				if(input==0)
				{
					scrollStars(starsFar,FAR_SPEED);
					scrollStars(starsMid,MID_SPEED);
					scrollStars(starsNear,NEAR_SPEED);
				}
				
				// Key values carry the 0x8100 offset that KeyConfigCanvas adds, so 33023 and 33022
				// are that offset plus key codes -1 and -2. Each step wraps; for example, 0 minus
				// one becomes 1.
				if(input==33023)
				{
					selectedIndex--;
					if(selectedIndex == -1)
					{
						selectedIndex = 1;
					}
				}
				
				if(input==33022)
				{
					selectedIndex++;
					if(selectedIndex == 2)
					{
						selectedIndex = 0;
					}
				}
				
				// Either confirm key ends menu input. The stop call is wrapped so a failing player
				// still lets the state change.
				if(input==33014||input==33018)
				{
					// Stop music when we leave the menu state
					try
					{
						music.stop();
					}
					catch (Exception ignore)
					{
					}
					
					state=STATE_SELECTED;
				}
				
				break;
			case STATE_SELECTED:
				if(input==0)
				{
					scrollStars(starsFar,FAR_SPEED);
					scrollStars(starsMid,MID_SPEED);
					scrollStars(starsNear,NEAR_SPEED);
				}
				
				// Waits for the shared countdown to drop below zero before acting on the choice,
				// while the stars keep scrolling.
				if(MainScene.instance.updateFade() < 0)
				{
					if(selectedIndex == 0) // START GAME
					{
						// Disposes this screen and the player data (cleanup code 2), then builds
						// the game objects (show code 3), before marking this screen done.
						ScreenManager.cleanupScreen(ScreenManager.SCREEN_TITLE_MENU);
						ScreenManager.showScreen(ScreenManager.SCREEN_GAME);
						
						GameCanvas.instance.continueRequested=false;
						
						state=STATE_DONE;
					}
					else if(selectedIndex == 1) // Options
					{
						// Returning to MENU gives the player a live menu when they come back from
						// options.
						state=STATE_MENU;
						GameCanvas.instance.setScreen(GameCanvas.SCREEN_MAIN_MENU);
					}
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Scroll all stars in given layer horizontally by 'speed' pixels per update
	 */
	private void scrollStars(int[][] stars,int speed)
	{
		for(int i=0; i<stars.length; i++)
		{
			// Stars move left, and one that passes x 0 restarts at x 100. For example, a near star
			// at 3 moves to -2 and then jumps to 100.
			stars[i][0]-=speed;
			if(stars[i][0]<0)
			{
				stars[i][0]=100;
			}
		}
	}
	
	/**
	 * Draw one star layer; yOffset is the start of the star graphic within the pixel data
	 */
	private void drawStars(DirectGraphics graphics,int[][] stars,int yOffset,int starWidth,int starHeight)
	{
		for(int i=0; i<stars.length; i++)
		{
			graphics.drawPixels(
				starPixels,
				true,
				yOffset,           // offset
				starWidth,        	// scanlength (source width)
				stars[i][0],       	// x dest
				stars[i][1],       	// y dest
				starWidth,        	// source width
				starHeight,        	// source height
				0,
				DirectGraphics.TYPE_USHORT_4444_ARGB);
		}
	}
	
	private void randomizeStars(int[][] stars)
	{
		for(int i=0; i<stars.length; i++)
		{
			stars[i][0]=Math.abs(Game.random.nextInt()%96);
			stars[i][1]=(16+Math.abs(Game.random.nextInt()%65));
		}
	}
}
