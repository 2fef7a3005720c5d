/*
 * Holds the shared state of the whole game as static fields, and gives each game object a
 * position, basis vectors and a slot index. initStatics builds the WT driver, stage and camera,
 * then the game, script, input, menu, HUD and options objects in a fixed order. destroyStatics
 * tears them down and resets many statics so a later initStatics starts fresh. Objects and event
 * listeners live in growable arrays with swap-with-last removal, each entry storing its own slot
 * index. Helpers cover angles, path slashes, bitmask strings, 3D audio clips, screen resolution
 * and the download managers fed from a file list.
 */
package BaseClasses;

import Game.Cheats;
import Game.DebugText;
import Game.Game_2;
import Game.HUD;
import Game.LevelBase;
import Game.Main;
import Game.MediaManager;
import Game.Menu;
import Game.MenuEnd;
import Game.MenuMain;
import Game.MenuOpts;
import Game.MenuXmit;
import Game.NI2d;
import Game.SaveOpts;

import Objects.BuildingBlock;
import Objects.Camera;
import Objects.Decoration;
import Objects.Input;
import Objects.NPC;
import Objects.Player;
import Objects.PowerUp;
import Objects.Projectile;
import Objects.Region;

import QuadTree.QuadTree_2;

import Utils.Collections.LinkedList;
import Utils.Collections.cConfig;
import Utils.DlMgr.DLMgr;
import Utils.Geom.cVector;
import Utils.Script.WTEvaluator;
import Utils.Script.WTScript;

import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import netscape.javascript.JSObject;

import wildtangent.webdriver.WT;
import wildtangent.webdriver.WTAudioClip3D;
import wildtangent.webdriver.WTCamera;
import wildtangent.webdriver.WTContainer;
import wildtangent.webdriver.WTFile;
import wildtangent.webdriver.WTGroup;
import wildtangent.webdriver.WTObject;
import wildtangent.webdriver.WTStage;
import wildtangent.webdriver.wt3dLib;

/**
 * The instance hooks updateVisibility and detailLevelChangeCallback are empty here, and delete
 * only releases the object's slot in object_list.
 */
public abstract class GameObject
{
	/**
	 * Set up by initStatics and released by destroyStatics; helpers that dereference wt fail if
	 * called before the one or after the other.
	 */
	public static WT wt = null;
	public static WTStage stage = null;
	public static WTCamera view = null;
	/**
	 * vgroup holds the view camera. nocollision_group gets collision mask 0 and receives every
	 * clip made by getClip3D.
	 */
	public static WTGroup vgroup = null;
	public static WTGroup collision_group = null;
	public static WTGroup nocollision_group = null;
	
	public static Camera camera = null;
	public static Camera cinematicCamera = null;
	public static Game_2 game = null;
	/** Enables the driver's debug window. */
	public static boolean		debug = false;
	public static Main			applet = null;
	public static final boolean	edit_mode = false;
	public static final int		read_mode = 2;
	/**
	 * Both default on; syncAdpcmSetting forces them off, and sets neverMusic, when noAudioEver is
	 * true.
	 */
	public static boolean	soundFX = true;
	public static boolean	music = true;
	public static WTEvaluator	evaluator = null;
	public static WTScript		script = null;
	public static MediaManager	media = null;
	public static Input 		input = null;
	public static cConfig 		config = null;
	public static Menu 		menu = null;
	public static HUD 		hud = null;
	public static boolean neverMusic = false;
	public static boolean noAudioEver = false;
	
	public static LevelBase levelScript = null;
	
	public static NI2d ni=null;

	public static String niCallback = null;
				
	public static Runtime		rt = Runtime.getRuntime();
	public static Cheats 		cheats = null;
	public static DebugText		debugText = null;
	
	/**
	 * These pick the listing bits in parseDlmgrFile when it is given priority 0.
	 */
	public static int currentLevel = 1;
	public static int currentLevelFileID = 0;
	public static float missionTimer = 0.0f;
	public static Decoration packingSlip = null;
	public static Decoration pezVial = null;
	public static Decoration keyCard = null;
	
	/**
	 * Slots 0 to the matching *_ptr minus one are filled and the rest are null, because removals
	 * move the last entry into the freed slot.
	 */
	public static GameObject [] object_list = null;
	public static IRenderEvent [] render_list = null;
	public static IPostRenderEvent [] post_list = null;
	public static IMouseEvent [] mouse_list = null;
	public static IKeyEvent [] key_list = null;
	
	/**
	 * Created lazily by addToQuadTree or reAddToQuadTree.
	 */
	public static QuadTree_2 objectTree = null;
	
	public static String media_prefix = "./media/";
	public static JSObject jsWindow = null;
	public static SaveOpts saveOpts = null;
	
