package Game;

import BaseClasses.GameObject;
import BaseClasses.WorldGroup;

import Objects.BuildingBlock;
import Objects.Camera;
import Objects.Decoration;
import Objects.NPC;

import Utils.Media.ZipFileReader;

import wildtangent.webdriver.WTActor;
import wildtangent.webdriver.WTBitmap;
import wildtangent.webdriver.WTDrop;
import wildtangent.webdriver.WTFile;
import wildtangent.webdriver.WTFont;
import wildtangent.webdriver.WTObject;
import wildtangent.webdriver.WTOnLoadEvent;

//+-+-+-+-+-+-+-+

/**
 * LoadScreen provides the display for the User during level loading, that includes
 * the Actor preloader, and actual collection of level data objects.
 */
public final class LoadScreen extends GameObject implements WTOnLoadEvent, ZipFileReader.iZipFileRead
{

	//+-+-+-+-+-+-+-+

	WTDrop dropBG = null;
	WTDrop dropBlack = null;
	WTDrop dropStat = null;

	WTBitmap bmpBG = null;
	WTBitmap bmpBlack = null;
	WTBitmap bmpStat = null;

	WTFont fontWT = null;

	// file to read when loading Actors via the 'preload' file
	WTFile actorFile = null;

	// number of Actors requested by the preload file
	int totalActors = 0;

	// set by WT load callback
	int loadedActors = 0;
	public void onLoadComplete(WTObject who)
	{
		loadedActors ++;
	}

	// number of level loading steps used for the progress bar
	int levelMax = Game_2.inNYC ? 38 : 13;
	/**
	 * Counts seconds within the current state; each state that uses it for a timeout or delay
	 * resets it to zero first.
	 */
	float timer = 0.0f;

	// last progress report
	String lastText = "";
	/**
	 * Starts at a value no real percent can equal, so the first update always redraws the status
	 * bitmap.
	 */
	float lastPct = -999.0f;
	int lastHeight = -1;

	/**
	 * The update() states advance with state++ in several places, so these values must stay
	 * consecutive and in this order.
	 */
	final int STATE_START = 0;

	final int STATE_START2 = 1;
	final int STATE_START_DOWNLOAD = 2;
	final int STATE_WAIT_DOWNLOAD = 3;
	final int STATE_START_READZIP = 4;
	final int STATE_WAIT_READZIP = 5;
	final int STATE_START_ACTORPRELOAD = 6;
	final int STATE_WAIT_ACTORPRELOAD = 7;

	final int STATE_START_LEVELFILE = 8;		// actually Loads a File via readFile()
	final int STATE_WAIT_LEVELFILE = 9;

	// current level data object creation code
	final int STATE_LEVEL_GROUPS = 10;			// build all worldgroups
	final int STATE_LEVEL_CREATEOBJ = 11;
	final int STATE_LEVEL_EVENTS = 12;
	final int STATE_LEVEL_LINKOBJ = 13;
	final int STATE_LEVEL_FINAL = 14;

	final int STATE_START_WORLDGROUP = 15;
	final int STATE_WAIT_WORLDGROUP = 16;

	final int STATE_LEVELTWEAK = 17;
	final int STATE_POSTLOADSETUP = 18;

	final int STATE_DONE = 19;
	int state = STATE_START;

	// size of the background bitmap
	final int bgw = 319;
	final int bgh = 189;

	//+-+-+-+-+-+-+-+

	public LoadScreen()
	{
		// load background, status and black bitmaps
		bmpBG = wt.createBitmap(media.getTextureString("loading.wjp"), 2);
		bmpStat = wt.createBlankBitmap(256, 64);
		bmpStat.setColor(0, 0, 0);
		bmpBlack = wt.createBlankBitmap(32, 32);
		bmpBlack.setColor(0, 0, 0);

		dropBlack = view.addDrop(bmpBlack, true);
		dropBlack.setVisible(true);

		dropBG = view.addDrop(bmpBG, true);
		dropStat = view.addDrop(bmpStat, true);

		adjustDrops();

		fontWT = wt.createFont();
		fontWT.setTextFace("Arial,Helvitica,MS Sans Serif");
		fontWT.setTextBkColor(0,0,0);
		fontWT.setTextColor(128,128,128);
		fontWT.setTextHeight(11);
 		fontWT.setTextProperties(700, 0, 0, 0, 0, 4);
	}

