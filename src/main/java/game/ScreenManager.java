/*
 * Switches the game between its screens: the title scene, the menu screen, level setup, level
 * start, and the standard forms and lists for settings, help, menus, scores and name entry.
 * showScreen builds or starts the shared singletons through their setMode calls, and cleanupScreen
 * stops and frees them with setMode(2) and then setMode(3). Codes 3 and 4 drop out of the switch
 * into a shared sequence that advances MainScene.level and starts every level object; the other
 * codes return early. Every exception is swallowed silently.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class ScreenManager
{
	/*
	 * Screen codes.
	 */
	public static final int SCREEN_INTRO=1;
	public static final int SCREEN_TITLE_MENU=2;
	public static final int SCREEN_GAME=3;
	public static final int SCREEN_NEXT_LEVEL=4;
	
	/*
	 * Common screen codes
	 */
	public static final int SCREEN_SETTINGS=6;
	public static final int SCREEN_HELP=7;
	public static final int SCREEN_MAIN_MENU=8;
	public static final int SCREEN_BEST_SCORES=9;
	public static final int SCREEN_ENTER_SCORE=10;
	public static final int SCREEN_ENTER_NAME=11;
	
	/*
	 * Displays the screen associated with the code given.
	 */
	public static void showScreen(int screenCode)
	{
		try
		{
			Command okCommand=new Command("OK",Command.BACK,1);
			Command backCommand=new Command("Back",Command.BACK,1);
			
			switch (screenCode)
			{
				default:
					return;
				
				case SCREEN_INTRO:
				{
					// Creates the canvas and scene singletons only when missing, because later
					// cases rely on their static instances.
					if(GameCanvas.instance==null)
						new GameCanvas();
					
					if(MainScene.instance==null)
						new MainScene();
					
					GameCanvas.instance.setScreen(GameCanvas.SCREEN_LOADING);
					MainScene.instance.setMode(MainScene.MODE_INTRO);
					
					// The title scene is loaded and started (modes 0 and 1) before settings are
					// loaded and the canvas is shown.
					Game.register(new TitleScene().setMode(0).setMode(1));
					GameCanvas.instance.setScreen(GameCanvas.SCREEN_INTRO);
					AssetLoader.loadSettings();
					Game.flush(GameCanvas.instance);
					return;
				}
					
				case SCREEN_TITLE_MENU:
					GameCanvas.instance.setScreen(GameCanvas.SCREEN_LOADING);
					
					MainScene.instance.setMode(MainScene.MODE_MENU);
					
					if(TitleScreen.instance==null)
						new TitleScreen();
					
					// A fresh PlayerState is run through modes 0 and 100 before its deltaY is reset
					// and it is shown with the menu.
					new PlayerState().setMode(0).setMode(100);
					
					PlayerState.instance.deltaY=0;
					
					Game.register(TitleScreen.instance.setMode(0).setMode(1));
					Game.register(PlayerState.instance);
					GameCanvas.instance.setScreen(GameCanvas.SCREEN_TITLE_MENU);
					Game.flush(GameCanvas.instance);
					return;
					
				case SCREEN_GAME:
					GameCanvas.instance.setScreen(GameCanvas.SCREEN_LOADING);
					
					// Set to -1 so the increment in the shared start sequence makes the first
					// level 0.
					MainScene.level=-1;
					
					// Creates each level object and loads its data with mode 0. The break then
					// leads into the shared start sequence.
					new ScoreHud();
					ScoreHud.instance.setMode(0);
					new MapLayer().setMode(0);
					PlayerState.instance.setMode(0);
					new Pickup().setMode(0);
					new SelectScene().setMode(0);
					new Settings().setMode(0);
					new LevelState().setMode(0);
					
					break;
					
				case SCREEN_SETTINGS:
				{
					Form form=new Form("Settings");
					// Choice indices 0, 1 and 2 match the Music, Sound and Vibrate flags set just
					// below.
					ChoiceGroup settingsGroup=new ChoiceGroup("",ChoiceGroup.MULTIPLE,new String[] {"Music","Sound","Vibrate"},new Image[3]);
					
					settingsGroup.setSelectedIndex(0,Game.musicOn);
					settingsGroup.setSelectedIndex(1,Game.sfxOn);
					settingsGroup.setSelectedIndex(2,Game.vibrateOn);
					form.append(settingsGroup);
					
					form.addCommand(okCommand);
					form.setCommandListener(GameCanvas.instance);
					Display.getDisplay(Game.instance).setCurrent(form);
					return;
				}
					
				case SCREEN_HELP:
				{
					Form form=new Form("Help");
					form.append(
						"Your spaceship has crashed far from Earth, and your mission now is to return home. You must restore your damaged ship by moving from Planet to Planet gathering artefacts on the way. There are 16 levels of various complexity. You will be confronted by many diverse enemies that will attempt stop you reaching Earth. Find more info on www.studio.example Copyright 2001-2003 Example Studio. All Rights Reserved.");
					form.addCommand(backCommand);
					form.setCommandListener(GameCanvas.instance);
					Display.getDisplay(Game.instance).setCurrent(form);
					return;
				}
					
				case SCREEN_MAIN_MENU:
				{
					List list=new List("Options",List.IMPLICIT,
										new String[] {"Cont. game","Best scores","Settings","Define keys","Help","Exit"},
										AssetLoader.splitFrames(AssetLoader.iconPath,16,16,new int[] {0,1,2,3,4,5}));
					list.setCommandListener(GameCanvas.instance);
					list.addCommand(backCommand);
					// A blank item follows the six entries.
					list.append("",null);
					Game.resetInput();
					Display.getDisplay(Game.instance).setCurrent(list);
					return;
				}
					
				case SCREEN_BEST_SCORES:
				{
					List scoreList=new List("Best scores",List.IMPLICIT);
					Vector scores=AssetLoader.loadBestScores();
					
					for(int i=0; i<scores.size(); i++)
					{
						String[] item=(String[])scores.elementAt(i);
						int width=Font.getDefaultFont().stringWidth(item[0]+item[1]);
						// The dot count fills the gap up to 88 pixels at three dots per ten
						// pixels. For example, a 48-pixel name and score give (40*3)/10 = 12 dots;
						// a wider entry gives none because the loop doesn't run.
						width=((88-width)*3)/10;
						
						StringBuffer dots=new StringBuffer();
						
						for(int i2=0; i2<width; i2++)
							dots.append('.');
						
						scoreList.append(item[0]+dots+item[1],null);
					}
					
					for(int i2=0; i2<4; i2++)
					{
						scoreList.append("",null);
					}
					
					scoreList.setCommandListener(GameCanvas.instance);
					scoreList.addCommand(backCommand);
					// The four blank rows appended above keep the list long enough for index 1 to
					// exist.
					scoreList.setSelectedIndex(1,true);
					Display.getDisplay(Game.instance).setCurrent(scoreList);
					return;
				}
					
				case SCREEN_ENTER_SCORE:
				{
					Form form=new Form("Enter Score");
					form.addCommand(okCommand);
					form.addCommand(new Command("Cancel",Command.BACK,1));
					form.append(new StringItem("","You score: "+ScoreHud.instance.getScore()));
					form.append(new StringItem("","Save the score ?"));
					form.setCommandListener(GameCanvas.instance);
					Display.getDisplay(Game.instance).setCurrent(form);
					return;
				}
					
				case SCREEN_ENTER_NAME:
				{
					TextBox box=new TextBox("Enter you name","",15,TextField.ANY);
					box.addCommand(okCommand);
					box.setCommandListener(GameCanvas.instance);
					Display.getDisplay(Game.instance).setCurrent(box);
					return;
				}
			
				case SCREEN_NEXT_LEVEL:
					break;
			}
			
			// Start the next level (or resume the current one)
			MainScene.instance.setMode(MainScene.MODE_LEVEL);
			
			// Only code 4 stops the running level objects (mode 2) before they restart, so it
			// moves on to the next level. Code 3 starts the objects it has just created.
			if(screenCode == SCREEN_NEXT_LEVEL)
			{
				Game.resetInput();
				GameCanvas.instance.setScreen(GameCanvas.SCREEN_LOADING);

				MapLayer.instance.setMode(2);
				
				PlayerState.instance.setMode(2);
				
				ScoreHud.instance.setMode(2);
				
				SelectScene.instance.setMode(2);
				
				Pickup.instance.setMode(2);
				
				LevelState.instance.setMode(2);
				
				Settings.instance.setMode(2);
			}
			
			MainScene.level++;
			
			// When continueRequested is set, saved state is loaded in two passes, one before the
			// objects start and one after setMode(3), and the canvas is not shown.
			if(GameCanvas.instance.continueRequested)
			{
				AssetLoader.loadState(true);
			}
			
			Game.register(MapLayer.instance.setMode(1));
			
			ScoreHud.instance.setMode(1);
			
			Game.register(PlayerState.instance.setMode(1));
			
			Game.register(LevelState.instance.setMode(1));
			
			Game.register(Pickup.instance.setMode(1));
			
			Game.register(SelectScene.instance.setMode(1));
			
			Game.register(Settings.instance.setMode(1));
			
			MainScene.instance.setMode(MainScene.MODE_SHOW);
			
			if(GameCanvas.instance.continueRequested)
				AssetLoader.loadState(false);
			
			try
			{
				// Holds this thread for 3 seconds before the canvas becomes current.
				Thread.sleep(3000);
			}
			catch (Exception ex)
			{
			}
			if(!GameCanvas.instance.continueRequested)
				Game.flush(GameCanvas.instance);
		
			// The flag is cleared and input is unlocked only after the level has fully started.
			GameCanvas.instance.continueRequested = false;
			GameCanvas.instance.setScreen(GameCanvas.SCREEN_GAME);
			GameCanvas.instance.setInputLocked(false);
		
		} catch (Exception ex) {
		}
	}
	
	/*
	 * Cleans up any intermediary resources for the screen referenced by the code given.
	 */
	public static void cleanupScreen(int screenCode)
	{
		try
		{
			// Input is reset before any case runs, even for codes that return from the default
			// branch.
			Game.resetInput();
			
			switch (screenCode)
			{
				default:
					return;
					
				case SCREEN_INTRO:
					// Each object is stopped with mode 2 before mode 3 frees its data.
					TitleScene.instance.setMode(2).setMode(3);
					break;
					
				case SCREEN_TITLE_MENU:
					TitleScreen.instance.setMode(2).setMode(3);
					
					PlayerState.instance.setMode(2).setMode(3);
					break;
					
				case SCREEN_GAME:
						GameCanvas.instance.setScreen(GameCanvas.SCREEN_LOADING);
						
						MapLayer.instance.setMode(2).setMode(3);
						
						PlayerState.instance.setMode(2).setMode(3);
						
						ScoreHud.instance.setMode(2).setMode(3);
						
						SelectScene.instance.setMode(2).setMode(3);
						
						Pickup.instance.setMode(2).setMode(3);
						
						LevelState.instance.setMode(2).setMode(3);
						
						Settings.instance.setMode(2).setMode(3); // dispose
						
						// Code 3 also clears byte data 1 after every level object has been freed.
						AssetLoader.clearByteData(1);
					break;
			}
		} catch (Exception ex)
		{
		}
	}
}