	public static boolean fullScreen = false;
	/**
	 * Only values above 8 are passed to the driver by setResolution. resolution is an index from 0
	 * to 2 into the table in setResolution.
	 */
	public static int forceBitDepth = -1;
	public static int resolution = 0;
	/**
	 * Holds one of the DIFFICULTY_* values; destroyStatics resets it to DIFFICULTY_MEDIUM.
	 */
	public static int difficulty = 1;
	public static final int DIFFICULTY_EASY = 0;
	public static final int DIFFICULTY_MEDIUM = 1;
	public static final int DIFFICULTY_HARD = 2;
	public static final int DIFFICULTY_COUNT = 3;
	
	public static int detailLevel = 1;
	
	public cVector position = new cVector();
	/**
	 * The basis starts aligned with the world axes: forward is +z, up is +y and right is +x.
	 */
	public cVector forward = new cVector( 0, 0, 1 );
	public cVector up = new cVector( 0, 1, 0 );
	public cVector right = new cVector( 1, 0, 0 );
	public int mask;
	
	/** Automatically assigned to all added objects;
	 should not be manually changed. */
	public int object_index = -1;
	public boolean in_view = false;
	public boolean always_in_view = false;
	
	/**
	 * The range accepted by SetDetailLevel; other values are ignored there.
	 */
	public static final int MIN_DETAIL = 1;
	public static final int MAX_DETAIL = 4;
	private int i_detail_level = MAX_DETAIL;
	
	public static DLMgr dlmgr1 = null;
	public static DLMgr dlmgr2 = null;
	
	public static boolean quitRequested = false; 
	/**
	 * Each *_ptr is both the count of live entries in its list and the next free index.
	 */
	public static int o_ptr = 0;
	public static int k_ptr = 0;
	public static int m_ptr = 0;
	public static int r_ptr = 0;
	public static int p_ptr = 0;
	
	public static Stack remove_next_render = new Stack();

	/**
	 * Single-bit category flags that the combined masks OR together, e.g. MASK_PLAYER_HITABLE is 2
	 * | 4 | 32 = 38. MASK_ALL sets all 32 bits.
	 */
	public static final int MASK_NONE = 0;
	public static final int MASK_PLAYER = (1 << 0);
	public static final int MASK_FRIEND = (1 << 1);
	public static final int MASK_ENEMY = (1 << 2);
	public static final int MASK_DECORATION = (1 << 3);
	public static final int MASK_BBLOCK = (1 << 4);
	public static final int MASK_SMASHABLE = (1 << 5);
	public static final int MASK_REGION = (1 << 6);
	public static final int MASK_BULLET = (1 << 7);
	public static final int MASK_ALL = 0xFFFFFFFF;
	public static final int MASK_VISIBLE_BUT_PLAYER = ( (MASK_ENEMY | MASK_DECORATION | MASK_BBLOCK | MASK_SMASHABLE | MASK_FRIEND) );
	public static final int MASK_PLAYER_HITABLE = ( MASK_FRIEND | MASK_ENEMY | MASK_SMASHABLE );
	public static final int MASK_ENEMY_HITABLE = ( MASK_PLAYER | MASK_FRIEND | MASK_SMASHABLE );
	public static final int MASK_CAR_HITABLE = ( MASK_PLAYER | MASK_FRIEND | MASK_ENEMY );
	
	/**
	 * The browser window is looked up first; a failure there is only printed, so jsWindow may stay
	 * null. A NullPointerException during driver setup asks the page to evaluate open(
	 * DOWNLOAD_URL ) and returns with the game objects unset. Otherwise it creates the game and
	 * evaluator, input, config, both object groups, media, the first menu ("main" for the title
	 * screen, else "load"), HUD and saved options. Any exception in that phase is logged by out
	 * and skips the steps after it.
	 */
	public static void initStatics( Main app, Object nsObject, Object parentFrame, boolean titleScreen )
	{
		applet = app;
		
		try { jsWindow = JSObject.getWindow( applet ); }
		catch ( Exception e )
		{
			System.out.println( "Error occurred while trying to acquire reference to HTML web page: " + e );
		}
		
		try
		{
			wt = wt3dLib.getWT( nsObject );
			
			wt.designedForVersion( "2.2.0.0" );
			
			wt.debugWindow( debug );
			
			wt.setOption( 0, 0 );
			
			stage = wt.createStage();
			
			view = stage.createCamera();
			vgroup = wt.createGroup();
			vgroup.addObject( view );
			view.setViewRect( 0, 0, wt.getWidth(), wt.getHeight() );
			
			stage.addObject( vgroup );
			
			noAudioEver = false;
			// noAudioEver comes from this driver status query and is read later by
			// syncAdpcmSetting.
			if ( wt.getInitStatus( 3 ) )
			{
				noAudioEver = true;
				wt.setErrorHandling( 0 );	
			}
		}
		catch ( NullPointerException error )
		{
			error.printStackTrace();
			try { jsWindow.eval( "open( DOWNLOAD_URL );" ); }
			catch ( Exception e )
			{
				// swallow exception
			}
			return;
		}
		
		try
		{
			game = new Game_2();
			// The evaluator is built over game, so game has to be created first.
			evaluator = new WTEvaluator( game );
			script = new WTScript();
			script.setEvaluator( evaluator );
			
			input = new Input();
			config = new cConfig();
			
			collision_group = wt.createGroup();
			stage.addObject(collision_group);
			
			nocollision_group = wt.createGroup();
			stage.addObject(nocollision_group);
			
			((WTContainer)nocollision_group).setCollisionMask(0);
			
			media = new MediaManager();
			
			Menu.load(  titleScreen ? "main" : "load", 0 );
			
			debugText = new DebugText();
			
			cheats = new Cheats();
			
			wt.focus();
			wt.start();
			hud = new HUD();
			saveOpts = new SaveOpts();
			saveOpts.load();
		
			// Runs after saveOpts.load, so when noAudioEver is set the sound flags end off
			// whatever the options held.
			syncAdpcmSetting();
			
			stage.setBGColor( 0, 0, 0 );
		}
		catch ( Exception e )
		{
			out(e);
		}
	}
	