	public void adjustDrops()
	{

		int w = wt.getWidth();
		int h = wt.getHeight();
		// lastHeight is compared here, but nothing in this method stores the new height.
		if(lastHeight == h) return;	// skip if no height change

		dropBlack.setPosition(0, 0);
		dropBlack.setSize(w, h);

		// Centres the background, e.g. a 640 wide window gives x = (640-319)/2 = 160.
		dropBG.setPosition((w-bgw)/2, (h-bgh)/2);

		// Places the status strip 100 px above the bottom of a centred 480 high area, e.g. h = 600
		// gives y = 380 + 60 = 440.
		dropStat.setPosition((w-256)/2, 480-100+(h-480)/2);
	}

	//+-+-+-+-+-+-+-+

	public void destroy()
	{
		// Each drop is removed from the view before its bitmap is destroyed below.
		if(dropBG != null) { view.removeDrop(dropBG); dropBG.detach(); dropBG = null; }
		if(dropBlack != null) { view.removeDrop(dropBlack); dropBlack.detach(); dropBlack = null; }
		if(dropStat != null) { view.removeDrop(dropStat); dropStat.detach(); dropStat = null; }
		if(bmpBG != null) { bmpBG.destroy(); bmpBG = null; }
		if(bmpBlack != null) { bmpBlack .destroy(); bmpBlack = null; }
		if(bmpStat != null) { bmpStat.destroy(); bmpStat = null; }
		fontWT = null;
		lastText = null;

		actorFile = null;

		// free level loading data
		game.levLoadFree();
		rt.gc();
	}

	int iActCount = 0;	// level loading progress

