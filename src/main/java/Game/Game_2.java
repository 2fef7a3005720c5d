package Game;

import BaseClasses.GameObject;
import BaseClasses.IEditorObject;
import BaseClasses.ILinkable;
import BaseClasses.WorldGroup;

import Objects.BuildingBlock;
import Objects.Camera;
import Objects.Decoration;
import Objects.Light;
import Objects.NPC;
import Objects.PathNode;
import Objects.Player;
import Objects.PowerUp;
import Objects.Region;
import Objects.StartLocation;

import Utils.Collections.LinkedList;
import Utils.Script.WTEvaluator;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import wildtangent.webdriver.WTContainer;
import wildtangent.webdriver.WTEvent;
import wildtangent.webdriver.WTEventCallback;
import wildtangent.webdriver.WTFile;
import wildtangent.webdriver.WTMousePollInfo;
import wildtangent.webdriver.WTObject;
import wildtangent.webdriver.WTOnLoadEvent;

/**
 * Level loading module. Provides world representation for loading and
 * unloading of levels
 * 
 */
public final class Game_2 extends GameObject implements WTEventCallback, WTEvaluator.ObjectProvider, WTOnLoadEvent
{
	public static boolean inNYC = true;

	public Hashtable loadingFiles = new Hashtable();

	/** Level is kept track of once its loaded */
	public Hashtable world_groups = new Hashtable();

	public WorldGroup[] wg_array;

	/** The classes that can be created while loading the game */
	public Vector creatableClasses = new Vector();

	public boolean levelLoaded = false;

	/** Requested level name. */
	public String level_file = null;

	public String levelFilename = null;

	/** Current loading screen */
	LoadScreen loadScreen;

	boolean paused = false;

	public String playerStart = null;

	// scaling and timers
	public float globalTimeScale = 1;

	public float systemTimeScale = 1;

	public float gameTimeScale = 1;

	public float playerTimeScale = 1;

	public float enemyTimeScale = 1;

	public float systemTimeStep = 0.1f;

	public float gameTimeStep = 0.1f;

	public float playerTimeStep = 0.1f;

	public float enemyTimeStep = 0.1f;

	public float systemTime = 0;

	public float gameTime = 0;

	public float playerTime = 0;

	public float enemyTime = 0;

	public float mouseOffTimer = 0;

	public boolean mouseOff = false;

	private String levelCallback = null;

	public WTFile level_File;

	public String level_FileName;

	public byte[] level_FileData;

	public String level_LastGroup;

	public String level_GroupName;

	public boolean level_HasEvents = false;

	public java.io.ByteArrayInputStream level_InputData;

	public java.io.ObjectInputStream level_InputObjects;

	public int key_pressed = 0;

  public int last_x;

  public int last_y;

  public int mouse_x;

  public int mouse_y;

  public int event_type;

  public int button_state = 0;

  public int button_state_last = 0;

  public int button_state_justpressed = 0;

  public int button_state_justreleased = 0;
	
	@Override
	public void onExceptionEvent(WTEvent ev)
	{
	}

	public void onLoadComplete(WTObject obj)
	{
		level_FileName = obj.getName();

		if (loadingFiles.containsKey(level_FileName))
			level_File = (WTFile) loadingFiles.remove(level_FileName);
	}

	/** Unloads the level, freeing memory. */
	public void unloadLevel()
	{
		Camera.lastWG = -1;

		Camera.nextCamera = null;

		camera = null;

		levelLoaded = false;

		// stop the engine
		wt.stop();

		for (Enumeration e = world_groups.elements(); e.hasMoreElements();)
		{
			WorldGroup wg = (WorldGroup) e.nextElement();
			wg.delete();
		}

		BuildingBlock.deleteStuff();

		Decoration.deleteStuff();

		Player.thePlayer.setVisible(false);

		debugText.clearBackground();

		hud.onUnloadLevel();

		world_groups.clear();

		wg_array = null;

		stage.setBGColor(0, 0, 0);

		stage.setFogEnabled(false);

		media.releaseAll();

		rt.gc();

		wt.start();
	}

	public void levLoadFinishUp()
	{
		if (game.getCamera() == null && !(level_LastGroup.equals("")))
		{
			WorldGroup wg = (WorldGroup) world_groups.get(level_LastGroup);

			if (wg != null)
				MakeDefaultCamera(wg);
		}

		if (inNYC)
		// hide the groups of the levels that are not being played
		{
			levelScript.cameraSetup();

			orderWorldGroupArray();

			for (int level = 1; level < 4; level++)
			{
				if (currentLevel != level)
				{
					String str = "Level " + level;

					for (int i = 0; i < wg_array.length; i++)
					{
						if (wg_array[i].getName().equals(str))
							wg_array[i].setVisible(false);
					}
				}
			}
		}

		attachCamerasToRegions();

		moveNPCtoStartLocations();

		if (BuildingBlock.car != null)
			BuildingBlock.car.setupCar();

		levelLoaded = true;
	}