	/**
	 * Saves options first, then destroys managers, menus, HUD and every object, resets per-class
	 * statics, detaches the stage groups, shuts the driver down and deletes the applet. It all
	 * sits in one try, so an exception logs through out and skips every later step.
	 */
	public static void destroyStatics()
	{
		try
		{
			wt.setMouseCursorState( 1 );

			// Called while wt is still live, since runJavaScriptCommand stops and restarts the
			// driver around the page call.
			runJavaScriptCommand("audit_shutdown()");
			
			if ( saveOpts != null )
			{
				saveOpts.save();
				saveOpts = null;
			}
			
			if ( dlmgr1 != null )
			{
				dlmgr1.destroy();
				dlmgr1 = null;
			}
			if ( dlmgr2 != null )
			{
				dlmgr2.destroy();
				dlmgr2 = null;
			}
			
			if(ni!=null)
			{
				ni.destroy();
				ni = null;
			}
			
			if(levelScript != null)
			{
				levelScript.destroy();
				levelScript = null;
			}
			
			if(menu!=null)
			{
				menu.destroy();
				menu = null;
			}
			
			Menu.destroyStatics();
			
			if ( hud != null )
			{
				hud.destroy();
				hud = null;
			}
			
			if ( debugText != null )
			{
				debugText.destroy();
				debugText = null;
			}
			
			try
			{
				int a = 0;
				if ( object_list != null )
				{
					// Walking down from the end means that, with the base delete, each removal
					// swaps the last live entry with itself, so no unvisited object moves into a
					// visited slot. Each delete has its own try, so one failure does not stop the
					// loop.
					for ( a = object_list.length - 1 ; a >= 0 ; a-- )
					{
						if ( object_list[ a ] == null ) continue;

						try
						{
							object_list[a].delete();
							object_list[a] = null;
						}
						catch ( Exception e )
						{
							out(e);
						}
					}
				}
			}
			catch ( Exception e )
			{
				out(e);
			}
			
			if ( media != null )
			{
				media.onExit();
				media = null;
			}
			
			BuildingBlock.deleteStuffOnExit();
			Decoration.deleteStuffOnExit();
			Objects.Character.deleteStuffOnExit();
			NPC.deleteStuffOnExit();
			Player.deleteStuffOnExit();
			PowerUp.deleteStuffOnExit();
			Region.deleteStuffOnExit();
			
			Camera.resetAllStatics();
			Projectile.resetAllStatics();
			LinkedList.resetStatics();
			
			LevelBase.resetAllStatics();
			MenuEnd.resetStatics();
			
			MenuXmit.releaseGlobalLists();
			MenuMain.firstTimeOnly = true;
			MenuOpts.onceOnlyMusicDownload = false;
			
			camera = null;
			cinematicCamera = null;
			game = null;
			evaluator = null;
			script = null;
			input = null;
			config = null;
			niCallback = null;
			cheats = null;
			
			// Back to the defaults in the field declarations, so a later initStatics starts from a
			// fresh state.
			debug = false;
			soundFX = true;
			music = true;
			neverMusic = false;
			fullScreen = false;
			quitRequested = false;
			forceBitDepth = -1;
			resolution = 0;
			difficulty = DIFFICULTY_MEDIUM;
			detailLevel = 1;
			currentLevel = 1;
			currentLevelFileID = 0;
			missionTimer = 0.0f;
			
			packingSlip = null;
			pezVial = null;
			keyCard = null;
			
			object_list = null;
			render_list = null;
			post_list = null;
			mouse_list = null;
			key_list = null;
			
			objectTree = null;
			
			jsWindow = null;
			
			// The counters go to 0 along with the nulled arrays, so the add methods start again at
			// slot 0.
			o_ptr = 0;
			k_ptr = 0;
			m_ptr = 0;
			r_ptr = 0;
			p_ptr = 0;
			
			// Groups are detached from the stage, and the camera from its group, before the
			// references are dropped and the driver shut down.
			if ( stage != null )
			{
				if ( collision_group != null )
					stage.removeObject( collision_group );
				
				if ( nocollision_group != null )
					stage.removeObject( nocollision_group );
				
				if ( vgroup != null )
				{
					if ( view != null )
						vgroup.removeObject( view );
					
					stage.removeObject( vgroup );
				}
			}
			
			collision_group = null;
			nocollision_group = null;
			
			view = null;
			vgroup = null;
			
			stage = null;
			
			wt.shutdown();
			
			if ( applet != null )
			{
				applet.delete();
				applet = null;
			}
			
			wt = null;
		}
		catch ( Exception e )
		{
			out( e );		
		}
	}
	