	/**
	 * update() advances the loading state machine by one step and redraws the status text
	 * and progress bar. Returns true once loading is done.
	 */
	public boolean update(float elapsed)
	{
		// status text to draw, percent 0.0 to 1.0 completed
		String nextText = "";
		float nextPct = -1.0f;

		adjustDrops();

		switch(state)
		{
			case STATE_START:
				state = STATE_START2;
				break;

			case STATE_START2:
				hud.onLoadLevelStart();

				state = STATE_START_DOWNLOAD;
				break;

			case STATE_START_DOWNLOAD:
				nextText = "Downloading...";

				parseDlmgrFile(0, false);
				timer = 0.0f;
				state = STATE_WAIT_DOWNLOAD;
				break;

			case STATE_WAIT_DOWNLOAD:
				nextText = "Downloading...";

				timer += elapsed;
				// No bar is drawn for the first second: nextPct stays -1 until then.
				if(timer > 1.0f)
				{
					nextPct = dlmgrsGetPercentComplete();
				}

				if(dlmgrsIsDone())
				{
					state = STATE_START_READZIP;
				}
				break;

			case STATE_START_READZIP:
				nextText = "Downloading...";

				// If the zip is already loaded, the read and its callback are skipped.
				if(!media.isZipLoaded())
				{
					media.loadZipFile("media/buildingblocks/ase.zip", 2);
					media.setZipReaderCallBack(this);
					state = STATE_WAIT_READZIP;
				}
				else
				{
					state = STATE_START_ACTORPRELOAD;
					timer = 0.0f;
				}
				break;

			case STATE_START_ACTORPRELOAD:
				nextText = "Loading Buildings...";
				nextPct = 0.0f;
				timer += elapsed;

				// open the new file
				if(actorFile == null)
				{
					// the WT load callback counts the loaded Actors
					actorFile = wt.readFile(media.getCfgString("preload" + currentLevelFileID), 2);
				}
				else
				// file finished loading?
				if(actorFile.isLoadedWithChildren())
				{
					// read every line of the preload file
					while(actorFile != null)
					{
						// Lines that are blank, one character long after trimming, or start with
						// "//" are ignored.
						String filesPreload = actorFile.readLine();

						if(filesPreload != null)
						{
							filesPreload = filesPreload.trim();
							if(filesPreload.length() > 1)
							{
								if(!filesPreload.startsWith("//"))
								{
									String data_name = useForwardSlashes(media_prefix + filesPreload, true);
									// only preload Actors that have no detail remap
									String remapValue = BuildingBlock.fixDetailRemap(data_name);
									// Names that fixDetailRemap changes are not preloaded and not
									// counted in totalActors.
									if(data_name.equals(remapValue))
									{
										WTActor xActor = wt.createActor(remapValue, 2);

										xActor.setOnLoadedWithChildren(this);

										media.preloadActor(remapValue);
										media.releaseActor(remapValue, xActor);

										wt.sleep(50);					// 1/20th of a second

										// add to count
										totalActors ++;
									}
								}
							}
						}

						// The file is closed and nulled only at eof, which is what ends this loop.
						if(actorFile.eof())
						{
							actorFile.close();
							actorFile = null;

							state = STATE_WAIT_ACTORPRELOAD;

							timer = 0.0f;
						}
					}
				}

				// Super Safe Timer!
				if(timer > 20.0f)
				{
					// After 20 seconds the preload is abandoned, even if the file never finished
					// loading.
					state = STATE_WAIT_ACTORPRELOAD;

					timer = 0.0f;

					actorFile = null;
				}
				break;

			case STATE_WAIT_ACTORPRELOAD:
				nextText = "Loading Buildings...";

				// set by WT load callback
				if(totalActors > 0) nextPct = (float)loadedActors / (float)(totalActors) ;
				timer += elapsed;

				if(nextPct > 1.0f) nextPct = 1.0f;

				// Actor not fully loaded yet?
				if(!media.isDoneLoading() && !(timer > 10.0f))
				{
					// wait to finish loading
				}
				else
				{
					// all done loading Actors
					state = STATE_START_LEVELFILE;
				}
				break;

			case STATE_START_LEVELFILE:
				nextText = "Reading Level...";

				WTObject atFile = wt.readFile(game.levelFilename, 2);
				atFile.setName(game.levelFilename);
				// The game receives the load event. level_File being set is what ends the wait in
				// the next state.
				atFile.setOnLoadedWithChildren(game);
				game.loadingFiles.put(game.levelFilename, atFile);
				state = STATE_WAIT_LEVELFILE;
				break;

			case STATE_WAIT_LEVELFILE:
				nextText = "Reading Level...";
				if(game.level_File != null)
				{
					game.levLoadStart();

					// Goes on to STATE_LEVEL_GROUPS.
					state ++;
				}
				break;

			// notice we don't increment timer by elapsed!
			case STATE_LEVEL_GROUPS:
			case STATE_LEVEL_CREATEOBJ:
			case STATE_LEVEL_EVENTS:
			case STATE_LEVEL_LINKOBJ:
			case STATE_LEVEL_FINAL:
				// Progress counts calls, not bytes: with levelMax 13, the sixth call shows 6/13,
				// about 46%. The draw code clamps anything over 100%.
				iActCount ++;

				nextText = "Reading Level...";
				nextPct = (float)iActCount / (float)levelMax;

				boolean gotData = false;

				switch(state)
				{
					case STATE_LEVEL_GROUPS:
						// Only the group step can repeat. It stays in this state while
						// levLoadGroup() returns true. Every other step runs exactly once.
						gotData = game.levLoadGroup();
						break;

					case STATE_LEVEL_CREATEOBJ:
						game.levLoadPostCreate();
						break;

					case STATE_LEVEL_EVENTS:
						game.levLoadEvents();
						break;

					case STATE_LEVEL_LINKOBJ:
						game.levLoadPostLink();
						break;

					case STATE_LEVEL_FINAL:
						game.levLoadFinishUp();
						break;
				}

				// advance once this step has no more data
				if(!gotData) state ++;
				break;

			case STATE_START_WORLDGROUP:
				nextText = "Waiting for buildings to load...";

				Camera.updateVisible(1.0f);
				state = STATE_WAIT_WORLDGROUP;
				timer = 0.0f;
				break;

			case STATE_WAIT_WORLDGROUP:	// and NPC Character objects
				timer += elapsed;
				nextText = "Waiting for buildings to load...";
				boolean done = true;

				int countObjects = 0;
				int countActors = 0;

				int countDecorations = 0;
				int countDecorationActors = 0;

				int countNPC = 0;
				int countNPCActors = 0;

				for(int worldGroupIndex = game.wg_array.length;--worldGroupIndex >= 0; )
				{
					WorldGroup currWorldGroupPtr = game.wg_array[worldGroupIndex];
					if(currWorldGroupPtr.obj_array != null)
					{
						for(int objIndex = currWorldGroupPtr.obj_array.length;--objIndex >= 0;)
						{
							GameObject o = currWorldGroupPtr.obj_array[objIndex];
							if(o instanceof BuildingBlock)
							{
								BuildingBlock building = (BuildingBlock)o;
								countObjects ++;
								// Objects without an actor never hold up the wait. Only actors
								// that exist and are not yet loaded do.
								if(building.actorObject != null)
								{
									countActors ++;
									if(!building.actorObject.isLoadedWithChildren())
									{
										done = false;
									}
								}
							}

							if(o instanceof Decoration)
							{
								Decoration decor = (Decoration)o;
								countDecorations ++;
								if(decor.getWTActor() != null)
								{
									countDecorationActors ++;
									if(!decor.getWTActor().isLoadedWithChildren())
									{
										done = false;
									}
								}
							}

							if(o instanceof NPC)
							{
								NPC currNPCPtr = (NPC)o;
								countNPC ++;
								WTObject actor = currNPCPtr.character.actor;
								if(actor != null)
								{
									countNPCActors ++;
									if(!actor.isLoadedWithChildren())
									{
										done = false;
									}
								}
								actor = null;
							}
						}
					}
				}

				// Gives up waiting after 15 seconds even if some actors are still loading.
				if(done || timer > 15.0f)
				{
					state = STATE_LEVELTWEAK;
				}
				break;

			// LEVEL SPECIFIC TWEAKS
			case STATE_LEVELTWEAK:
				nextText = "Done!";

				levelScript.onStartup_PostLoad();

				state = STATE_POSTLOADSETUP;
				break;

			case STATE_POSTLOADSETUP:
				nextText = "Done!";
				game.postLoadSetup();
				state = STATE_DONE;
				break;


		}		// end case

		if(lastPct != nextPct || !lastText.equals(nextText))
		{
			int sw = 200;
			int sh = 12;
			int lx = 28;
			int ly = 40;

			// Clears the strip before every redraw, so the old text and bar never show through.
			bmpStat.setColor(0, 0, 0);
			// Centres the text in the 256 px wide status bitmap.
			fontWT.drawText(
				bmpStat, 128 - fontWT.getTextStringWidth(nextText)/2, 15, nextText);

			if(nextPct >= 0)
			{
				if(nextPct > 1.0f) nextPct = 1.0f;
				bmpStat.setDrawColor(128, 128, 128);
				// Draws a 1 px grey border, a red track, then green fill, e.g. 0.5 fills 100 of
				// the 200 px.
				bmpStat.drawFillRect(lx-1, ly-1, sw+2, sh+2);
				bmpStat.setDrawColor(192, 64, 64);
				bmpStat.drawFillRect(lx, ly, sw, sh);
				bmpStat.setDrawColor(64, 192, 64);
				bmpStat.drawFillRect(lx, ly, Math.round(sw * nextPct), sh);
			}

			lastText = nextText;
			lastPct = nextPct;
		}


		if(state != STATE_DONE)
		{
			return false;
		}
		return true;
	}

	//+-+-+-+-+-+-+-+
	// Zip File callbacks

	/**
	 * onZipFileError is called when reading the Zip file fails.
	 */
	public void onZipFileError(Exception ex, String errorMessage)
	{
		out("Zip File Error: " + errorMessage);
	}

	/**
	 * onZipFileLoaded is called when the Zip file has been read in.
	 */
	public void onZipFileLoaded(ZipFileReader zfr)
	{
		// Advances only if the screen is waiting for the zip. A callback that arrives in any other
		// state is ignored.
		if(state == STATE_WAIT_READZIP)
		{
			// Goes on to STATE_START_ACTORPRELOAD.
			state ++;
			timer = 0.0f;
		}
	}

}