	/**
	 * Returns the Java Object associated with the given script string
	 * 
	 * @return The Java object or <code>null</code> if not available
	 */
	public Object getScriptObject(String name)
	{
		if (name.equals("player"))
		{
			return Player.thePlayer;
		}
		else if (name.equals("wt"))
		{
			return wt;
		}
		else if (name.equals("game"))
		{
			return this;
		}
		else if (name.equals("script"))
		{
			return script;
		}
		else if (name.equals("stage"))
		{
			return stage;
		}
		else if (name.equals("view"))
		{
			return view;
		}
		else if (name.equals("vgroup"))
		{
			return vgroup;
		}
		else if (name.equals("camera"))
		{
			return camera;
		}
		else if (name.equals("main"))
		{
			return applet;
		}
		else if (name.equals("media"))
		{
			return media;
		}
		else if (name.equals("input"))
		{
			return input;
		}
		else if (name.equals("cheats"))
		{
			return cheats;
		}
		else if (name.equals("evaluator"))
		{
			return evaluator;
		}
		else if (name.equals("level"))
		{
			return levelScript;
		}
		else if (name.equals("ni"))
		{
			return ni;
		}
		return null;
	}

	/** Removes an object from the postRenderEvent dispatch list. */
	public void removeFromPostRenderList(int idx)
	{
		try
		{
			if (idx < 0 || idx >= post_list.length)
				return;

			// object for some reason isn't in list???
			if (post_list[idx] == null)
				return;

			// are we in a render event??
			if (pidx >= 0)
			{
				// if we removed an object before me, move me up
				// and do not adjust render pointer
				if (idx < pidx)
				{
					// remove me from old slot in the list
					post_list[idx].setPostRenderEventIndex(-1);

					// move the object currently being dispatched into the freed slot
					post_list[idx] = post_list[pidx];

					// now update new index to this object
					post_list[idx].setPostRenderEventIndex(idx);

					// move the last object into the dispatch slot and adjust pointer
					post_list[pidx] = post_list[--p_ptr];
					post_list[p_ptr] = null;

					// if the entry we replaced is not null
					if (post_list[pidx] != null)
					{
						// update its index
						post_list[pidx].setPostRenderEventIndex(pidx);
					}

					// now adjust the pointer so that the object is
					// called in that slot.
					pidx--;
				}
				else
				{
					// remove me from old slot in the list
					post_list[idx].setPostRenderEventIndex(-1);

					// move the last object in the list into this object's slot
					post_list[idx] = post_list[--p_ptr];
					post_list[p_ptr] = null;

					// if the entry we replaced is not null
					if (post_list[idx] != null)
					{
						// update its index
						post_list[idx].setPostRenderEventIndex(idx);
					}

					// if we're at the end of the list then adjust pointer back
					if (idx == pidx)
						pidx--;
				}
			}
			else
			{
				// remove me from old slot in the list
				post_list[idx].setPostRenderEventIndex(-1);

				// move the last object in the list into this object's slot
				post_list[idx] = post_list[--p_ptr];
				post_list[p_ptr] = null;

				// if the entry we replaced is not null
				if (post_list[idx] == null)
					return;

				// update its index
				post_list[idx].setPostRenderEventIndex(idx);
			}
		}
		catch (Exception e)
		{
			out(e);
		}
	}

	public void onKeyboardEvent(WTEvent ev)
	{
		try
		{
			// no listeners
			if (key_list == null)
				return;

			// key state 1 means pressed
			boolean state = (ev.getKeyState() == 1);

			int key = ev.getKey();

			// 13 is the enter key
			if (state || key == 13)
				key_pressed = key;

			// if paused, don't send events
			if (state == true)
				if (hud.isPaused())
					return;

			// 70 is the F key
			if (key == 70 && state == true)
			{
				if (hud != null)
					hud.doPause();

				toggleFullScreen();
			}

			for (int idx = 0; idx < key_list.length; idx++)
			{
				// run out of listeners
				if (key_list[idx] == null)
					return;

				key_list[idx].handleKeyEvent(key, state);
			}

		}
		catch (Exception e)
		{
			out(e);
		}
	}

	public void pause()
	{
		paused = true;
	}