	/**
	 * Sums the totals and completed bytes over whichever managers exist. For example, dlmgr1 at
	 * 150 of 300 and dlmgr2 at 100 of 100 gives 250 / 400 = 0.625. With no managers, or no bytes
	 * listed, it reports 1.0 instead of dividing by zero.
	 */
	public float dlmgrsGetPercentComplete()
	{
		int totalBytes = 0;
		if ( dlmgr1 != null )
			totalBytes += dlmgr1.getTotalBytes(); 
		if ( dlmgr2 != null )
			totalBytes += dlmgr2.getTotalBytes();
		
		int bytesComplete = 0;
		if ( dlmgr1 != null )
			bytesComplete += dlmgr1.getBytesComplete();
		if ( dlmgr2 != null )
			bytesComplete += dlmgr2.getBytesComplete();
		
		if ( totalBytes == 0 ) return 1.0f;
		
		return (float)bytesComplete / (float)totalBytes;
	}
	
	/**
	 * True only when every existing manager reports done; with neither created it returns true.
	 */
	public boolean dlmgrsIsDone()
	{
		if ( ( dlmgr2 != null ) && ( dlmgr2.isDone() == false ) )
		{
			return false;
		}
		
		if ( ( dlmgr1 != null ) && ( dlmgr1.isDone() == false ) )
		{
			return false;
		}
		
		return true;
	}
	
	public static void shutdownSim()
	{
	}
	
	/**
	 * The driver is stopped around the page call and restarted after it. With no jsWindow the
	 * command is skipped, but the stop and start still happen when wt exists.
	 */
	public static void runJavaScriptCommand( String command )
	{
		if (wt != null)
			wt.stop();
		
		try
		{
			if(jsWindow != null)
				jsWindow.eval( command );
		}
		catch( Exception e )
		{
			wt.outDebugString("JSObject failed");
		}
		
		if (wt != null)
			wt.start();
	}
	
	/**
	 * The bounds are inclusive, e.g. clamp( 7, 0, 5 ) gives 5 and clamp( -1, 0, 5 ) gives 0.
	 */
	public static final float clamp( float val, float min, float max )
	{
		if ( val > max ) return max;
		if ( val < min ) return min;
		
		return val;
	}
	
	/**
	 * Heading in degrees measured from +z toward +x, because atan2 takes the x difference first.
	 * From the origin, (1, 0, 0) gives atan2( 1, 0 ) = 90 and (0, 0, -1) gives 180.
	 */
	public static final float headingTo( cVector from, cVector to )
	{
		return radiansToDegrees( (float)Math.atan2( (to.x - from.x), (to.z - from.z) ) );
	}
	
	/**
	 * A signed turn that takes the short way round, kept within -180 to 180. For example, current
	 * 350 and desired 10 give -340, which becomes -340 + 360 = 20. At exactly ±180 neither loop
	 * runs, so either sign can come back.
	 */
	public static final float turnTo( float current, float desired )
	{
		float delta = desired - current;
		
		while ( delta > 180.0f ) delta -= 360.0f;
		while ( delta < -180.0f ) delta += 360.0f;
		
		return delta;
	}
	
	public static final float radiansToDegrees( float angle )
	{
		return ( angle * (180.0f / (float)Math.PI) );
	}
	
	public static final float degreesToRadians( float angle )
	{	
		return (float)( Math.PI * ( angle / 180.0f ) );
	}
	
	/**
	 * null passes through as null; lower_case also lowercases the whole string after the swap.
	 */
	public static String useForwardSlashes( String string, boolean lower_case )
	{
		if ( string == null ) return null;
		
		if ( lower_case )
			return string.replace( '\\', '/' ).toLowerCase();
		
		return string.replace( '\\', '/' );
	}
	
	public static String useBackSlashes( String string, boolean lower_case )
	{
		if ( string == null ) return null;
		
		if ( lower_case )
			return string.replace( '/', '\\' ).toLowerCase();
		
		return string.replace( '/', '\\' );
	}
	
