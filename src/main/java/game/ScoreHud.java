/*
 * Tracks lives and score for the running game and draws them as a lives bar plus a six-place score
 * built from a bitmap digit strip. setMode loads the bitmaps in mode 0, joins the renderer in 1,
 * hides in 2 and frees them in 3. consumeLife and addLives change lives, and load and save persist
 * the fields in one fixed order.
 */
package game;

import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class ScoreHud extends State
{
	public static final int EVENT_GAME_OVER=546464;
	
	public static ScoreHud instance;
	
	private boolean active=false;
	
	/**
	 * addLives keeps this at 11 or below.
	 */
	private int lives=11;
	private int score=0;
	
	private short[] livesBar;
	private short[] digitFont;
	
	public ScoreHud()
	{
		ScoreHud.instance=this;
	}
	
	public State setMode(int mode)
	{
		switch (mode)
		{
			case 0:
				livesBar=AssetLoader.loadSpriteData(12,10,720);
				digitFont=AssetLoader.loadSpriteData(13,18,1078);
				break;
			case 1:
				MainScene.renderer.add(this);
				
				active=true;
				break;
			case 2:
				active=false;
				break;
			case 3:
				AssetLoader.clearShortData(12);
				AssetLoader.clearShortData(13);
				
				livesBar=null;
				digitFont=null;
				
				active=false;
				break;
		}
		
		return this;
	}
	
	public boolean isActive()
	{
		return active;
	}
	
	public boolean isVisible()
	{
		return active;
	}
	
	public void update(long input)
	{
	}
	
	public int consumeLife()
	{
		// Returns the count before the decrement, so with 1 life it returns 1 and leaves 0. The
		// next call then raises the game over event and returns 0.
		if(lives>0)
		{
			if(Game.sfxOn)
				Settings.instance.playSound(0);
			
			try
			{
				if(Game.vibrateOn)
					DeviceControl.startVibra(50,1000);
			}
			catch (Throwable thrown)
			{
				// A failing vibration call turns vibration off for later calls.
				Game.vibrateOn=false;
			}
			return lives--;
		}
		
		// No lives left: signal game over via player data event
		PlayerState.instance.update(ScoreHud.EVENT_GAME_OVER);
		return 0;
	}
	
	public void addLives(int delta)
	{
		lives+=delta;
		
		if(lives>11)
			lives=11;
	}
	
	public int getLives()
	{
		return lives;
	}
	
	public int addScore(int points)
	{
		score+=points;
		return points;
	}
	
	public int getScore()
	{
		return score;
	}
	
	public void paint(DirectGraphics graphics)
	{
		if(isVisible())
		{
			// Four pixels per life, so 11 lives give a 44-pixel-wide bar at x 52.
			int livesWidth=lives<<2;
			
			graphics.drawPixels(livesBar,true,0,45,52,0,livesWidth,8,0,DirectGraphics.TYPE_USHORT_4444_ARGB);
			
			// Pad the score to six places with '*' before its digits
			char[] buffer=String.valueOf(score).toCharArray();
			
			// For score 1234, two stars are drawn and then the digits, each 7 pixels right of the
			// last, ending at x 42.
			int difference=6-buffer.length;
			int i=0;
			int x=0;
			
			for(i=0; i<difference; i++)
			{
				x=drawDigit(graphics,'*',x,0);
			}
			
			for(i=0; i<buffer.length; i++)
			{
				x=drawDigit(graphics,buffer[i],x,0);
			}
		}
	}
	
	public int drawDigit(DirectGraphics graphics,char digit,int x,int y)
	{
		int offset=0;
		
		switch (digit)
		{
			case '*':
				// Glyphs are 7x7, so each takes 49 shorts and digit n starts at n times 49. '0'
				// and any unlisted char keep offset 0, and the star sits in the tenth slot.
				offset=490;
				break;
			case '1':
				offset=49;
				break;
			case '2':
				offset=98;
				break;
			case '3':
				offset=147;
				break;
			case '4':
				offset=196;
				break;
			case '5':
				offset=245;
				break;
			case '6':
				offset=294;
				break;
			case '7':
				offset=343;
				break;
			case '8':
				offset=392;
				break;
			case '9':
				offset=441;
				break;
		}
		
		graphics.drawPixels(digitFont,true,offset,7,x,y,7,7,0,DirectGraphics.TYPE_USHORT_4444_ARGB);
		x+=7;
		
		return x;
	}
	
	public void load(DataInputStream in) throws Exception
	{
		// Fields are read in the same order that save writes them: lives, score, active.
		lives=in.readByte();
		score=in.readInt();
		active=in.readBoolean();
	}
	
	public void save(DataOutputStream out) throws Exception
	{
		out.writeByte(lives);
		out.writeInt(score);
		out.writeBoolean(active);
	}
}