	public void moveNPCtoStartLocations()
	{
		// collect the start locations into groupings by npc type
		// and then assign them to the npc's
		Random r = new Random();

		LinkedList aa[] = new LinkedList[11];

		for (int i = 0; i < 11; i++)
		{
			aa[i] = new LinkedList();
		}

		for (int i = object_list.length; --i >= 0;)
		{
			if (object_list[i] instanceof StartLocation)
			{
				if ((((StartLocation) object_list[i]).get_level() == 0) || (((StartLocation) object_list[i]).get_level() == currentLevel))
				{
					if (!((StartLocation) object_list[i]).isRandom())
					{
						aa[((StartLocation) object_list[i]).npcType.getType()].addFirst(object_list[i]);
					}
					else
					{
						aa[((StartLocation) object_list[i]).npcType.getType()].addLast(object_list[i]);
					}

					for (int j = object_list.length; --j >= 0;)
					{
						if (object_list[j] instanceof PathNode)
						{
							if (((StartLocation) object_list[i]).getPathId().equals(((PathNode) object_list[j]).getName()))
							{
								((StartLocation) object_list[i]).setPathNode((PathNode) object_list[j]);
							}
						}
					}
				}
			}
		}

		if (currentLevel == 1)
		{
			connectIanPaths();
		}

		for (int i = 0; i < aa.length; i++)
		{
			if (aa[i].size() > 2)
			{
				int x = (int) (r.nextFloat() * 100);

				while (x-- > 0)
				{
					int idx = (int) ((r.nextFloat() * aa[i].size()) - 1);

					if (((StartLocation) aa[i].get(idx)).isRandom())
					{
						aa[i].addLast(aa[i].remove(idx));
					}
				}
			}
		}

		// ok distribute all the npcs by type to the start locations (with remain randomized)
		for (int i = object_list.length; --i >= 0;)
		{
			if (object_list[i] instanceof NPC)
			{
				if (!aa[((NPC) object_list[i]).npcType.getType()].isEmpty())
				{
					((NPC) object_list[i]).setStartLocation((StartLocation) aa[((NPC) object_list[i]).npcType.getType()].removeFirst());
				}
			}
		}

		for (int i = object_list.length; --i >= 0;)
		{
			if (object_list[i] instanceof NPC)
			{
				NPC n = (NPC) object_list[i];

				if (n.homePos == null)
				{
					n.setVisible(false);
				}
			}
		}
	}

	private void skipLevel()
	{
		if (currentLevel == 1)
		{
			for (int i = object_list.length; --i >= 0;)
			{
				if (object_list[i] instanceof NPC)
				{
					if (((NPC) object_list[i]).npcType.getType() == 3)
					{
						((NPC) object_list[i]).homePos.in_view = true;

						((NPC) object_list[i]).homePos.updateVisibility(100f);

						((NPC) object_list[i]).setVisible(true);

						((NPC) object_list[i]).updateVisibility(100f);

						((NPC) object_list[i]).DamageCallback(-999f);
					}
				}
			}
		}
		else if (currentLevel == 2)
		{
			if (currentLevelFileID == 1)
			{
				((Level2) levelScript).setEnterWarehouse(true);
			}
			else
			{
				for (int i = object_list.length; --i >= 0;)
				{
					if (object_list[i] instanceof NPC)
					{
						if (((NPC) object_list[i]).npcType.getType() == 2)
						{
							((NPC) object_list[i]).homePos.in_view = true;

							((NPC) object_list[i]).homePos.updateVisibility(100f);

							((NPC) object_list[i]).setVisible(true);

							((NPC) object_list[i]).updateVisibility(100f);

							((NPC) object_list[i]).DamageCallback(-999f);
						}
					}
				}
			}
		}
		else if (currentLevel == 3)
		{
			if (currentLevelFileID == 1)
			{
				((Level3) levelScript).setEnterLab(true);
			}
			else
			{
				for (int i = object_list.length; --i >= 0;)
				{
					if (object_list[i] instanceof NPC)
					{
						if (((NPC) object_list[i]).npcType.getType() == 5)
						{
							((NPC) object_list[i]).homePos.in_view = true;

							((NPC) object_list[i]).homePos.updateVisibility(100f);

							((NPC) object_list[i]).setVisible(true);

							((NPC) object_list[i]).updateVisibility(100f);

							((NPC) object_list[i]).DamageCallback(-999f);
						}
					}
				}

			}
		}
	}

	private void connectIanPaths()
	{
		for (int i = 0; i < object_list.length; i++)
		{
			if (object_list[i] instanceof PathNode)
			{
				PathNode pn = (PathNode) object_list[i];

				String key = pn.getName();

				String extra = "";

				if (key.indexOf("IanPath") != -1)
				{
					if (key.equals("IanPath01") || key.equals("IanPath02"))
						extra = "IanPath03";
				}

				if (!extra.equals(""))
				{
					while (!(pn.left == null))
					{
						pn = pn.left;
					}

					if (key.equals(pn.getName()))
					{
						for (int j = 0; j < object_list.length; j++)
						{
							if (object_list[j] instanceof PathNode)
							{
								PathNode pn1 = (PathNode) object_list[j];

								if (pn1.getName().equals(extra))
								{
									if (pn1.right == null)
									{
										pn.left = pn1;
									}
								}
							}
						}
					}
				}
			}
		}
	}