	/**
	 * Returns null when sound effects are off or the driver gives no clip, so callers must
	 * null-check. The clip is tied to the view camera, given volume scale 1 and a 0 to 10000
	 * distance range, and added to nocollision_group, where releaseClip3D looks for it. At
	 * detailLevel 0 or below, one extra driver option is set.
	 */
	public static WTAudioClip3D getClip3D( String clip )
	{
		if ( !soundFX ) 
			return null;

		WTAudioClip3D temp = wt.createAudioClip3D( media.getAudioString( clip ), 2 );
		if ( temp == null ) return null;
		
		temp.setVolumeScale( 1 );
		temp.setMinDistance( 0.0f );
		temp.setMaxDistance( 10000.0f );

		temp.setCamera( view );
		
		if(detailLevel<= 0)
			((WTObject)temp).setOption( 1, true );
		
		nocollision_group.addObject( temp );
		return temp;
	}
	
	/**
	 * Does nothing when sound is off, when either argument is null or when the clip has not loaded
	 * with its children. With first_time_only, a clip already playing is neither restarted nor
	 * moved.
	 */
	public static void playClip3D( WTAudioClip3D audio, cVector location, boolean first_time_only )
	{
		if ( !soundFX ) return;
		
		if ( audio == null ) return;
		if ( location == null ) return;
		if ( ((WTObject)audio).isLoadedWithChildren() == false ) return;
		
		if ( ( first_time_only == true ) && ( audio.isPlaying() == true ) )
			return;
		
		if ( location != null )
			((WTContainer)audio).setPosition( location.x, location.y, location.z );
		
		audio.start();
	}
	
	/**
	 * Works one way only: it turns sound off when the driver reported no audio and never turns it
	 * back on.
	 */
	public static void syncAdpcmSetting()
	{
		if ( !noAudioEver ) return;
		
		soundFX = false;
		music = false;
		neverMusic = true;
	}
	
	/**
	 * Detaches the clip from nocollision_group, where getClip3D put it; the caller's own reference
	 * is unaffected.
	 */
	public static void releaseClip3D( WTAudioClip3D audio )
	{
		if ( audio != null )
		{
			if(nocollision_group != null)
				nocollision_group.removeObject( audio );
		}
		
		audio = null;
	}
	
	/**
	 * Nulls each element of the caller's array in place, so that array ends up all null.
	 */
	public static void releaseClip3DList( WTAudioClip3D [] audio )
	{
		if ( audio == null ) return;
		
		for ( int a = 0 ; a < audio.length ; a++ )
		{
			if ( audio[ a ] != null )
				releaseClip3D( audio[ a ] );
			
			audio[a] = null;
		}
		
		audio = null;
	}
	
	/**
	 * Steps the index within 0 to 2. The index changes even when windowed, where setResolution
	 * returns false without touching the screen.
	 */
	public static void increaseResolution()
	{
		if ( resolution != 2 )
			setResolution( ++resolution );
	}
	
	public static void decreaseResolution()
	{
		if ( resolution != 0 )
			setResolution( --resolution );
	}
	
	/**
	 * Stores res first, so a windowed game keeps the choice for toggleFullScreen. Indices 0, 1 and
	 * 2 map to 640x480, 800x600 and 1024x768; any other value returns false. The view rectangle is
	 * resized only when the driver accepts the mode.
	 */
	public static boolean setResolution( int res )
	{
		resolution = res;
		
		if ( fullScreen == false ) return false;
		
		int width = 0;
		int height = 0;
		int bit_depth = 0;
		
		boolean found_match = true;
		switch ( resolution )
		{
			case 0: width = 640; height = 480; break;
			case 1: width = 800; height = 600; break;
			case 2: width = 1024; height = 768; break;
			default: found_match = false; break;
		}
		
		if ( found_match == false )
			return false;
		
		boolean status = false;
		if ( forceBitDepth > 8 )
			status = wt.setResolution( width, height, forceBitDepth );
		else status = wt.setResolution( width, height );
		
		if ( status )
			view.setViewRect( 0, 0, width, height );
			
		return status;
	}
	
	/**
	 * Reconciles the flag first, so a full-screen state the driver has already left is not toggled
	 * back on.
	 */
	public static void forceWindowed()
	{
		syncFullScreen();
		
		if ( fullScreen )
			toggleFullScreen();
	}
	
	/**
	 * Entering full screen sets the flag before calling setResolution, which returns false when
	 * windowed. The flag is cleared again if the mode change fails.
	 */
	public static void toggleFullScreen()
	{
		syncFullScreen();
		
		if ( fullScreen ) 
		{
			wt.restoreResolution();
			fullScreen = false;
		}
		else
		{
			fullScreen = true;
			if ( setResolution( resolution ) == false )
				fullScreen = false;
		}
	}
	
	/**
	 * Clears fullScreen when it is set but wt.getInitStatus( 5 ) returns false, so toggles act on
	 * the driver's state rather than a stale flag.
	 */
	public static void syncFullScreen()
	{
		if ( ( fullScreen ) && ( wt.getInitStatus( 5 ) == false ) )
			fullScreen = false;
	}
	
