/*
 * Lets the player redefine six control keys by pressing them in turn, storing each as 0x8100 plus
 * the raw key code in GameCanvas's static key fields. Its soft commands go to GameCanvas.instance,
 * which must already exist.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class KeyConfigCanvas extends Canvas
{
	int step=0;
	Font labelFont;
	
	public KeyConfigCanvas()
	{
		labelFont= Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
		
		setCommandListener(GameCanvas.instance);
		addCommand(new Command("Default",Command.OK,1));
		addCommand(new Command("Back",Command.BACK,1));
		addCommand(new Command("Redefine",Command.ITEM,1));
	}
	
	public void resetStep()
	{
		step=0;
		repaint();
	}
	
	protected void keyPressed(int keyCode)
	{
		// For example, key code -3 becomes 33021. Steps 0 to 5 fill left, right, up, fire, menu
		// and exit; after that step stays at 6 and presses only repaint.
		int v=0x8100+keyCode;
		if(step==0)
			GameCanvas.leftKey=v;
		if(step==1)
			GameCanvas.rightKey=v;
		if(step==2)
			GameCanvas.upKey=v;
		if(step==3)
			GameCanvas.fireKey=v;
		if(step==4)
			GameCanvas.menuKey=v;
		if(step==5)
			GameCanvas.exitKey=v;
		if(step<6)
			step++;
		repaint();
	}
	
	protected void paint(Graphics graphics)
	{
		graphics.setColor(0xffffffff);
		
		graphics.fillRect(0,0,96,65);
		
		graphics.setColor(0x00000000);
		graphics.setFont(labelFont);
		// Each row shows ? while it waits for its key, the stored key's name once passed, and
		// nothing before that. Rows sit 9 pixels apart.
		graphics.drawString("LEFT " + (step == 0 ? "?" : (step > 0 ? GameCanvas.keyName(GameCanvas.leftKey) : "")),4,0,Graphics.TOP|Graphics.LEFT);
		graphics.drawString("RIGHT " + (step == 1 ? "?" : (step > 1 ? GameCanvas.keyName(GameCanvas.rightKey) : "")),4,9,Graphics.TOP|Graphics.LEFT);
		graphics.drawString("UP " + (step == 2 ? "?" : (step > 2 ? GameCanvas.keyName(GameCanvas.upKey) : "")),4,18,Graphics.TOP|Graphics.LEFT);
		graphics.drawString("FIRE " + (step == 3 ? "?" : (step > 3 ? GameCanvas.keyName(GameCanvas.fireKey) : "")),4,27,Graphics.TOP|Graphics.LEFT);
		graphics.drawString("MENU " + (step == 4 ? "?" : (step > 4 ? GameCanvas.keyName(GameCanvas.menuKey) : "")),4,36,Graphics.TOP|Graphics.LEFT);
		graphics.drawString("EXIT " + (step == 5 ? "?" : (step > 5 ? GameCanvas.keyName(GameCanvas.exitKey) : "")),4,45,Graphics.TOP|Graphics.LEFT);
	}
}