	private void attachCamerasToRegions()
	{
		int index = -1;

		for (int i = object_list.length; --i >= 0;)
		{
			if (object_list[i] instanceof Region)
			{
				String str = ((Region) object_list[i]).getName();

				String ext = str.substring(str.length() - 3, str.length());

				int val = -1;

				try
				{
					val = Integer.parseInt(ext);

					if (val != -1)
					{
						for (int j = object_list.length; --j >= 0;)
						{
							if (object_list[j] instanceof Camera)
							{
								String str2 = ((Camera) object_list[j]).getName();

								if (str2.endsWith(ext))
								{
									((Region) object_list[i]).setCamera((Camera) object_list[j]);

									break;
								}
							}
						}
					}
				}

				catch (NumberFormatException nfe)
				{}
			}
		}
	}

	public void turnOffWarehouseLights()
	{
		for (int i = 0; i < object_list.length; i++)
		{
			if (object_list[i] instanceof Light)
			{
				Light light = (Light) object_list[i];
				if (light.getName().indexOf("Dynamic") != -1)
				{
					light.setVisible(false);
				}
			}
		}
	}

	/**
	 * Reads all objects in a level group and adds them to the level
	 * 
	 * @return <code>true</code> if loaded ok, <code>false</code> if load
	 *         completed, or an exception occurred.
	 */
	public boolean levLoadGroup()
	{
		try
		{
			level_GroupName = null;

			// failure means we're at EOF
			try
			{
				level_GroupName = (String) level_InputObjects.readObject();
			}
			catch (Exception e)
			{}

			if (level_GroupName == null)
				return false;

			if (level_GroupName.equals("STATS"))
			{
				// this is the stats section
				// read the object
				applet.progressTotal = level_InputObjects.readInt();
			}
			else if (level_GroupName.equals("EVENTS"))
			{
				level_HasEvents = true;

				// done with groups, now events
				return false;
			}
			else
			{
				// now read the object name
				String obj_name = (String) level_InputObjects.readObject();

				// remember last group to select player's camera
				level_LastGroup = obj_name;

				// and now the group data
				byte data[] = (byte[]) level_InputObjects.readObject();

				WorldGroup wg = null;

				wg = (WorldGroup) world_groups.get(obj_name);

				// create it if necessary
				if (wg == null)
				{
					wg = new WorldGroup(obj_name, level_GroupName, creatableClasses);

					world_groups.put(obj_name, wg);
				}
				else if (!wg.getName().equals(level_GroupName))
				{
					wg.setName(level_GroupName);
				}

				wg.setFilename(level_FileName);

				// and if there is data, load it
				if (data != null)
					wg.loadData(data);
			}
		}
		catch (Exception e)
		{
			out(e);
		}

		return true;
	}

	public void exit()
	{
		try
		{
			jsWindow.eval("quit()");
		}
		catch (Exception e)
		{
			out(e);
		}
	}

	public void levLoadPostCreate()
	{
		try
		{
			// step through groups, post-creating all objects
			for (Enumeration e = world_groups.elements(); e.hasMoreElements();)
			{
				WorldGroup wg = (WorldGroup) e.nextElement();
				for (Enumeration e2 = wg.group_objects.elements(); e2.hasMoreElements();)
				{
					Object o = e2.nextElement();

					if (o instanceof IEditorObject)
					{
						IEditorObject obj = (IEditorObject) o;
						obj.postCreate();
						obj.updateVisibility(1000);
					}
				}
			}
		}
		catch (Exception e)
		{
			out(e);
		}
	}

	public static void attachStaticCamera(IEditorObject obj)
	{
		String obj_extra;

		boolean match = false;

		for (int i = object_list.length; --i >= 0;)
		{
			if (obj instanceof Region && object_list[i] instanceof Camera)
				match = true;

			if (obj instanceof Camera && object_list[i] instanceof Region)
				match = true;

			if (match)
			{
				obj_extra = ((IEditorObject) object_list[i]).getName();

				// get the last three letters
				String ext = obj_extra.substring(obj_extra.length() - 3, obj_extra.length());

				// try to cast this as an integer, need not succeed
				Integer val = new Integer(-1);

				try
				{
					val = Integer.valueOf(ext);

					if (val.intValue() != -1)
					{
						if (obj.getName().endsWith(ext))
						{
							// we have a match between a region and a camera
							if (obj instanceof Region)
								((Region) obj).setCamera((Camera) object_list[i]);

							if (obj instanceof Camera)
								((Region) object_list[i]).setCamera((Camera) obj);

							break;
						}
					}
				}
				catch (NumberFormatException nfe)
				{}
			}

			match = false;
		}
	}