	/**
	 * Leaves full screen first, then runs launchURLHelp() in the page.
	 */
	public static void openWitchbladeHelp()
	{
		forceWindowed();
		runJavaScriptCommand( "launchURLHelp();" ); 
	}
	
	public int getObjectIndex()
	{
		return object_index;
	}
	
	public void setObjectIndex( int index )
	{
		object_index = index;
	}
	
	/**
	 * An object that already holds a slot is ignored, so a second add does nothing. The array
	 * starts at 100 slots and grows by 100 when full; the 101st add copies into a 200-slot array.
	 */
	public static void addToObjectList( GameObject object )
	{
		if ( object.getObjectIndex() > -1 ) return;
		
		if ( object_list == null )
			object_list = new GameObject[ 100 ];
		
		if ( o_ptr == object_list.length )
		{
			GameObject [] temp = new GameObject[ object_list.length + 100 ];
			System.arraycopy( object_list, 0, temp, 0, object_list.length );
			object_list = temp;
		}
		
		object_list[ o_ptr ] = object;
		object.setObjectIndex( o_ptr++ );
	}
	
	/**
	 * Removes in constant time by moving the last entry into the freed slot and updating its
	 * stored index, so list order is not kept. Removing the last entry leaves its slot null and
	 * returns early. Errors, such as an object with index -1, are logged by out rather than
	 * thrown.
	 */
	public static void removeFromObjectList( GameObject object )
	{
		try
		{
			int index = object.getObjectIndex();
			
			object_list[ index ].setObjectIndex( -1 );
			object_list[ index ] = object_list[ --o_ptr ];
			object_list[ o_ptr ] = null;
			
			if ( object_list[ index ] == null ) return;
			
			object_list[ index ].setObjectIndex( index );
		}
		catch ( Exception e )
		{
			out( e );
		}		
	}
	
	/**
	 * Uses the same slot scheme as addToObjectList, starting at 100 entries.
	 */
	public static void addToRenderEventList( IRenderEvent renderable )
	{
		if ( renderable.getRenderEventIndex() > -1 ) return;
		
		if ( render_list == null )
			render_list = new IRenderEvent[ 100 ];
		
		if ( r_ptr == render_list.length )
		{
			IRenderEvent [] temp = new IRenderEvent[ render_list.length + 100 ];
			System.arraycopy( render_list, 0, temp, 0, render_list.length );
			render_list = temp;
		}
		
		render_list[ r_ptr ] = renderable;
		renderable.setRenderEventIndex( r_ptr++ );
	}

	/**
	 * The same swap-with-last removal as removeFromObjectList, acting on render_list directly.
	 */
	public static void internalRemoveFromRenderEventList( IRenderEvent renderable )
	{
		try
		{
			int index = renderable.getRenderEventIndex();
			
			render_list[ index ].setRenderEventIndex( -1 );
			render_list[ index ] = render_list[ --r_ptr ];
			render_list[ r_ptr ] = null;
			
			if ( render_list[ index ] == null ) return;
			
			render_list[ index ].setRenderEventIndex( index );
		}
		catch ( Exception e )
		{
			out( e );
		}
	}
	
	/**
	 * Passes only the stored index to game.removeFromRenderList.
	 */
	public static void removeFromRenderEventList( IRenderEvent renderable )
	{
		game.removeFromRenderList( renderable.getRenderEventIndex() );
	}
	
	/**
	 * Starts at 5 slots and grows by 100, so the first growth gives 105.
	 */
	public static void addToPostRenderEventList( IPostRenderEvent renderable )
	{
		if ( renderable.getPostRenderEventIndex() > -1 ) return;
		
		if ( post_list == null )
			post_list = new IPostRenderEvent[ 5 ];
		
		if ( p_ptr == post_list.length )
		{
			IPostRenderEvent [] temp = new IPostRenderEvent[ post_list.length + 100 ];
			System.arraycopy( post_list, 0, temp, 0, post_list.length );
			post_list = temp;
		}
		
		post_list[ p_ptr ] = renderable;
		renderable.setPostRenderEventIndex( p_ptr++ );
	}
	
	/**
	 * Passes only the stored post-render index to game.removeFromPostRenderList.
	 */
	public static void removeFromPostRenderEventList( IPostRenderEvent renderable )
	{
		game.removeFromPostRenderList( renderable.getPostRenderEventIndex() );
	}
	
	/**
	 * Starts at 3 slots and grows by 100.
	 */
	public static void addToMouseEventList( IMouseEvent mouseable )
	{
		if ( mouseable.getMouseEventIndex() > -1 ) return;
		
		if ( mouse_list == null )
			mouse_list = new IMouseEvent[ 3 ];
		
		if ( m_ptr == mouse_list.length )
		{
			IMouseEvent [] temp = new IMouseEvent[ mouse_list.length + 100 ];
			System.arraycopy( mouse_list, 0, temp, 0, mouse_list.length );
			mouse_list = temp;
		}
		
		mouse_list[ m_ptr ] = mouseable;
		mouseable.setMouseEventIndex( m_ptr++ );
	}
	
