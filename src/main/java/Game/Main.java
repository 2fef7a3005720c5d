package Game;

import BaseClasses.GameObject;
import BaseClasses.WorldGroup;

import Objects.Player;

import java.applet.Applet;
import java.util.Hashtable;
import java.util.Vector;

import wildtangent.webdriver.wt3dLib;

//+-+-+-+-+-+-+-+


public final class Main extends Applet
{
	//+-+-+-+-+-+-+-+

	/**
	 * static vector containing references to nodes being manipulated by the mouse
	 */
	public static Vector selectedObjects = new Vector();

	/**
	 * static dictionary of type descriptors (for use as mixin classes).
	 */
	public static Hashtable typeDescriptors = new Hashtable();

	//+-+-+-+-+-+-+-+

	// witchblade stuff

	/**
	 * Info string shown during loading of game before it begins to run
	 */
	public String progressText = "";

	/**
	 * total number of loading data to process
	 */
	public int progressTotal = 0;

	/**
	 * current items complete loading
	 */
	public int progressCompleted = 0;

	/**
	 * Pauses the game when focus is lost, unless a level is loading
	 */
	public void loseFocus()
	{
		// Does nothing without the driver or the HUD, while the HUD is closed, or when it is
		// already paused.
		if((GameObject.wt == null) || (GameObject.hud==null) || !GameObject.hud.isOpen || GameObject.hud.isPaused()) return;

		// A null game still falls through to the pause. Only an active load screen prevents it.
		if(GameObject.game == null) { }
		else
		if(GameObject.game.loadScreen != null) { return; }

		GameObject.hud.doPause();
	}

	/**
	* add beginEdit() method so class can be used from authoring tools
	*/
	public void beginEdit(Object control, Object buffer)
	{
		GameObject.initStatics(this, control, buffer, true);
	}

	public void end()
	{
		// Rendering is stopped before the game and the statics it uses are torn down.
		// destroyStatics runs last.
		GameObject.wt.stop();

		GameObject.wt.outDebugString("IN END");
		GameObject.wt.setMouseCursorState(1);

		if(selectedObjects != null)
		{
			selectedObjects.removeAllElements();
			selectedObjects = null;
		}

		GameObject.game.delete();

		if(typeDescriptors != null)
		{
			typeDescriptors.clear();
			typeDescriptors = null;
		}

		GameObject.destroyStatics();

		System.out.println("Witchblade end() completed successfully.");
	}

	/**
	 * Returns true if the WT3D library object can be created.
	 */
	public boolean canRunJava()
	{
		try
		{
			// Any Exception from constructing the library is taken as meaning Java cannot run.
			new wt3dLib();
			return true;
		}
 		catch (Exception e)
		{
			return false;
		}
	}

	public void gainFocus()
	{
		if(GameObject.wt != null) GameObject.wt.focus();
	}

	/**
	 * Only stores the string. Loading happens elsewhere, and the result is always 0.
	 */
	public int loadLevel(String options)
	{
		GameObject.game.level_file = options;
		return 0;
	}

	//+-+-+-+-+-+-+-+

	public Object GetTypeDescriptor(String type)
	{
		return typeDescriptors.get(type);
	}

	//+-+-+-+-+-+-+-+

	public void beginGame(Object control, int isDemo, int detail, int music)
	{
		GameObject.initStatics(this, control, null, isDemo > 0);

		// A negative value keeps the current setting for detail or music.
		if(detail >= 0)
		{
			GameObject.detailLevel = detail;
		}
		if(music >= 0)
		{
			GameObject.music = (music != 0);
			// A music value of 0 also sets neverMusic, not just music off.
			GameObject.neverMusic = (music == 0);
			GameObject.syncAdpcmSetting();
		}
	}

	//+-+-+-+-+-+-+-+

	/**
	 * Resets the game state and starts playing at the given level
	 */
	public void startGame(int startLevel)
	{
		GameObject.hud.reset();
		GameObject.hud.hudInv.reset();

		GameObject.currentLevel = startLevel;

		if(Player.thePlayer != null) Player.thePlayer.resetAtStartGame();
		GameObject.cheats = null;
		GameObject.cheats = new Cheats();

		// Always plays level 0 ("nyc"). startLevel only sets currentLevel.
		playLevel(0);
	}

	//+-+-+-+-+-+-+-+

	/**
	 * Returns the first world group of the game, or null if there is none
	 */
	public WorldGroup getFirstWorldGroup()
	{
		try
		{
			// A null game or empty collection throws here, and the caught exception becomes null.
			return (WorldGroup)GameObject.game.world_groups.elements().nextElement();
		}
		catch(Exception e)
		{
			return null;
		}
	}

	//+-+-+-+-+-+-+-+

	public void delete() { }

	/**
	 * Starts the game with the first level
	 */
	public void startFirstLevel()
	{
		startGame(1);
	}

	//+-+-+-+-+-+-+-+

	public void playLevel(int level)
	{
		Menu.close();
		Menu.destroyStatics();

		GameObject.runJavaScriptCommand("audit_start_game()");

		// reset timer etc
		GameObject.saveOpts.isResume = false;

		GameObject.missionTimer = 0.0f;

		GameObject.wt.setOnKeyboardEvent(GameObject.game);
		GameObject.wt.setOnRenderEvent(GameObject.game);
		GameObject.wt.setOnMouseEvent(GameObject.game);
		GameObject.wt.setNotifyMouseEvent(1);

		GameObject.wt.setMaxFramesPerSecond(60);

		// Detail 0 gets its own render options. Every other detail value shares the default set.
		switch(GameObject.detailLevel)
		{
			case 0:
				GameObject.wt.setRenderOption(0, 1);
				GameObject.wt.setRenderOption(3, 0);
				GameObject.wt.setRenderOption(4, 0);
				GameObject.wt.setRenderOption(6, 1);
				GameObject.wt.setUseHAL(true);
			break;

			default:
				GameObject.wt.setRenderOption(0, 1);
				GameObject.wt.setRenderOption(3, 1);
				GameObject.wt.setRenderOption(4, 0);
				GameObject.wt.setRenderOption(6, 0);
				GameObject.wt.setUseHAL(true);
			break;
		}

		GameObject.media.playMusic(null, 0.0f);

		// A level outside 0 to 2 loads nothing, although all the setup above has already run.
		switch(level)
		{
			case 0:
				GameObject.game.loadLevel("nyc", "game.initGame()");
			return;

			case 1:
				GameObject.game.loadLevel("nyc1", "game.initGame()");
			return;

			case 2:
				GameObject.game.loadLevel("nyc2", "game.initGame()");
			return;
		}
	}

}