	public void MakeDefaultCamera(WorldGroup wg)
	{
		// make a camera for now, so that there will be some view
		Camera cam = (Camera) wg.createObject("Objects.Camera");

		cam.init();

		cam.setType(2);

		cam.postCreate();

		this.setCamera(cam);
	}

	public void resume()
	{
		paused = false;
	}

	public void levLoadStart()
	{
		// clear timers
		systemTime = 0;
		gameTime = 0;
		playerTime = 0;
		enemyTime = 0;

		// not loaded, error
		if (level_File.status() != 0)
			return;

		level_FileData = level_File.readAll();

		// opens the input stream with the object data
		level_InputData = new ByteArrayInputStream(level_FileData);

		level_LastGroup = "";

		level_HasEvents = false;

		// now open the object input for the groups and such
		try
		{
			level_InputObjects = new ObjectInputStream(level_InputData);
		}
		catch (Exception e)
		{
			out(e);
		}
	}

	public void levLoadEvents()
	{
		try
		{
			if (level_HasEvents)
			{
				String ref = null;

				// failure means we're at EOF
				try
				{
					ref = (String) level_InputObjects.readObject();
				}
				catch (Exception e)
				{}

				while (ref != null)
				{
					int indexC = ref.indexOf(':');
					String obj_class = ref.substring(0, indexC);
					String obj_index = ref.substring(indexC + 1);
					int idx = Integer.parseInt(obj_index);
					ILinkable obj = (ILinkable) getObject(obj_class, idx);
					Object o = null;

					// read object, break if error
					try
					{
						o = level_InputObjects.readObject();
					}
					catch (Exception e)
					{
						break;
					}

					// unknown object, its state is skipped; go on with the next reference
					if (obj == null)
					{
						try
						{
							ref = (String) level_InputObjects.readObject();
							continue;
						}
						catch (Exception e)
						{
							break;
						}
					}
					else
					{
						obj.setEventState(o);
					}

					// get next object's name
					// failure means we're at EOF
					try
					{
						ref = (String) level_InputObjects.readObject();
					}
					catch (Exception e)
					{
						break;
					}
				}
			}
		}
		catch (Exception e)
		{
			out(e);
		}
	}

	/**
	 * Returns the current game data for the desired type
	 * 
	 * @param type
	 *            Which data to return
	 * @return The selected data
	 */
	public float getCurrentData(int type)
	{
		switch (type)
		{
			case 0:
				return (float) (wt.getInfo(10) * 0.01);
			case 1:
				return (float) (wt.getInfo(20) * 0.01);
		}

		return 0;
	}

	public void initGame()
	{
		initLevel();
	}

	public void postLoadSetup()
	{
		// no time yet
		systemTime = 0;

		gameTime = 0;

		playerTime = 0;

		enemyTime = 0;

		if (levelCallback != null)
		{
			evaluator.evalString(levelCallback, null);

			levelCallback = null;
		}

		if (levelScript != null)
			levelScript.onStartup();

		if (saveOpts.isResume)
			saveOpts.loadResumeValues();

		hud.onLoadLevelComplete();

		if (currentLevelFileID == 2)
		{
			turnOffWarehouseLights();
		}
	}

	public void togglePause()
	{
		paused = !paused;
	}

	/**
	 * Removes an object from the renderEvent dispatch list. Careful not to have
	 * a crash here when objects delete themselves from the list during
	 * callbacks!!!
	 * 
	 * @param idx
	 *            index of object's entry in list
	 */
	public void removeFromRenderList(int idx)
	{
		try
		{
			if (idx < 0 || idx >= render_list.length)
				return;

			// object for some reason isn't in list???
			if (render_list[idx] == null)
				return;

			// are we in a render event??
			if (ridx >= 0)
			{
				// if we removed an object before me, move me up
				// and do not adjust render pointer
				if (idx < ridx)
				{
					// remove me from old slot in the list
					render_list[idx].setRenderEventIndex(-1);

					// move the object currently being dispatched into the freed slot
					render_list[idx] = render_list[ridx];

					// now update new index to this object
					render_list[idx].setRenderEventIndex(idx);

					// move the last object into the dispatch slot and adjust pointer
					render_list[ridx] = render_list[--r_ptr];
					render_list[r_ptr] = null;

					// if the entry we replaced is not null
					if (render_list[ridx] != null)
					{
						// update its index
						render_list[ridx].setRenderEventIndex(ridx);
					}

					// now adjust the pointer so that the object is
					// called in that slot.
					ridx--;
				}
				else
				{
					// remove me from old slot in the list
					render_list[idx].setRenderEventIndex(-1);

					// move the last object in the list into this object's slot
					render_list[idx] = render_list[--r_ptr];
					render_list[r_ptr] = null;

					// if the entry we replaced is not null
					if (render_list[idx] != null)
					{
						// update its index
						render_list[idx].setRenderEventIndex(idx);
					}

					// if we're at the end of the list then adjust pointer back
					if (idx == ridx)
						ridx--;
				}
			}
			else
			{
				// remove me from old slot in the list
				render_list[idx].setRenderEventIndex(-1);

				// move the last object in the list into this object's slot
				render_list[idx] = render_list[--r_ptr];
				render_list[r_ptr] = null;

				// if the entry we replaced is not null
				if (render_list[idx] == null)
					return;

				// update its index
				render_list[idx].setRenderEventIndex(idx);
			}
		}
		catch (Exception e)
		{
			out(e);
		}
	}