	/**
	 * The same swap-with-last removal as removeFromObjectList.
	 */
	public static void removeFromMouseEventList( IMouseEvent mouseable )
	{
		try
		{
			int index = mouseable.getMouseEventIndex();
			
			mouse_list[ index ].setMouseEventIndex( -1 );
			mouse_list[ index ] = mouse_list[ --m_ptr ];
			mouse_list[ m_ptr ] = null;
			
			if ( mouse_list[ index ] == null ) return;
			
			mouse_list[ index ].setMouseEventIndex( index );
		}
		catch ( Exception e )
		{
			out( e );
		}
	}
	
	/**
	 * Starts at 3 slots and grows by 100; a listener already holding an index is skipped.
	 */
	public static void addToKeyEventList( IKeyEvent keyable )
	{
		if ( keyable.getKeyEventIndex() > -1 ) return;
		
		if ( key_list == null )
			key_list = new IKeyEvent[ 3 ];
		
		if ( k_ptr == key_list.length )
		{
			IKeyEvent [] temp = new IKeyEvent[ key_list.length + 100 ];
			System.arraycopy( key_list, 0, temp, 0, key_list.length );
			key_list = temp;
		}
		
		key_list[ k_ptr ] = keyable;
		keyable.setKeyEventIndex( k_ptr++ );
	}
	
	public static void removeFromKeyEventList( IKeyEvent keyable )
	{
		try
		{
			int index = keyable.getKeyEventIndex();
			
			key_list[ index ].setKeyEventIndex( -1 );
			key_list[ index ] = key_list[ --k_ptr ];
			key_list[ k_ptr ] = null;
			
			if ( key_list[ index ] == null ) return;
			
			key_list[ index ].setKeyEventIndex( index );
		}
		catch ( Exception e )
		{
			out( e );
		}
	}
	
	/**
	 * On first use the tree is created spanning -5000 to 5000 on every axis. The object is placed
	 * by its current min and max extents, and the tree's Vector result is returned as is.
	 */
	public static Vector addToQuadTree( IEditorObject obj )
	{
		if ( objectTree == null )
			objectTree = new QuadTree_2( new cVector(-5000,-5000,-5000), new cVector(5000,5000,5000) );
		
		return objectTree.AddObject( obj, obj.getMinExtent(), obj.getMaxExtent() );
	}
	
	/**
	 * Removing and then adding places the object by its current extents, e.g. after it moves.
	 * Always returns true.
	 */
	public static boolean reAddToQuadTree( IEditorObject obj )
	{
		if ( objectTree == null )
			objectTree = new QuadTree_2( new cVector(-5000,-5000,-5000), new cVector(5000,5000,5000) );
		
		objectTree.RemoveObject( obj );
		objectTree.AddObject( obj, obj.getMinExtent(), obj.getMaxExtent() );
		
		return true;
	}
	
	/**
	 * Reports false when no tree has been made yet.
	 */
	public static boolean removeFromQuadTree( IEditorObject obj )
	{
		if ( objectTree == null ) return false;	
		return objectTree.RemoveObject( obj );
	}
	
	/**
	 * Releases the list slot only; an object that was never added (index -1) is left alone.
	 */
	public void delete()
	{
	  if ( object_index > -1 )
	    removeFromObjectList(this);
	}
	
	/**
	 * For priority 0, file ID 1 gives 1 << currentLevel (level 3 gives 8), ID 2 gives 16 and ID 3
	 * gives 32. Any other ID leaves 0, which then matches no line. The file list is polled every
	 * 50 ms until loaded, which blocks the caller.
	 */
	public void parseDlmgrFile( int priority, boolean use_split_list )
	{
		// a priority of 0 selects the listing bits from the current level file
		if ( priority == 0 )
		{
			switch ( currentLevelFileID )
			{
				case 1: priority = 1 << currentLevel; break;
				case 2: priority = 16; break;
				case 3: priority = 32; break;
				default: break;
			}
		}
		
		WTFile file = wt.readFile( media.getCfgString( "filelist" ), 2 );
		((WTObject)file).setName( "loadlist" );
		
		while ( !((WTObject)file).isLoaded() )
			wt.sleep( 50 );
		
		parseDlmgrFile( file, priority, use_split_list );
		file = null;
	}
	
	/**
	 * Lists the set bit positions in ascending order, comma-separated. For example, 5 gives "0,2"
	 * and 0 gives an empty string.
	 */
	public static String stringFromMask( int value )
	{
		String out = "";
		boolean first = true;
		
		for ( int nLoop = 0 ; nLoop < 32 ; nLoop++ )
		{
			int masking_value = 1 << nLoop;
			
			if ( ( value & masking_value ) == masking_value )
			{
				out += ( ( first == true ) ? "" : "," ) + nLoop;
				first = false;
			}
		}
	
		return out;
	}
	