	/**
	 * Loads the given level.
	 * 
	 * @param level
	 *            The level name.
	 * @param levelCallback
	 *            The name of the level callback function
	 * @see Game
	 */
	public void loadLevel(String level, String levelCallback)
	{
		loadLevel(level, null, levelCallback);
	}

	public void loadLevel(String level, String start, String levelCallback)
	{
		currentLevelFileID = 0;
		
		String level_url = level.toUpperCase();
   
		if (level_url.equalsIgnoreCase("nyc"))
			currentLevelFileID = 1;
      if (level_url.equalsIgnoreCase("nyc1"))
      	currentLevelFileID = 2;
    	if (level_url.equalsIgnoreCase("nyc2"))
     		currentLevelFileID = 3;
			
		inNYC = currentLevelFileID == 1;

		PowerUp.onLevelOpen();

		Camera.onLevelOpen();
	
		playerStart = start;

		if (levelLoaded)
		{
			unloadLevel();
		}

		rt.gc();

		this.levelCallback = levelCallback;
		
		loadLevel(media.getMapString(level_url));
	}
	
	/**
	 * Loads the given level file.
	 * 
	 * @param levelFilename
	 *            The level file name
	 * @see Game
	 */
	public int loadLevel(String levelFilename)
	{
		this.levelFilename = levelFilename;
		
		loadScreen = new LoadScreen();

		LevelBase.createScriptObject(currentLevel);

		return 0;
	}

	public void initLevel()
	{
		Player.thePlayer.initStuff();

		BuildingBlock.initStuff();

		Decoration.initStuff();
		
		Player.thePlayer.setVisible(true);

		stage.setBGColor(32, 32, 32);

		stage.setFogColor(32, 32, 32);

		if (detailLevel == 0)
		{
			stage.setFogStartDistance(800f);
			stage.setFogEndDistance(1200f);
		}
		else
		{
			stage.setFogStartDistance(1500f);
			stage.setFogEndDistance(2000f);
		}

		stage.setFogEnabled(true);
	}

	/**
	 * Deletes an object from the level
	 * 
	 * @param name
	 *            The group name.
	 * @param num
	 *            The group object number.
	 * @see Game
	 */
	public void deleteObject(String name, int num)
	{
		if (world_groups.size() == 0)
			return;

		WorldGroup wg = (WorldGroup) world_groups.get(name);

		if (wg == null)
			return;

		IEditorObject obj = (IEditorObject) wg.getObject(num);

		if (obj == null)
			return;

		obj.delete();
	}

	public void runScript(String scriptname)
	{
		script.runScript(wt, media.getScriptString(scriptname), 2, null);
	}

	/**
	 * Re-orders the array of WGs: groups named "WG&lt;n&gt;" go to slot n and
	 * are hidden, all other groups follow from slot 24 on.
	 */
	private void orderWorldGroupArray()
	{
		WorldGroup wgroup[] = new WorldGroup[wg_array.length];

		// first slot after the numbered WGs
		int idx = 24;

		// iterate backwards through old array, adding to new array
		for (int i = wg_array.length; --i >= 0;)
		{
			WorldGroup wg = wg_array[i];

			// look for special "WG" in group name
			if (wg.getName().indexOf("WG") != -1)
			{
				int num = Integer.parseInt((wg.getName()).substring(2));
				wgroup[num] = wg_array[i];
				wgroup[num].visible = false;
			}
			else
			{
				wgroup[idx++] = wg_array[i];
			}

		}

		wg_array = wgroup;
	}

	public void startNI(String nifile, String callBack)
	{
		if (ni != null)
		{
			ni.destroy();

			ni = null;
		}

		if (nifile != null)
		{
			((WTContainer) vgroup).setVisible(false);

			((WTContainer) collision_group).setVisible(false);

			((WTContainer) nocollision_group).setVisible(false);

			// start the ni and remember its callback
			ni = new NI2d();

			ni.setup(nifile);

			niCallback = callBack;
		}
	}

	/**
	 * Deletes a group from the level
	 * 
	 * @param name
	 *            The group name.
	 * @see Game
	 */
	public void deleteGroup(String name)
	{
		if (world_groups.size() == 0)
			return;

		WorldGroup wg = (WorldGroup) world_groups.get(name);

		if (wg == null)
			return;

		wg.delete();

		world_groups.remove(name);
	}

	private float dt;

	private int ridx = -1;

	private int pidx = -1;

	/** Level update method. */
	public void onRenderEvent(WTEvent ev)
	{
		try
		{
			dt = ev.getInterval() / 1000.0f;
			
			WTMousePollInfo 	m = wt.pollMouse();
			if (m != null && m.getButtons()!= 0)
			{
				int px = m.getPixelX();
				int	py = m.getPixelY();
				
				if (px < 0 || py < 0 || px > wt.getWidth() || py > wt.getHeight())
				{
					// Mouse is outside of client area, pause
					if (!hud.isPaused()) hud.doPause();
				}
			}

			mouseOffTimer += dt;

			if (fullScreen)
			{
				if (mouseOffTimer < 5f && mouseOff)
				{
					mouseOff = false;

					wt.setMouseCursorState(1);
				}

				if (mouseOffTimer > 15f && !mouseOff)
				{
					mouseOff = true;

					wt.setMouseCursorState(0);
				}
			}
			else
			{
				if (mouseOff)
				{
					mouseOff = false;

					wt.setMouseCursorState(1);
				}
			}

			systemTimeScale = globalTimeScale * 1;

			gameTimeScale = globalTimeScale * 1;

			playerTimeScale = globalTimeScale * 1;

			enemyTimeScale = globalTimeScale * 1;

			if (Player.thePlayer != null)
			{
				if (Player.witchbladeState != 0)
				{
					enemyTimeScale *= 0.8f;

					if (Player.thePlayer.justShotAt())
					{
						gameTimeScale *= 0.5f;
						playerTimeScale = 0.0f;
						enemyTimeScale = 0.0f;
					}
					// blocking, make the badguy hit much slower
					else if (Player.thePlayer.needsToBlock())
					{
						// super long block
						gameTimeScale *= 0.5f;
						enemyTimeScale *= 0.05f;
					}
					else if (Player.thePlayer.attacking)
					{
						switch (Player.thePlayer.character.getSpecialMove())
						{
							case 3:
								gameTimeScale *= 0.5f;
								playerTimeScale *= 0.5f;
								enemyTimeScale *= 0.5f;
								break;
							case 4:
							case 5:
								gameTimeScale *= 0.25f;
								playerTimeScale *= 0.25f;
								enemyTimeScale *= 0.25f;
								break;
						}
					}
				}
				else if (Player.thePlayer.attacking)
				{

					switch (Player.thePlayer.character.getSpecialMove())
					{
					}
				}

			}
			
			// limit dt to 100ms just in case
			dt = Math.min(dt, 0.1f);

			systemTimeStep = systemTimeScale * dt;

			if (paused || (hud.hudPopup.isOpen && hud.hudPopup.btns > 0))
				dt = 0f;

			// now check cheats
			gameTimeScale *= cheats.slowMotionScale;
			playerTimeScale *= cheats.slowMotionScale;
			enemyTimeScale *= cheats.slowMotionScale;

			gameTimeStep = gameTimeScale * dt;
			playerTimeStep = playerTimeScale * dt;
			enemyTimeStep = enemyTimeScale * dt;

			// add timers
			systemTime += systemTimeStep;

			gameTime += gameTimeStep;

			playerTime += playerTimeStep;

			enemyTime += enemyTimeStep;

			if (level_file != null)
			{
				loadLevel(level_file);
				level_file = null;
			}

			// update script handler
			script.update(systemTimeStep);

			// defaults
			this.button_state_justpressed = 0;
			this.button_state_justreleased = 0;

			// work out which buttons were just pressed or released
			if (button_state != button_state_last)
			{
				for (int i = 0; i < 3; i++)
				{
					int b = (1 << i);
					
					if ((button_state & b) != 0 && (button_state_last & b) == 0)
						this.button_state_justpressed |= b;

					if ((button_state & b) == 0 && (button_state_last & b) != 0)
						this.button_state_justreleased |= b;
				}
			
				button_state_last = button_state;
			}

			// input updates no matter what
			input.update(systemTimeStep);

			media.updateMusic(systemTimeStep);

			// loadscreen?
			if (loadScreen != null)
			{
				view.resume();

				// return value means start main game
				if (loadScreen.update(systemTimeStep) == true)
				{
					loadScreen.destroy();

					loadScreen = null;

					wt.focus();

					view.suspend(true);
					view.suspend(true);
					view.suspend(true);
				}
			}
			// ni2d?
			else if (ni != null)
			{
				view.resume();

				// return value means start main game
				boolean advance = (button_state_justreleased & 1) != 0;

				if (ni.update(systemTimeStep, key_pressed, advance) == true)
				{
					ni.destroy();

					ni = null;

					// we need to call the callback now so that we dont have to worry
					// about the callback needing more waits for other NIs or whatever.
					if (niCallback != null)
					{
						String cb = niCallback;
						niCallback = null;
						evaluator.evalString(cb, null);
					}

					((WTContainer) vgroup).setVisible(true);

					((WTContainer) collision_group).setVisible(true);

					((WTContainer) nocollision_group).setVisible(true);

					view.suspend(true);
					view.suspend(true);
					view.suspend(true);
				}
			}
			else
			{
				view.resume();

				// do before render events
				if (cheats.skipLevel)
				{
					skipLevel();

					cheats.setSkipLevel(false);
				}

				if (render_list != null)
				{
					ridx = 0;
					
					while (ridx < render_list.length)
					{
						if (render_list[ridx] == null)
							break;
						render_list[ridx].handleRenderEvent(gameTimeStep);
						ridx++;
					}
				}

				ridx = -1;

				if (post_list != null)
				{
					pidx = 0;
					while (pidx < post_list.length)
					{
						if (post_list[pidx] == null)
							break;
						post_list[pidx].handlePostRenderEvent(gameTimeStep);
						pidx++;
					}
				}

				pidx = -1;

				if (levelScript != null)
					levelScript.onUpdate(gameTimeStep);
					
				if (!hud.isModal())
					missionTimer += gameTimeStep * cheats.timerScale;
			}

			key_pressed = 0;
		}
		catch (Exception e)
		{
			out(e);
		}
	}