	/**
	 * Accepts commas or spaces between numbers, so "0, 2" gives 5. An empty string yields 0, while
	 * null or a non-numeric token is logged and returns defaultVal.
	 */
	public static final int maskFromString( String string, int defaultVal )
	{
		try
		{
			int nReturnValue = 0;
			
			StringTokenizer tk = new StringTokenizer( string, ", " );
			
			while ( tk.hasMoreTokens() )
			{
			  nReturnValue |= ( 1 << Integer.parseInt( tk.nextToken() ) );
			}
			
			return nReturnValue;
		}
		catch ( Exception e )
		{
			out( e );
		}
		
		return defaultVal;
	}
	
	public void updateVisibility( float elapsed ) {}
	
	/**
	 * Each usable line reads filename,sizeK,listing bits,priority. Blank lines, lines starting
	 * with //, lines without exactly four comma fields and lines whose listing bits share none
	 * with priority are skipped. With use_split_list, matched files alternate between the
	 * managers, which are created lazily and started after the loop.
	 */
	public void parseDlmgrFile( WTFile file, int priority, boolean use_split_list )
	{
		try
		{
			if ( dlmgr1 == null )
				dlmgr1 = new DLMgr( wt, 2 );
			
			if ( ( dlmgr2 == null ) && ( use_split_list == true ) )
				dlmgr2 = new DLMgr( wt, 2 );
			
			String line = "";
			String filename = "";
			
			int sizeK = 0;
			int file_priority = 0;
			int bitmasked_listing = 0;
			
			StringTokenizer tk;
			
			int fileIndex = 0;
			while ( !file.eof() )
			{
			  line = file.readLine();
			  if ( line == null )
			    continue;
			  
			  line = line.trim();
			  
			  if ( line.length() < 1 )
					continue;
			  
			  if ( line.startsWith( "//" ) )
					continue;
			  
			  tk = new StringTokenizer( line, "," );
			  if ( tk.countTokens() != 4 )
					continue;
			  
			  filename = tk.nextToken();
			  // A non-numeric field throws into the catch, which skips the starts below; the file
			  // is still closed afterwards.
			  sizeK = Integer.valueOf( tk.nextToken() ).intValue();
			  bitmasked_listing = Integer.valueOf( tk.nextToken() ).intValue();
			  file_priority = Integer.valueOf( tk.nextToken() ).intValue();
			  
			  if ( ( bitmasked_listing & priority ) == 0 )
		  	  continue;
			  
			  filename = useForwardSlashes( filename, false );
			  
			  if ( ( use_split_list == true ) && ( fileIndex % 2 == 1 ) && ( dlmgr2 != null ) )
			    dlmgr2.addFile( filename, file_priority, sizeK );
			  else
			    dlmgr1.addFile( filename, file_priority, sizeK );
				
			  
			  // Counts only matched files, so matches 0, 1 and 2 go to dlmgr1, dlmgr2 and dlmgr1.
			  fileIndex++;
			}
			
			dlmgr1.start();
			if ( ( dlmgr2 != null ) && ( use_split_list == true ) )
				dlmgr2.start();
		}
		catch ( Exception e )
		{
			out( e );
		}
		
		file.close();
		file = null;
	}

	/**
	 * Empty hook, called for each listed object by SetDetailLevel.
	 */
	public void detailLevelChangeCallback( int iLevel )
	{
		
	}
	
	/**
	 * Ignores levels outside MIN_DETAIL to MAX_DETAIL, and calls made before any object is added.
	 * Otherwise every non-null entry gets the callback. The static detailLevel is not changed
	 * here.
	 */
	public static void SetDetailLevel( int level )
	{
		try
		{
			int nLoop = 0;
		
			if ( ( level < MIN_DETAIL ) || ( level > MAX_DETAIL ) || ( object_list == null ) )
				return;
		
			for ( nLoop = 0 ; nLoop < object_list.length ; nLoop++ )
			{
		   	if ( object_list[ nLoop ] != null )
		   		object_list[ nLoop ].detailLevelChangeCallback( level );
			}
		}
		catch ( Exception e )
		{
			out( e );
		}
	}

	/**
	 * An exception prints its stack trace plus a fixed debug line; any other value goes to the
	 * driver's debug output as text, with null shown as "null". Failures inside out, such as a
	 * null wt, only print a trace.
	 */
	public static void out( Object o )
	{
		try
		{
			if ( o instanceof Exception )
			{
				((Exception)o).printStackTrace();			
				wt.outDebugString("Exception Triggered in Witchblade code");
			}
			else wt.outDebugString( "" + o );
		}
		catch ( Exception e )
		{
		  e.printStackTrace();
		}
	}
}