	/** Handles level mouse events. */
	public void onMouseEvent(WTEvent ev)
	{
		try
		{
			mouseOffTimer = 0;

			// no listeners
			if (mouse_list == null)
			{
				return;
			}

			mouse_x = ev.getX();

			mouse_y = ev.getY();

			button_state = ev.getButtonState();

			event_type = ev.getType();
			
			int idx = 0;

			while (idx < mouse_list.length)
			{
				// run out of listeners
				if (mouse_list[idx] == null)
					break;

				mouse_list[idx].handleMouseEvent(mouse_x, mouse_y, last_x, last_y, button_state, event_type);
				idx++;
			}

			last_x = mouse_x;
			last_y = mouse_y;
		}
		catch (Exception e)
		{
			out(e);
		}
	}

	public void levLoadFree()
	{
		level_File = null;
		level_FileName = null;
		level_FileData = null;
		level_LastGroup = null;
		level_GroupName = null;
		level_HasEvents = false;
		level_InputData = null;
		level_InputObjects = null;
	}

	public void delete()
	{
		if (world_groups != null)
		{
			Enumeration e = world_groups.elements();

			while (e != null && e.hasMoreElements())
			{
				((WorldGroup) e.nextElement()).delete();
			}

			world_groups.clear();
			world_groups = null;
		}

		if (creatableClasses != null)
		{
			creatableClasses.removeAllElements();
			creatableClasses = null;
		}

		if (loadingFiles != null)
		{
			loadingFiles.clear();
			loadingFiles = null;
		}
	}

	public void levLoadPostLink()
	{
		try
		{
			Enumeration e = world_groups.elements();

			wg_array = new WorldGroup[world_groups.size()];

			int wgi = 0;

			// step through groups, linking all objects
			while (e.hasMoreElements())
			{
				WorldGroup wg = (WorldGroup) e.nextElement();

				// put in regular array, this way get objects is faster
				wg_array[wgi++] = wg;

				wg.obj_array = new GameObject[wg.group_objects.size()];

				int oi = 0;

				Enumeration e2 = wg.group_objects.elements();

				while (e2.hasMoreElements())
				{
					Object o = e2.nextElement();

					wg.obj_array[oi++] = (GameObject) o;

					if (o instanceof ILinkable)
					{
						((ILinkable) o).postLink();

						applet.progressCompleted++;
					}
				}

			}
		}
		catch (Exception e)
		{
			out(e);
		}
	}

	public Camera getCamera()
	{
		return camera;
	}

	public void setCamera(Camera cam)
	{
		if (camera == cam)
			return;

		if (camera != null)
			camera.setActive(false);

		camera = cam;

		if (camera != null)
			camera.setActive(true);
	}

	/**
	 * Gets an object from a world group
	 * 
	 * @param wgname
	 *            Group name.
	 * @param num
	 *            Object number.
	 * @return The group itself for number 0, otherwise the object or null.
	 * @see Game
	 */
	public Object getObject(String wgname, int num)
	{
		int wgn = num;

		if (world_groups.size() == 0)
			return null;

		WorldGroup wg = (WorldGroup) world_groups.get(wgname);

		if (wg == null)
			return null;

		if (num == 0)
		{
			return wg;
		}

		IEditorObject obj = (IEditorObject) wg.getObject(wgn);

		if (obj == null)
			return null;

		return obj;
	}
}
