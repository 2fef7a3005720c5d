/*
 * Manages one placed world object that draws a WT actor, collides through an ASE mesh loaded into
 * a leaf tree, and reacts when it is hit. postCreate loads or reuses the parsed mesh and builds
 * one Material per lightmapped mesh material. updateVisibility acquires the actor and shaders only
 * while the object is in view, and releases them after eight seconds out of view. Static caches
 * hold meshes and textures, and static pools hold shaders and lightmap bitmaps; the static counter
 * textureRef and the shared quad tree's reference count empty them when the last instance is
 * deleted. DamageCallback picks its reaction from the object name, and handleRenderEvent drives
 * fading, the path-following car and timeline updates.
 */
package Objects;

import Adapters.BaseEditorObject;

import BaseClasses.ASEMeshLoader;
import BaseClasses.GameObject;
import BaseClasses.IRenderEvent;

import Game.Game_2;
import Game.Level3;

import GalriTia.GalriTiaTree;
import GalriTia.Polygon;

import QuadTree.QuadTree_2;

import Utils.Geom.cMatrix;
import Utils.Geom.cVector;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

import wildtangent.webdriver.WT;
import wildtangent.webdriver.WTActor;
import wildtangent.webdriver.WTAudioClip3D;
import wildtangent.webdriver.WTBitmap;
import wildtangent.webdriver.WTContainer;
import wildtangent.webdriver.WTGroup;
import wildtangent.webdriver.WTModel;
import wildtangent.webdriver.WTObject;
import wildtangent.webdriver.WTSurfaceShader;

public final class BuildingBlock extends BaseEditorObject implements IRenderEvent
{
	/**
	 * Filled by initStuff in collisionSounds order; DamageCallback addresses entries by index, so
	 * the two arrays must stay aligned.
	 */
	private static WTAudioClip3D[] sounds = null;
	/**
	 * Loaded by initStuff only when Game_2.inNYC is set and currentLevel is 3; driveCar, moveCar
	 * and parkCar index into it without a null check.
	 */
	private static WTAudioClip3D[] carSounds = null;
	/**
	 * Loaded by initStuff only on level file 2; the branches that play crate sounds pick one entry
	 * at random.
	 */
	private static WTAudioClip3D[] crateSounds = null;
	private final static float g_EPSILON = .001f;
	/**
	 * Order matters: DamageCallback plays index 0 for mailboxes, 1 for booths, computers and
	 * beakers, 2 for dumpsters and cabinets, 4 for gateways and 5 for cars.
	 */
	private final static String [] collisionSounds = {"metal1.wwv",
													  "bustglass3.wwv",
													  "bustmetal2.wwv",
													  "killed.wwv",
													  "gateway.wwv",
													  "caralarm.wwv"};
	private final static String [] carSoundFiles = {"brake.wwv",
													"ignition.wwv"};
	private final static String [] crateSoundFiles = {"bustcrate1.wwv",
													"bustcrate2.wwv",
													"bustcrate3.wwv"};
	/**
	 * Replacement textures after a hit: index 0 for mailboxes, 1 for dumpsters, 2 for booths. init
	 * preloads all of them once when detailLevel is above 0.
	 */
	private final static String [] textureFiles = {"media/textures/objects/mail_box.wjp",
												   "media/textures/objects/dumpster.wjp",
												   "media/textures/objects/telephone_booth.wjp"};
	/**
	 * Index 0 replaces the computer texture and index 1 the cabinet texture when those objects are
	 * hit.
	 */
	public final static String [] lev3textureFiles = {"media/textures/objects/lab_computer.wjp",
												   "media/textures/objects/cabinet.wjp"};
	/**
	 * Shared by all instances; initStuff finds it by emitter name and hides it until a hit shows
	 * it for a short timer.
	 */
	private static Emitter sparkEmitter = null;
	/**
	 * postCreate clears this for any object whose name contains "Beaker", so beakers show only
	 * their own emitter.
	 */
	private boolean makesSparks = true;
	/**
	 * Per-instance clone of the steam emitter for manhole objects; it follows setPosition and is
	 * shown or hidden by updateVisibility.
	 */
	private Emitter steamEmitter = null;
	private static Emitter beakerEmitter = null;
	private static Emitter crateEmitter = null;
	/**
	 * Alternate car skins; postCreate picks one at random for each non-tire material of a
	 * car-named object.
	 */
	private final static String [] subaruTextureFiles = {"media/textures/objects/subaru_black.wjp",
														 "media/textures/objects/subaru_red.wjp",
														 "media/textures/objects/subaru_white.wjp",
														 "media/textures/objects/subaru_yellow.wjp"};
	/**
	 * Guards the one-time texture preload in init; deleteStuff and deleteStuffOnExit reset it so
	 * the next level preloads again.
	 */
	private static boolean texturesPreloaded = false;

	/**
	 * Half-size of the shared quad tree: its bounds run from -5000 to 5000 on every axis.
	 */
	public final static float WORLDSIZE = 5000.0f;

	/**
	 * Counts live instances: init adds one and delete removes one; reaching 0 flushes the mesh and
	 * texture caches and the resource pools.
	 */
	public static int textureRef = 0;

	/**
	 * Shared spatial index; the first init creates it, every init calls AddRef, and delete
	 * destroys it when Release returns 0.
	 */
	public static QuadTree_2 quadTree = null;

	//list of meshes and materials that have already been loaded
	//key = aseFile, value = ASEMeshLoader
	public static Hashtable meshes = new Hashtable();
	/**
	 * Key is the texture path, value the WTBitmap created by getTexture; FlushTextures destroys
	 * every entry.
	 */
	public static Hashtable textures = new Hashtable();
	
	/**
	 * -1 means points are awarded on every hit; a positive value counts down one per scoring hit,
	 * and 0 stops scoring.
	 */
	private int strikingLimit = -1;
	/**
	 * Points passed to the HUD on each scoring hit.
	 */
	private int	strikingValue = 0;
	/**
	 * Set by DamageCallback; handleRenderEvent then lowers opacity each frame until the object
	 * hides itself.
	 */
	private boolean fading = false;
	/**
	 * Actor opacity from 0xff down; handleRenderEvent treats 0xff as the first fading frame.
	 */
	private int		opacity = 0xff;
	/**
	 * When set, updateVisibility treats the object as hidden regardless of view, so it never loads
	 * its actor.
	 */
	public boolean neverVisible = false;

	/**
	 * Scratch values for LineCheck, kept as fields so that no arrays are allocated per query.
	 */
	private float[] fAWdU = new float[3];
	private float[] fADdU = new float[3];
	private float[] fAWxDdU = new float[3];
	private float fRhs = 0.0f;
	/**
	 * Scratch vectors shared by LineCheck and LineOfSight; LineCheck overwrites tmp0, tmp1, tmp3
	 * and tmp4, so LineOfSight must fill those only after LineCheck returns.
	 */
	private cVector tmp0 = new cVector();
	private cVector tmp1 = new cVector();
	private cVector tmp2 = new cVector();
	private cVector tmp3 = new cVector();
	private cVector tmp4 = new cVector();
	private cVector tmp5 = new cVector();
	private cVector tmp6 = new cVector();

	/**
	 * Starts as the same cVector object as the inherited position field, so in-place updates
	 * through either name are seen by both.
	 */
	public cVector position = super.position;

	//the actor file loaded for this object
	//EditTime Property
	public String actorFile = "";

	//the *.ase file used for the leaf bsp and lighting information
	//EditTime Property
	public String aseFile = "";

	/**
	 * Default lightmap edge in texels; postCreate resets any value that is not positive or is odd
	 * back to 16.
	 */
	public int lightmapSize = 16;

	//editor property
	public int get_lightmapSize() {	return lightmapSize; }
	/**
	 * Drops the stored lightmaps so that postCreate rebuilds placeholder arrays of the new count;
	 * BuildLighting has no body here.
	 */
	public void set_lightmapSize(int lightmapSize)
	{
		this.lightmapSize = lightmapSize;
		this.lightmaps = null;
		BuildLighting();
		postCreate();
	}
	//EditTime property
	public boolean objectCollision = true;

	//EditTime property
	public boolean objectSmashable = false;

	//EditTime property
	public boolean lightingCollision = true;
	
	//EditTime property
	public boolean fullbright = false;
	//EditTime property
	public boolean worldMapping = false;
	//EditTime property
	public boolean useTexture = true;

	/**
	 * Rotation and translation of the object; worldToLocal is its inverse and must be refreshed by
	 * UpdateWorldMatrix after every change.
	 */
	public cMatrix localToWorld = cMatrix.MakeIdentity();
	public cMatrix worldToLocal = cMatrix.MakeIdentity();
	/**
	 * Alias the inherited min and max, so UpdateBoundingInfo writing these also updates the base
	 * class bounds.
	 */
	public cVector minExtent = min;
	public cVector maxExtent = max;
	/**
	 * Object-space mesh bounds; the 40-unit cube is used until postCreate copies the ASE loader's
	 * extents.
	 */
	public cVector meshMinExtent = new cVector(-20,-20,-20);
	public cVector meshMaxExtent = new cVector(20,20,20);
	/**
	 * The eight corners of the mesh box in world space, rebuilt by UpdateBoundingInfo.
	 */
	public cVector[] extents = {new cVector(),
								new cVector(),
								new cVector(),
								new cVector(),
								new cVector(),
								new cVector(),
								new cVector(),
								new cVector()};
	/**
	 * Center and half-size of the world-space box; LineCheck tests segments against these.
	 */
	public cVector blockCenter = new cVector();
	public cVector blockExtents = new cVector();

	/**
	 * Null whenever resources are released; setupResources and releaseResources are the only paths
	 * that set and clear it apart from the pallet hit branch.
	 */
	public WTActor actorObject = null;
	/**
	 * A box of 120 by 80 by 64, created only for actor files containing "dumpster" and added to
	 * the stage as an extra collision shape.
	 */
	public WTGroup dumpsterBoxGroup = null;
	public WTModel dumpsterBoxModel = null;

	/**
	 * One renderable material of the mesh, holding its shader, pooled lightmap, shared texture and
	 * the texture placement read from the ASE file.
	 */
	class Material
	{
		WTSurfaceShader shader;
		WTBitmap		texture;
		WTBitmap		lightmap;
		String name;
		String textureFile;
		byte size;
		int lightmapId;
		byte diffuse_r;
		byte diffuse_g;
		byte diffuse_b;

		byte ambient_r;
		byte ambient_g;
		byte ambient_b;

		float shiftU;
		float shiftV;
		float scaleU;
		float scaleV;

		/**
		 * Builds a one-layer shader with no lightmap; with no texture file the layer takes the
		 * geometry color. The shader is applied to the enclosing block's actorObject under this
		 * material's name.
		 */
		void restoreOriginalTexture(WTActor actor)
		{
			this.shader = BuildingBlock.getShader();
			this.shader.setNumLayers(1);
			this.shader.setFrameBufferOperation(2);
			if (this.textureFile == null)
			{
				//no texture, use the geometry color
				this.shader.setLayerSource(1, 0);
			}
			else
			{
				this.texture = BuildingBlock.getTexture(this.textureFile);
				this.texture.setColorKey(255,0,255);
				this.shader.setLayerSource(0, 2);
				this.shader.setLayerType(0, 2);
				this.shader.setTextureCoordOffsets(0, this.shiftU, this.shiftV);
				this.shader.setTextureCoordScales(0, this.scaleU, this.scaleV);
				this.shader.setLayerSource(0, 2);
				this.shader.setTexture(0, this.texture);
			}
			actorObject.setSurfaceShader(shader, this.name);
		}

		/**
		 * Fields are filled directly by postCreate.
		 */
		Material()
		{
		}

		/**
		 * Builds a two-layer shader: layer 0 carries the lightmap and layer 1 the texture, a plain
		 * white bitmap, or the material colors. The enclosing actorObject must exist, because the
		 * shader is bound to it by material name at the end.
		 */
		void setupResources(WTActor actor)
		{
			this.shader = BuildingBlock.getShader();
			this.shader.setNumLayers(2);
			this.shader.setFrameBufferOperation(2);
			this.shader.setLayerSource(0, 2);
			this.shader.setLayerType(0, 4);
			// Both expressions reduce to constants: (1/size)*0 is 0 and 1 - 0/size is 1, so the
			// lightmap layer has offset 0 and scale 1.
			this.shader.setTextureCoordOffsets(0, (1.0f / (float)this.size) * 0.0f, (1.0f / (float)this.size) * 0.0f);
			this.shader.setTextureCoordScales(0, 1.0f - 0.0f / (float)this.size, 1.0f - 0.0f / (float)this.size);
			this.shader.setTextureNumMipMapLevels(0, 1);

			// size must be one of the pooled sizes 4, 8, 16, 32, 64, 128 or 256; getLightmap
			// returns null for any other.
			this.lightmap = BuildingBlock.getLightmap(this.size);
			
			// A stored lightmap is used only if it has exactly size*size texels; the length-1
			// placeholders from postCreate fail this test, so the lightmap is filled white. For
			// example, size 16 needs 256 ints.
			if (lightmaps[lightmapId].length != size*size) 
			{
				this.lightmap.setColor(255,255,255);
			}
			else
			{
				this.lightmap.copyRectFromIntArray(lightmaps[lightmapId]);
			}
			this.shader.setTexture(0, this.lightmap);

			// With no texture file the shader overrides the geometry colors with the material's
			// diffuse and ambient values.
			if (this.textureFile == null)
			{
				//no texture, use the material's diffuse and ambient colors
				this.shader.setGeometryDiffuseColor(this.diffuse_r, this.diffuse_g, this.diffuse_b, 0xFF);
				this.shader.setGeometryAmbientColor(this.ambient_r, this.ambient_g, this.ambient_b);
				this.shader.setGeometryDiffuseOverride(true);
				this.shader.setGeometryAmbientOverride(true);
				this.shader.setLayerSource(1, 0);
			}
			else
			{
				this.shader.setGeometryDiffuseOverride(false);
				this.shader.setGeometryAmbientOverride(false);
				this.shader.setTextureCoordOffsets(1, this.shiftU, this.shiftV);
				this.shader.setTextureCoordScales(1, this.scaleU, this.scaleV);
				this.shader.setLayerSource(1, 2);
				// When textures are turned off, a new 4x4 white bitmap replaces the texture, so
				// only the lightmap shows.
				if( BuildingBlock.this.useTexture )
				{
					this.texture = BuildingBlock.getTexture(this.textureFile);
					this.shader.setTexture(1, this.texture);
				}
				else
				{
					WTBitmap whiteBitmap = GameObject.wt.createBlankBitmap(4, 4);
					whiteBitmap.setColor( 255, 255, 255 );
					this.shader.setTexture(1, whiteBitmap);
				}
			}
			actorObject.setSurfaceShader(shader, this.name);
		}

		/**
		 * Shader and lightmap go back to their static pools for reuse by other blocks; the texture
		 * is only dropped because it stays in the shared texture cache.
		 */
		void releaseResources()
		{
			BuildingBlock.putShader(this.shader);
			this.shader = null;
			BuildingBlock.putLightmap(this.lightmap, this.size);
			this.lightmap = null;
			this.texture = null;
		}
	}

	/**
	 * Indexed by the ASE materialID; entries stay null for materials without a lightmap, and the
	 * whole array is null when fullbright is set.
	 */
	Material[] materials = null;
	/**
	 * One texel array per lightmap, indexed by a Material's lightmapId; may come from
	 * setCurrentState or be the placeholder arrays made by postCreate.
	 */
	public int[][] lightmaps = null;
	public GalriTiaTree meshLeafTree = null;
	public Polygon[] sourcePolygons = null;
	public Hashtable meshMaterials = null;
	WTBitmap textureBitmap = null;
	/**
	 * -1 while the object is not in the render event list; the list reports the slot through
	 * setRenderEventIndex.
	 */
	private int render_index = -1;

	WTModel selection_box = null;

	/**
	 * Seconds spent hidden; updateVisibility releases the actor once it passes 8.
	 */
	private float time_since_visible = 0.0f;
	/**
	 * Pool of surface shaders reused by getShader and putShader; each lightmap stack holds blank
	 * bitmaps of one size and is created on first use by getLMStack.
	 */
	private static Stack static_shaders = new Stack();
	private static Stack static_lightmaps_4x4;
	private static Stack static_lightmaps_8x8;
	private static Stack static_lightmaps_16x16;
	private static Stack static_lightmaps_32x32;
	private static Stack static_lightmaps_64x64;
	private static Stack static_lightmaps_128x128;
	private static Stack static_lightmaps_256x256;

	/**
	 * Flat list of pairs: each even entry is a file-name fragment and the following odd entry is
	 * its replacement, applied by fixDetailRemap at detail level 0.
	 */
	static final String[] detailRemap = {"a_5_brik_1st.", "a_5_scum_1st_dr_wn1.",
		"a_5_brik_2nd.", "a_5_scum_2nd_2wind1.",
		"a_6_brik_1st.", "a_6_scum_1st.",
		"a_6_brik_2nd.", "a_6_scum_2nd.",
		"f_5_ver2_1st.", "f_5_ver1a_1st.",
		"f_5_ver2_2nd.", "f_5_ver1a_2nd.",
		"f_6_ver2_1st.", "f_6_ver1a_1st.",
		"f_6_ver2_1stdg.", "f_6_ver1a_1stdg.",
		"f_6_ver2_2nd.", "f_6_ver1a_2nd.",
		"o_5_old2_1st.", "o_5_old1_1st.",
		"o_5_old2_2nd.", "o_5_old1_2nd.",
		"o_5_old3_1st.", "o_5_old4_1st.",
		"o_5_old3_2nd.", "o_5_old4_2nd.",
		"o_5_old5_1st.", "o_5_old1_1st.",
		"o_5_old5_2nd.", "o_5_old1_2nd.",
		"o_6_old2_1st.", "o_6_old1_1st.",
		"o_6_old2_2nd.", "o_6_old1_2nd.",
		"o_6_old3_1st.", "o_6_old4_1st.",
		"o_6_old3_2nd.", "o_6_old4_2nd.",
		"o_6_old5_1st.", "o_6_old1_1st.",
		"o_6_old5_2nd.", "o_6_old1_2nd.",
		"s_5_brik_1st_bldr.", "s_5_bmarb_1st.",
		"s_5_brik_2nd_2wn.", "s_5_bmarb_2nd.",
		"s_6_brik_1st_bl_wn.", "s_6_bmarb_1st.",
		"s_6_brik_1st_bldr.", "s_6_bmarb_1st.",
		"s_6_brik_2nd_3wn.", "s_6_bmarb_2nd.",
	};

	//EditTime Property
	public int dynamicLightMask = -1;
	/**
	 * Light mask saved and restored with the object state; dynamicLightMask is the one applied to
	 * the actor.
	 */
	public int lightMask = -1;

	//EditTime Property
	public String getDynamicLightMask()
	{
		return GameObject.stringFromMask( dynamicLightMask );
	}

	//EditTime Property
	public void setDynamicLightMask( String mask )
	{
		// Passes the current mask as the second argument, then pushes the result to the actor at
		// once if one is loaded.
		dynamicLightMask = GameObject.maskFromString( mask, dynamicLightMask );

		//if the object is visible apply the change immediately
		if (actorObject != null)
		{
			actorObject.setLightMask(dynamicLightMask);
		}
	}

	//EditTime Property
	public String getLightmapLightMask()
	{
		return GameObject.stringFromMask( lightMask );
	}

	//EditTime Property
	public void setLightmapLightMask( String mask )
	{
		lightMask = GameObject.maskFromString( mask, lightMask );
	}

	/**
	 * Used by clone, which then calls initObject and init itself.
	 */
	public BuildingBlock()
	{
	}

	public BuildingBlock(Hashtable parameters)
	{
		this.initObject(parameters, "BuildingBlock");
	}

	/**
	 * Builds a copy under the name up to the first underscore, so "Crate_3" yields base name
	 * "Crate". postCreate runs before setPosition so that the mesh extents are loaded before
	 * UpdateBoundingInfo computes the bounds.
	 */
	public Object clone()
	{
		BuildingBlock block = new BuildingBlock();
		block.initObject(this.nameSpace,
						 this.objectName.indexOf("_") > -1 ? this.objectName.substring(0, this.objectName.indexOf("_")) : this.objectName);
		block.init();
		block.worldgroup = this.worldgroup;
		block.lightmapSize = this.lightmapSize;
		block.actorFile = this.actorFile;
		block.aseFile = this.aseFile;
		block.objectSmashable = this.objectSmashable;
		block.strikingValue = this.strikingValue;
		block.strikingLimit = this.strikingLimit;
		block.postCreate();
		block.setPosition(this.position.x, this.position.y, this.position.z);
		block.setOrientationVector(this.forward.x, this.forward.y, this.forward.z, this.up.x, this.up.y, this.up.z);
		return block;
	}

	public void setSelectionState(boolean selected)
	{
	}

	/**
	 * Must follow every change to localToWorld, because LineOfSight maps segment ends into object
	 * space through worldToLocal.
	 */
	public void UpdateWorldMatrix()
	{
		//update the inverse matrix
		this.worldToLocal.copy(this.localToWorld);
		this.worldToLocal.invert();
		this.worldToLocal.normalize();
	}

	//show sparks at the hit location
	public void updateHitLocation(cVector hitPoint)
	{
		if ( sparkEmitter != null && makesSparks )
		{
			sparkEmitter.setPosition(hitPoint.x, hitPoint.y, hitPoint.z);
			sparkEmitter.setVisible(true);
			sparkEmitter.setVisibleTimer(0.25f);
		}
	}

	/**
	 * Chooses a reaction by the first name fragment found, in the order tested. "LabCabinetKey" is
	 * tested before "LabCabinet" because the second is contained in the first. Mailbox and
	 * dumpster hits set newTexture and fall through to the texture swap at the end; every other
	 * matched branch returns early.
	 */
	public void DamageCallback(float power, cVector hitPoint)
	{
		if ( sparkEmitter != null && makesSparks )
		{
			sparkEmitter.setPosition(hitPoint.x, hitPoint.y, hitPoint.z);
			sparkEmitter.setVisible(true);
			sparkEmitter.setVisibleTimer(0.5f);
		}

		String newTexture = null;

		// Queues the mailbox replacement texture and plays its sound only if that clip is not
		// already playing, so repeated hits do not restart it.
		if (this.objectName.indexOf("Mailbox") != -1)
		{
			newTexture = textureFiles[0];
			if( GameObject.soundFX )
			{
				((WTContainer)(sounds[0])).setPosition(hitPoint.x, hitPoint.y, hitPoint.z);
				if (!sounds[0].isPlaying())
				{
					sounds[0].start();
				}
			}
			// With strikingLimit 2, the first two hits score and the limit drops to 0, after which
			// hits no longer score; -1 scores on every hit.
			if (strikingLimit > 0 || strikingLimit == -1 )
			{
				GameObject.hud.addPoints( strikingValue );
				if( strikingLimit > 0 )
					--strikingLimit;
			}
		}
		else
		if (this.objectName.indexOf("Booth") != -1)
		{
			if( GameObject.soundFX )
			{
				((WTContainer)(sounds[1])).setPosition(hitPoint.x, hitPoint.y, hitPoint.z);
				if (!sounds[1].isPlaying())
				{
					sounds[1].start();
				}
			}
			if (strikingLimit > 0 || strikingLimit == -1 )
			{
				GameObject.hud.addPoints( strikingValue );
				if( strikingLimit > 0 )
					--strikingLimit;
			}
			// Swaps only materials whose texture path contains "booth.wsbm" and rebuilds their
			// shaders; materials are null when the object is fullbright.
			if (this.materials != null )
			{
				for (int i = 0; i < this.materials.length; ++i)
				{
					if (this.materials[i] != null && this.materials[i].textureFile.indexOf("booth.wsbm") != -1)
					{
						this.materials[i].textureFile = textureFiles[2];
						this.materials[i].setupResources(this.actorObject);
					}
				}
			}

			return;
		}
		else
		if (this.objectName.indexOf("Dumpster") != -1)
		{
			newTexture = textureFiles[1];
			if( GameObject.soundFX )
			{
				((WTContainer)(sounds[2])).setPosition(hitPoint.x, hitPoint.y, hitPoint.z);
				if (!sounds[2].isPlaying())
				{
					sounds[2].start();
				}
			}
			if (this.strikingLimit > 0 || this.strikingLimit == -1 )
			{
				GameObject.hud.addPoints( this.strikingValue );
				if( this.strikingLimit > 0 )
					--this.strikingLimit;
			}
		}
		else
		if (this.objectName.indexOf("Computer") != -1)
		{
			if (this.strikingLimit > 0 || this.strikingLimit == -1 )
			{
				GameObject.hud.addPoints( this.strikingValue );
				if( this.strikingLimit > 0 )
					--this.strikingLimit;
			}
			if( GameObject.soundFX )
			{
				((WTContainer)(sounds[1])).setPosition(hitPoint.x, hitPoint.y, hitPoint.z);
				if (!sounds[1].isPlaying())
				{
					sounds[1].start();
				}
			}
			if (this.materials != null )
			{
				for( int i = 0; i < this.materials.length; ++i )
				{
					if( this.materials[i] != null && this.materials[i].textureFile.indexOf( "computer.wsbm" ) != -1 )
					{
						this.materials[i].textureFile = new String(lev3textureFiles[0]);
						this.materials[i].setupResources(this.actorObject);
					}
				}
			}
			return;
		}
		else
		if (this.objectName.indexOf("LabCabinetKey") != -1)
		{
			if( GameObject.soundFX )
			{
				((WTContainer)(sounds[2])).setPosition(hitPoint.x, hitPoint.y, hitPoint.z);
				if (!sounds[2].isPlaying())
				{
					sounds[2].start();
				}
			}
			if (this.strikingLimit > 0 || this.strikingLimit == -1 )
			{
				GameObject.hud.addPoints( this.strikingValue );
				if( this.strikingLimit > 0 )
					--this.strikingLimit;
			}
			if (this.materials != null )
			{
				for( int i = 0; i < this.materials.length; ++i )
				{
					if( this.materials[i] != null && this.materials[i].textureFile.indexOf( "lab_black_cabinet.wsbm" ) != -1 )
					{
						this.materials[i].textureFile = new String(lev3textureFiles[1]);
						this.materials[i].setupResources(this.actorObject);
					}
				}
			}
			// The current level script must be a Level3, or the cast throws.
			Level3 level3 = (Level3)GameObject.levelScript;
			level3.findKey();
			return;
		}
		else
		if (this.objectName.indexOf("LabCabinet") != -1)
		{
			if( GameObject.soundFX )
			{
				((WTContainer)(sounds[2])).setPosition(hitPoint.x, hitPoint.y, hitPoint.z);
				if (!sounds[2].isPlaying())
				{
					sounds[2].start();
				}
			}
			if (this.strikingLimit > 0 || this.strikingLimit == -1 )
			{
				GameObject.hud.addPoints( this.strikingValue );
				if( this.strikingLimit > 0 )
					--this.strikingLimit;
			}
			if (this.materials != null )
			{
				for( int i = 0; i < this.materials.length; ++i )
				{
					if( this.materials[i] != null && this.materials[i].textureFile.indexOf( "lab_black_cabinet.wsbm" ) != -1 )
					{
						this.materials[i].textureFile = new String(lev3textureFiles[1]);
						this.materials[i].setupResources(this.actorObject);
					}
				}
			}
			Level3 level3 = (Level3)GameObject.levelScript;
			level3.showButtClone();
			return;
		}
		else
		if (this.objectName.indexOf("Gateway") != -1)
		{
			if( GameObject.soundFX )
			{
				((WTContainer)(sounds[4])).setPosition(hitPoint.x, hitPoint.y, hitPoint.z);
				if (!sounds[4].isPlaying())
				{
					sounds[4].start();
				}
			}

			// Only a hit with positive power breaks the object: collision is switched off, fading
			// starts, and the object joins the render event list unless it is already registered.
			if( power > 0.0f )
			{
				if (this.actorObject != null)
				{
					((WTContainer)this.actorObject).setCollisionMask(0);
				}
				this.fading = true;
				if( this.render_index < 0 )
				{
					GameObject.addToRenderEventList(this);
				}
				if (crateEmitter != null)
				{
					crateEmitter.setPosition(hitPoint.x, hitPoint.y, hitPoint.z);
					crateEmitter.setVisible(true);
					crateEmitter.setVisibleTimer(1.5f);
				}
			}

			return;
		}
		else
		if (this.objectName.indexOf("Vorschlag") != -1)
		{
			if( GameObject.soundFX )
			{
				// Math.random is below 1, so the index is always between 0 and crateSounds.length
				// - 1.
				int x = (int)(Math.random() * crateSounds.length);
				((WTContainer)(crateSounds[x])).setPosition(hitPoint.x, hitPoint.y, hitPoint.z);
				if (!crateSounds[x].isPlaying())
				{
					crateSounds[x].start();
				}
			}

			if( power > 0.0f )
			{
				if (this.actorObject != null)
				{
					((WTContainer)this.actorObject).setCollisionMask(0);
				}
				this.fading = true;
				if( this.render_index < 0 )
				{
					GameObject.addToRenderEventList(this);
				}
				if (crateEmitter != null)
				{
					crateEmitter.setPosition(hitPoint.x, hitPoint.y, hitPoint.z);
					crateEmitter.setVisible(true);
					crateEmitter.setVisibleTimer(1.5f);
				}
			}

			return;
		}
		else
		if (this.objectName.indexOf("Pallette") != -1)
		{
			if( GameObject.soundFX )
			{
				int x = (int)(Math.random() * crateSounds.length);
				((WTContainer)(crateSounds[x])).setPosition(hitPoint.x, hitPoint.y, hitPoint.z);
				if (!crateSounds[x].isPlaying())
				{
					crateSounds[x].start();
				}
			}

			// Pallets are removed at once instead of fading: the actor leaves the collision group
			// and is returned to the media cache before the object is hidden.
			if( power > 0.0f )
			{
				if (this.actorObject != null)
				{
					GameObject.collision_group.removeObject(this.actorObject);
					GameObject.media.releaseActor(this.actorFile, this.actorObject);
					this.actorObject = null;
				}
				this.setVisible(false);
			}

			return;
		}
		else
		if (this.objectName.indexOf("Subaru") != -1)
		{
			if( GameObject.soundFX )
			{
				((WTContainer)(sounds[5])).setPosition(hitPoint.x, hitPoint.y, hitPoint.z);
				if (!sounds[5].isPlaying())
				{
					sounds[5].start();
				}
			}

			if (this.strikingLimit > 0 || this.strikingLimit == -1 )
			{
				GameObject.hud.addPoints( this.strikingValue );
				if( this.strikingLimit > 0 )
					--this.strikingLimit;
			}

			return;
		}
		else
		if (this.objectName.indexOf("Beaker") != -1 )
		{
			// Beakers react only to positive power, fading out with their own emitter and the
			// booth glass sound.
			if (power > 0.0f)
			{
				this.fading = true;
				if (this.render_index < 0)
				{
					GameObject.addToRenderEventList(this);
				}
				if (beakerEmitter != null)
				{
					beakerEmitter.setPosition(hitPoint.x, hitPoint.y, hitPoint.z);
					beakerEmitter.setVisible(true);
					beakerEmitter.setVisibleTimer(1.5f);
				}
				if( GameObject.soundFX )
				{
					((WTContainer)(sounds[1])).setPosition(hitPoint.x, hitPoint.y, hitPoint.z);
					if (!sounds[1].isPlaying())
					{
						sounds[1].start();
					}
				}
			}
			return;
		}


		// Reached only by the mailbox and dumpster branches; every material except those whose
		// texture path contains "tire" gets the new texture and a rebuilt shader.
		if (this.materials != null && newTexture != null)
		{
			for( int i = 0; i < this.materials.length; ++i )
			{
				if( this.materials[i] != null && this.materials[i].textureFile.indexOf( "tire" ) == -1 )
				{
					this.materials[i].textureFile = new String(newTexture);
					this.materials[i].setupResources(this.actorObject);
				}
			}
		}
	}

	//EditTime Property
	public int get_strikingValue() { return strikingValue; }
	public void set_strikingValue(int strikingValue) { this.strikingValue = strikingValue; }

	//EditTime Property
	public int get_strikingLimit() { return strikingLimit; }
	public void set_strikingLimit(int strikingLimit) { this.strikingLimit = strikingLimit; }

	//EditTime Property
	public boolean get_objectSmashable() { return objectSmashable; }
	public void set_objectSmashable(boolean objectSmashable) { this.objectSmashable = objectSmashable; }
	
	//EditTime Property
	public String get_aseFile()
	{
		// Returns only the part after the last backslash, for example "crate.ase" from
		// "media\\props\\crate.ase".
		if (this.aseFile.indexOf("\\") == -1)
		{
			return this.aseFile;
		}
		return this.aseFile.substring(this.aseFile.lastIndexOf("\\")+1);
	}

	/**
	 * Dropping lightmaps makes postCreate rebuild placeholders sized for the new mesh's material
	 * count.
	 */
	public void set_aseFile(String aseFile)
	{
		this.aseFile = aseFile;
		this.lightmaps = null;
		postCreate();
	}

	/**
	 * Applies only at detail level 0, and only to the first pair whose fragment occurs in the
	 * name. For example, "x\\a_6_brik_2nd.ase" becomes "x\\a_6_scum_2nd.ase".
	 */
	public static String fixDetailRemap(String filename)
	{
		if (GameObject.detailLevel > 0)
		{
			return filename;
		}
		int pairs = detailRemap.length / 2;
		for (int i = 0; i < pairs; ++i)
		{
			int pos = filename.indexOf(detailRemap[i*2]);
			if (pos >= 0)
			{
				return (filename.substring(0,pos)+detailRemap[i*2+1]+filename.substring(pos+detailRemap[i*2].length()));
			}
		}
		return filename;
	}
				
	
	/**
	 * Like get_aseFile, strips any folder part up to the last backslash.
	 */
	public String get_actorFile()
	{
		if (this.actorFile.indexOf("\\") == -1)
		{
			return this.actorFile;
		}
		return this.actorFile.substring(this.actorFile.lastIndexOf("\\")+1);
	}

	/**
	 * Releases resources first, because releaseResources hands the actor back under the current
	 * actorFile name. With no aseFile set it derives one, so "props\\box.wt" yields
	 * "props\\box.ase"; the new name must contain a dot.
	 */
	public void set_actorFile(String actorFile)
	{
		releaseResources();
		this.actorFile = actorFile;
		if (this.aseFile == null || this.aseFile.length() < 1)
		{
			int last_dot = actorFile.lastIndexOf('.');
			this.aseFile = actorFile.substring(0,last_dot) + ".ase";
			this.lightmaps = null;
		}
		postCreate();
	}
	
    public boolean get_fullbright() {
        return fullbright;
    }

    /**
     * postCreate rebuilds materials, or skips them when fullbright is set.
     */
    public void set_fullbright(boolean fullbright) {
        this.fullbright = fullbright;
        postCreate();
    }

    public boolean get_worldMapping() {
        return worldMapping;
    }

    public void set_worldMapping(boolean worldMapping) {
        this.worldMapping = worldMapping;
        this.lightmaps = null;
        BuildLighting();
        postCreate();
    }

	/**
	 * Always reads false, so the editor property acts as a trigger: setting it true rebuilds the
	 * lighting data.
	 */
	public boolean get_generateLighting()
	{
		return false;
	}
	
	public void set_generateLighting(boolean generate) 
	{
		if( generate )
		{
			this.lightmaps = null;
			BuildLighting();
			postCreate();
		}
	}
	

	public boolean getUseTexture()
	{
		return this.useTexture;
	}
	
	public void setUseTexture( boolean useTexture )
	{
		this.useTexture = useTexture;
		this.lightmaps = null;
		BuildLighting();
		postCreate();
	}

	/**
	 * Must run after the object name and file fields are set, and before setupResources, which
	 * relies on the materials built here. A lightmapSize of 15 becomes 16 here, while 10 is kept.
	 * It always returns 0.
	 */
	public int postCreate()
	{
		if( this.lightmapSize <= 0 || this.lightmapSize % 2 != 0 )
			this.lightmapSize = 16;

		this.meshMaterials = null;
		this.meshLeafTree = null;
		this.materials = null;

		GameObject.media.preloadActor(this.actorFile);

		if( ! this.aseFile.equals( "" ) )
		{
			// Parsed meshes are shared through the static cache by file name. A failed parse is
			// logged and not cached, so the next postCreate for that file parses it again.
			ASEMeshLoader loader = (ASEMeshLoader)BuildingBlock.meshes.get(this.aseFile);
			if (loader == null)
			{
				loader = new ASEMeshLoader();
				if (loader.parse(GameObject.media.getFile(this.aseFile)) != true)
				{
					GameObject.out(this.aseFile + " == null");
				}
				else
				{
					BuildingBlock.meshes.put(this.aseFile, loader);
				}
			}
			this.meshMaxExtent.copy(loader.maxExtents);
			this.meshMinExtent.copy(loader.minExtents);

            this.meshMaterials = loader.materials;
			this.meshLeafTree = loader.galriTiaTree;
			this.sourcePolygons = loader.polygonList;

			Hashtable material = null;

			if ( ! this.fullbright )
			{
				// Sized by the number of mesh materials and indexed by materialID, so IDs must run
				// from 0 to count - 1.
				this.materials = new Material[this.meshMaterials.size()];

                // Lightmaps restored by setCurrentState are kept when their count matches;
                // otherwise each gets a length-1 placeholder that Material.setupResources fills
                // white.
                if( this.lightmaps == null || this.lightmaps.length != this.materials.length )
                    this.lightmaps = new int[this.materials.length][1];

				Enumeration enumeration = this.meshMaterials.elements();
				while (enumeration.hasMoreElements()) 
				{
					material = (Hashtable)enumeration.nextElement();
					// Materials without a lightmap keep a null slot and are drawn by the actor's
					// own shading.
					if ((Boolean)material.get("useLightmap"))
					{
						int id = ((Integer)material.get("materialID")).intValue();
						this.materials[id] = new Material();
						cVector diffuse = (cVector)material.get("diffuseColor");

						// -1 as a byte has every bit set, which is 0xFF per channel.
						this.materials[id].ambient_r = -1;
						this.materials[id].ambient_g = -1;
						this.materials[id].ambient_b = -1;

						// Casting to byte keeps the low 8 bits, so a channel of 200 is stored as
						// -56 with the same bit pattern.
						this.materials[id].diffuse_r = (byte)diffuse.x;
						this.materials[id].diffuse_g = (byte)diffuse.y;
						this.materials[id].diffuse_b = (byte)diffuse.z;
						this.materials[id].name = (String)material.get("materialName");
						// A byte holds at most 127, so a material size of 128 wraps to -128 and
						// 256 wraps to 0; both fail the check below and fall back to lightmapSize.
						this.materials[id].size = (byte)((Integer)material.get("lightmapSize")).intValue();
						if( this.materials[id].size <= 0 || this.materials[id].size % 2 != 0 )
						{
							this.materials[id].size = (byte)this.lightmapSize;
						}
						int lmId = ((Integer)material.get("lightmapId")).intValue();
						this.materials[id].lightmapId = lmId;
						String bitmapFile = (String)material.get("bitmapFile");
						// Textures are looked up in a "resources" folder beside the actor file.
						// For actor "Media\\Props\\crate.wt" and bitmap "art\\Wood.tga", the
						// result is "media\\props\\resources\\Wood.wsbm"; only the folder part is
						// lowercased.
						String texturePath = ".";
						if (this.actorFile.indexOf( "\\" ) != -1)
						{
							texturePath = this.actorFile.substring(0, this.actorFile.lastIndexOf("\\"));
						}
						String baseFile = "";
						if (bitmapFile != null)
						{
							baseFile = bitmapFile.substring(0, bitmapFile.lastIndexOf('.'));
							if (baseFile.lastIndexOf("\\") != -1)
							{
								baseFile = baseFile.substring(baseFile.lastIndexOf("\\")+1);
							}
						}
						if (!texturePath.endsWith("\\"))
						{
							texturePath += "\\";
						}
						texturePath = (texturePath+"resources\\").toLowerCase();
						if( ! baseFile.equals( "" ) )
						{
							this.materials[id].shiftU = ((Float)(material.get("shiftU"))).floatValue();
							this.materials[id].shiftV = ((Float)(material.get("shiftV"))).floatValue();
							this.materials[id].scaleU = ((Float)(material.get("scaleU"))).floatValue();
							this.materials[id].scaleV = ((Float)(material.get("scaleV"))).floatValue();

							// Turns the ASE offset into one measured from the texture center. For
							// example, scaleU 2 and shiftU 0.25 give (1-2)/2 - 2*0.25 = -1.0. The
							// V offset adds the scaled shift instead of subtracting it.
							this.materials[id].shiftU = ((1.0f - this.materials[id].scaleU) / 2.0f) - (this.materials[id].scaleU * this.materials[id].shiftU);
							this.materials[id].shiftV = ((1.0f - this.materials[id].scaleV) / 2.0f) + (this.materials[id].scaleV * this.materials[id].shiftV);

							this.materials[id].textureFile = texturePath + baseFile + ".wsbm";
						}

						// select a random car skin in the parking lot
						if( this.objectName.indexOf("Subaru") != -1 && GameObject.detailLevel >= 1
							&& baseFile.indexOf( "tire" ) == -1 )
						{
							// chance falls in [0, 5) with four skins, so about one car material in
							// five keeps its mesh texture. The choice is made per material, so
							// different parts of one car can get different skins.
							float chance = (float)(Math.random() * (subaruTextureFiles.length + 1));
							if( chance < subaruTextureFiles.length )
								this.materials[id].textureFile = subaruTextureFiles[(int)chance];
						}

						// if the car, get ready to move
						if( this.objectName.indexOf("LabSubaru") != -1 ) 
						{
							// Becomes the single static car instance and stays marked in view, so
							// its resources are never released while it drives.
							car = this;
						    always_in_view = true;
						}
						if( this.objectName.startsWith( "Billboard_" ) )
						{
							// "Billboard_" is ten characters long, so charAt(10) is the digit
							// after it; "Billboard_3" gives 3. Advertisement materials then use
							// "media/ads/bill3a.wjp" if the bitmap name has "bb1" after its first
							// character, otherwise "bill3b.wjp".
							int num = (int)this.objectName.charAt(10) - (int)'0';
							if( this.materials[id].name.startsWith( "adver" ) )
							{
								boolean style = baseFile.indexOf("bb1") > 0;
								this.materials[id].textureFile = "media/ads/bill" + num + ((style ? "a" : "b")+".wjp");
							}
						}
					}
				}
			}
		}

		if (this.objectName.indexOf( "Beaker" ) != -1)
		{
			this.makesSparks = false;
		}
		
		//hook the manholes up to the steam emitters if they exist
		if( this.objectName.indexOf("manhole") != -1 && GameObject.detailLevel > 0 && this.steamEmitter == null )
		{
			for( int i = GameObject.object_list.length; --i >= 0; )
			{
				if( GameObject.object_list[i] instanceof Emitter )
				{
					if( ((Emitter)GameObject.object_list[i]).getName().indexOf("steamEffect") != -1 )
					{
						this.steamEmitter = (Emitter)((Emitter)GameObject.object_list[i]).clone();
						this.steamEmitter.setVisible( false );
						break;
					}
				}
			}
		}

		return 0;
	}


	/**
	 * Fills the pool ahead of time so that later getLightmap calls do not create bitmaps; sizes
	 * without a stack are ignored.
	 */
	public static synchronized void precreateLightmapBitmaps(WT wt, int lmSize, int numLightmaps)
	{
		Stack stack = getLMStack(lmSize);
		if(stack == null) return;
		for (int i = 0; i < numLightmaps; i++)
		{
			WTBitmap lm = wt.createBlankBitmap(lmSize, lmSize);
			stack.push(lm);
		}
	}
	
	/**
	 * The shader stack is emptied but kept, while each lightmap stack is set to null so that
	 * getLMStack creates it again on the next use.
	 */
	public static void deleteShadersAndLightmapStacks()
	{
		if (BuildingBlock.static_shaders != null)
		{
			while (!BuildingBlock.static_shaders.isEmpty() )
			{
				BuildingBlock.static_shaders.pop();
			}
		}
		if (BuildingBlock.static_lightmaps_4x4 != null)
		{
			while (!BuildingBlock.static_lightmaps_4x4.isEmpty() )
			{
				BuildingBlock.static_lightmaps_4x4.pop();
			}
			BuildingBlock.static_lightmaps_4x4 = null;
		}
		if (BuildingBlock.static_lightmaps_8x8 != null)
		{
			while (!BuildingBlock.static_lightmaps_8x8.isEmpty() )
			{
				BuildingBlock.static_lightmaps_8x8.pop();
			}
			BuildingBlock.static_lightmaps_8x8 = null;
		}
		if (BuildingBlock.static_lightmaps_16x16 != null)
		{
			while (!BuildingBlock.static_lightmaps_16x16.isEmpty() )
			{
				BuildingBlock.static_lightmaps_16x16.pop();
			}
			BuildingBlock.static_lightmaps_16x16 = null;
		}
		if (BuildingBlock.static_lightmaps_32x32 != null)
		{
			while (!BuildingBlock.static_lightmaps_32x32.isEmpty() )
			{
				BuildingBlock.static_lightmaps_32x32.pop();
			}
			BuildingBlock.static_lightmaps_32x32 = null;
		}
		if (BuildingBlock.static_lightmaps_64x64 != null)
		{
			while (!BuildingBlock.static_lightmaps_64x64.isEmpty() )
			{
				BuildingBlock.static_lightmaps_64x64.pop();
			}
			BuildingBlock.static_lightmaps_64x64 = null;
		}
		if (BuildingBlock.static_lightmaps_128x128 != null)
		{
			while (!BuildingBlock.static_lightmaps_128x128.isEmpty() )
			{
				BuildingBlock.static_lightmaps_128x128.pop();
			}
			BuildingBlock.static_lightmaps_128x128 = null;
		}
		if (BuildingBlock.static_lightmaps_256x256 != null)
		{
			while (!BuildingBlock.static_lightmaps_256x256.isEmpty() )
			{
				BuildingBlock.static_lightmaps_256x256.pop();
			}
			BuildingBlock.static_lightmaps_256x256 = null;
		}
	}

	/**
	 * A new shader comes preset for the two-layer lightmap setup; a pooled one keeps whatever
	 * settings its last user left, so callers set every layer they rely on.
	 */
	static synchronized WTSurfaceShader getShader()
	{
	WTSurfaceShader shader;

		if (BuildingBlock.static_shaders.isEmpty() )
		{
			shader = GameObject.wt.createSurfaceShader();
			shader.setFrameBufferOperation(2);
			shader.setNumLayers(2);
			shader.setLayerSource(0, 2);
			shader.setLayerType(0, 4);
			shader.setTextureCoordOffsets(0, 0, 0);
			shader.setTextureCoordScales(0, 1.0f, 1.0f);
			shader.setTextureNumMipMapLevels(0, 1);
		}
		else
		{
			shader = (WTSurfaceShader)BuildingBlock.static_shaders.pop();
		}
		return shader;
	}

	/**
	 * Ignores null, so releasing a material whose resources were never set up is harmless.
	 */
	static synchronized void putShader(WTSurfaceShader shader)
	{
		if (shader==null) return;
		BuildingBlock.static_shaders.push(shader);
	}

	/**
	 * Maps an exact edge size to its stack, creating the stack on first use; any size other than
	 * 4, 8, 16, 32, 64, 128 or 256 yields null.
	 */
	private static Stack getLMStack(int a_size)
	{
	Stack stack = null;

		switch (a_size)
		{
		case 4:
			if (BuildingBlock.static_lightmaps_4x4==null) BuildingBlock.static_lightmaps_4x4 = new Stack();
			stack = BuildingBlock.static_lightmaps_4x4;
			break;
		case 8:
			if (BuildingBlock.static_lightmaps_8x8==null) BuildingBlock.static_lightmaps_8x8 = new Stack();
			stack = BuildingBlock.static_lightmaps_8x8;
			break;
		case 16:
			if (BuildingBlock.static_lightmaps_16x16==null) BuildingBlock.static_lightmaps_16x16 = new Stack();
			stack = BuildingBlock.static_lightmaps_16x16;
			break;
		case 32:
			if (BuildingBlock.static_lightmaps_32x32==null) BuildingBlock.static_lightmaps_32x32 = new Stack();
			stack = BuildingBlock.static_lightmaps_32x32;
			break;
		case 64:
			if (BuildingBlock.static_lightmaps_64x64==null) BuildingBlock.static_lightmaps_64x64 = new Stack();
			stack = BuildingBlock.static_lightmaps_64x64;
			break;
		case 128:
			if (BuildingBlock.static_lightmaps_128x128==null) BuildingBlock.static_lightmaps_128x128 = new Stack();
			stack = BuildingBlock.static_lightmaps_128x128;
			break;
		case 256:
			if (BuildingBlock.static_lightmaps_256x256==null) BuildingBlock.static_lightmaps_256x256 = new Stack();
			stack = BuildingBlock.static_lightmaps_256x256;
			break;
		}
		return stack;
	}

	/**
	 * Reuses a pooled bitmap when one is free; it may still hold texels from its last user, which
	 * Material.setupResources overwrites.
	 */
	static synchronized WTBitmap getLightmap(int a_size)
	{
	Stack stack = getLMStack(a_size);

		if (stack == null) return null;
		if (stack.isEmpty())
		{
			return GameObject.wt.createBlankBitmap(a_size, a_size);
		}
		return (WTBitmap)stack.pop();
	}

	/**
	 * Returned bitmaps must be put back under the same size they were taken with, or they land in
	 * the wrong stack.
	 */
	static synchronized void putLightmap(WTBitmap a_lightmap, int a_size)
	{
		if (a_lightmap == null) return;
		Stack stack = getLMStack(a_size);
		if (stack == null || a_lightmap == null) return;
		stack.push(a_lightmap);
	}

	
	public void NotifyPropertyChanged(String sPropName)
	{
		super.NotifyPropertyChanged(sPropName);
	}

	/**
	 * Finds the four path nodes by name and starts at the start node. Render events are enabled
	 * only if a start node exists, since moveCar follows currentNode without checking for null.
	 */
	public void setupCar()
	{
		PathNode node;
		for (int i = 0; i < GameObject.object_list.length; ++i)
		{
			if (GameObject.object_list[i] instanceof PathNode)
			{
				node = (PathNode)GameObject.object_list[i];
				if (node.getName().equals("SubaruStart"))
				{
					pathStart = node;
					currentNode = node;
				}
				else if (node.getName().equals("SubaruHold"))
				{
					pathHold = node;
				}
				else if (node.getName().equals("SubaruStop"))
				{
					pathStop = node;
				}
				else if (node.getName().equals("SubaruEnd"))
				{
					pathEnd = node;
				}
			}
		}
		if (pathStart != null)
		{
			GameObject.addToRenderEventList(this);
		}
	}

	/**
	 * Plays the ignition clip only when the car is neither already moving nor already at the
	 * target location.
	 */
	public void driveCar(int desiredLocation)
	{
		desiredCarLocation = desiredLocation;
		if( currentCarLocation != 4 &&
				currentCarLocation != desiredCarLocation &&
				GameObject.soundFX )
		{
			((WTContainer)(carSounds[1])).setPosition(this.position.x, this.position.y, this.position.z);
			carSounds[1].start();
		}
	}

	/**
	 * Each frame the car first turns toward the next node, at most 10 degrees per frame, and moves
	 * only once it is within 1 degree of that heading. A missing next node means the end of the
	 * path, which sends the car back to the start.
	 */
	private final void  moveCar(float dt)
	{
		float heading = 0.0f;
		float currentHeading = 0.0f;
		float orientation = 0.0f;

		if (resetCar)
		{
			desiredCarLocation = CAR_START;
		}

		if (currentCarLocation != desiredCarLocation)
		{
			if(currentNode.left != null)
			{
				driveVec.set(currentNode.left.getPosition());
				heading = GameObject.headingTo(this.position, driveVec);
				// The stored forward vector points opposite to the direction of travel, because
				// the lines below pass the negated vector to setOrientationVector; negating it
				// here recovers the driving heading.
				currentHeading = (float)Math.atan2(-this.forward.x, -this.forward.z);
				currentHeading = GameObject.radiansToDegrees(currentHeading);
				orientation = GameObject.turnTo(currentHeading, heading);

				currentCarLocation = CAR_MOVING;

				if (orientation > 1.0f)
				{
					if (orientation > 10.0f)
					{
						// The brake clip plays only on sharp turns toward the stop node.
						orientation = 10.0f;
						//play brake sound
						if ( currentNode.left.getName().equals(this.pathStop.getName()) &&
								  GameObject.soundFX )
						{
							((WTContainer)(carSounds[0])).setPosition(this.position.x, this.position.y, this.position.z);
							carSounds[0].start();
						}
					}
					this.forward.x = (float)Math.sin(GameObject.degreesToRadians(currentHeading + orientation));
					this.forward.z = (float)Math.cos(GameObject.degreesToRadians(currentHeading + orientation));
					this.setOrientationVector(-this.forward.x, -this.forward.y, -this.forward.z, this.up.x, this.up.y, this.up.z);
				}
				else if (orientation < -1.0f)
				{
					if (orientation < -10.0f)
					{
						orientation = -10.0f;
						//play brake sound
						if ( currentNode.left.getName().equals(this.pathStop.getName()) &&
								  GameObject.soundFX )
						{
							((WTContainer)(carSounds[0])).setPosition(this.position.x, this.position.y, this.position.z);
							carSounds[0].start();
						}
					}
					this.forward.x = (float)Math.sin(GameObject.degreesToRadians(currentHeading + orientation));
					this.forward.z = (float)Math.cos(GameObject.degreesToRadians(currentHeading + orientation));
					this.setOrientationVector(-this.forward.x, -this.forward.y, -this.forward.z, this.up.x, this.up.y, this.up.z);
				}
				else
				{
					// driveVec becomes the offset to the target, capped at 300 units per second;
					// with dt 0.02 the car moves at most 6 units per frame.
					driveVec.sub(this.position);
					float distance = driveVec.length();
					if (distance > 300.0f * dt)
					{
						driveVec.scale((300.0f * dt)/distance);
					}
					else
					{
						// A target within this frame's step is treated as reached: the car takes
						// the next node, and the node name sets the location state.
						this.currentNode = this.currentNode.left;
						if (this.currentNode.getName().equals(this.pathStart.getName()))
						{
							this.currentCarLocation = CAR_START;
						}
						else if (this.currentNode.getName().equals(this.pathHold.getName()))
						{
							this.currentCarLocation = CAR_HOLD;
						}
						else if (this.currentNode.getName().equals(pathStop.getName()))
						{
							this.currentCarLocation = CAR_STOP;
						}
						else if (this.currentNode.getName().equals(pathEnd.getName()))
						{
							this.currentCarLocation = CAR_END;
						}
					}
					// Turns the offset back into an absolute target; the car moves only if the
					// actor's collision check along the way reports no hit.
					driveVec.add(this.position);
					if (this.actorObject != null)
					{
						((WTContainer)this.actorObject).makeCollisionBox();
						if (((WTContainer)this.actorObject).checkCollision(driveVec.x, driveVec.y, driveVec.z, false,
							   7, 1) == null)
						{
							this.setPosition(driveVec);
						}
					}
				}
			}
			else
			{
				// After the last node the car jumps back to the start. If parkCar requested a
				// reset, all car state is cleared and the car leaves the render event list.
				this.currentNode = this.pathStart;
				this.currentCarLocation = CAR_START;
				this.setPosition(currentNode.getPosition());
				if (this.resetCar == true)
				{
					car = null;
					pathStart = null;
					pathHold = null;
					pathStop = null;
					pathEnd = null;
					currentNode = null;
					desiredCarLocation = CAR_START;
					currentCarLocation = CAR_START;
					resetCar = false;
					GameObject.removeFromRenderEventList(this);
				}
			}
			// Plays the arrival clip when the car reaches the requested location.
			if (currentCarLocation == desiredCarLocation && GameObject.soundFX)
			{
				((WTContainer)(carSounds[0])).setPosition(this.position.x, this.position.y, this.position.z);
				carSounds[0].start();
			}
		}
	}

	/**
	 * Order matters: the matrix translation must be set before it is inverted and before the
	 * bounds are rebuilt, because UpdateBoundingInfo reads localToWorld and re-registers the
	 * object in the quad tree.
	 */
	public void setPosition(cVector position)
	{
		this.position.set(position.getX(), position.getY(), position.getZ());
		this.localToWorld.setTranslation(this.position);
		this.UpdateWorldMatrix();
		this.UpdateBoundingInfo();

		if (this.actorObject != null)
		{
			((WTContainer)this.actorObject).setPosition(this.position.x, this.position.y, this.position.z);
		}

		if (this.steamEmitter != null)
		{
			this.steamEmitter.setPosition(this.position.x, this.position.y, this.position.z);
		}
	}

	public void setPosition(float x, float y, float z)
	{
		this.position.set(x, y, z);
		this.localToWorld.setTranslation(this.position);
		this.UpdateWorldMatrix();
		this.UpdateBoundingInfo();

		if (this.actorObject != null)
		{
			((WTContainer)this.actorObject).setPosition(x, y, z);
		}

		if (this.steamEmitter != null)
		{
			this.steamEmitter.setPosition(x, y, z);
		}
	}

	/**
	 * Refreshes the cached position from the matrix translation, so callers see the translation
	 * last set.
	 */
	public cVector getPosition()
	{
		this.localToWorld.getTranslation(this.position);
		return this.position;
	}

	/**
	 * The right vector is up cross forward, normalized; the matrix is then normalized and
	 * inverted, and the bounds are rebuilt for the new rotation.
	 */
	public void setOrientationVector(float x, float y, float z, float upX, float upY, float upZ)
	{
		this.forward.set(x, y, z);
		this.up.set(upX, upY, upZ);
		this.right.makeCrossProduct(this.up,this.forward);
		this.right.normalize();
		this.localToWorld.setForward(this.forward);
		this.localToWorld.setUp(this.up);
		this.localToWorld.setRight(this.right);
		this.localToWorld.normalize();
		this.UpdateWorldMatrix();
		this.UpdateBoundingInfo();

		if (this.actorObject != null)
		{
			((WTContainer)this.actorObject).setOrientationVector(x,y,z, upX,upY,upZ);
		}

	}

	public cVector getOrientationVector()
	{
		this.localToWorld.getForward(this.forward);
		return this.forward;
	}

	public cVector getOrientationUp()
	{
		this.localToWorld.getUp(this.up);
		return this.up;
	}

	/**
	 * Each call counts one more instance for both textureRef and the shared quad tree; delete must
	 * be called once for each init to balance them.
	 */
	public int init()
	{
		super.init();
		BuildingBlock.textureRef++;

		if (BuildingBlock.quadTree == null)
		{
			BuildingBlock.quadTree = new QuadTree_2(new cVector(-WORLDSIZE, -WORLDSIZE, -WORLDSIZE),
												 new cVector(WORLDSIZE, WORLDSIZE, WORLDSIZE));
		}
		BuildingBlock.quadTree.AddRef();

		if( !texturesPreloaded && GameObject.detailLevel > 0 )
		{
			texturesPreloaded = true;
			for (int i = 0; i < BuildingBlock.textureFiles.length; ++i)
			{
				BuildingBlock.getTexture( BuildingBlock.textureFiles[i] );
			}
		}

		return 0;
	}

	/**
	 * Calls updateVisibility with zero elapsed time, so showing loads resources at once while
	 * hiding releases them only if the eight-second limit has already passed.
	 */
	public void setVisible( boolean vis )
	{
		super.setVisible( vis );
		updateVisibility( 0 );
	}

	/**
	 * Resources are loaded on demand when the object becomes visible. For example, hidden frames
	 * of 0.5 s reach 8.5 s after 17 frames, which triggers the release.
	 */
	public void updateVisibility( float dt )
	{
		boolean visibility = this.in_view && this.visible && this.worldgroup.visible && !this.neverVisible;

		if (this.steamEmitter != null)
		{
			this.steamEmitter.setVisible(visibility);
		}

		if( visibility )
		{
			this.time_since_visible = 0;
			if( this.actorObject == null )
			{
				this.setupResources();
			}
		}
		else
		{
			this.time_since_visible += dt;
		}
		if( this.time_since_visible > 8.0f && this.actorObject != null )
		{
			this.releaseResources();
		}
	}
	
	/**
	 * Shared frame hook for three jobs: driving the car, fading after a hit, and following the
	 * timeline.
	 */
	public void handleRenderEvent(float dt)
	{
		if (this.pathStart != null)
		{
			moveCar(dt);
		}
		if (this.fading)
		{
			// On the first fading frame every material shader switches to a single textured layer
			// with a different framebuffer operation so opacity can apply. Without materials,
			// opacity drops straight to 0 and the object hides in the same frame.
			if (this.opacity == 0xff)
			{
				if(this.actorObject!=null)
				{
					if (this.materials != null)
					{
						for (int i=0; i < this.materials.length; ++i)
						{
							if (this.materials[i] != null)
							{
								this.materials[i].shader.setNumLayers(1);
								this.materials[i].shader.setLayerSource(0, 2);
								this.materials[i].shader.setFrameBufferOperation(1);
								this.materials[i].shader.setLayerType(0, 3);
								this.materials[i].shader.setGeometryAmbientColor(255, 255, 255);
								this.materials[i].texture = BuildingBlock.getTexture(this.materials[i].textureFile);
								this.materials[i].shader.setTexture(0, this.materials[i].texture);
							}
						}
					}
				}
				if (this.materials == null)
				{
					this.opacity = 0;
				}
			}
			float mult = GameObject.game.playerTimeStep;
			// With a time step of 0.1, opacity drops by 25 per frame, so a full fade reaches 0 or
			// below after 11 frames.
			this.opacity -= (int)(0xff * mult);
			if (this.opacity <= 0)
			{
				this.setVisible( false );
				// 100 seconds of hidden time pushes past the eight-second limit, so the actor and
				// shaders are released in the same frame.
				updateVisibility( 100 ); // force it to release the actor
				GameObject.removeFromRenderEventList(this);
			}
			else
			{
				if(this.actorObject!=null)
				{
					if (this.materials != null)
					{
						for (int i=0; i < this.materials.length; ++i)
						{
							if (this.materials[i] != null)
							{
								this.materials[i].shader.setGeometryAmbientColor(255, 255, 255);
							}
						}
					}
					this.actorObject.setOpacity(this.opacity);
				}
			}
		}

		//if we are being tracked by the timeline then we should update our location information
		if (this.timelineRef > 0)
		{
			UpdateXForm();
		}
	}

	/**
	 * Rebuilds the rotation from the forward and up fields, refreshes the inverse matrix and
	 * bounds, and pushes position and orientation to the actor if one is loaded.
	 */
	public void UpdateXForm()
	{
		right.makeCrossProduct(up,forward);
		right.normalize();
		localToWorld.setForward(forward);
		localToWorld.setUp(up);
		localToWorld.setRight(right);

		localToWorld.normalize();
		UpdateWorldMatrix();
		UpdateBoundingInfo();

		if (this.actorObject != null)
		{
			((WTContainer)this.actorObject).setPosition(position.x, position.y, position.z);
			((WTContainer)this.actorObject).setOrientationVector(forward.x, forward.y, forward.z, up.x, up.y, up.z);
		}
	}

	public int getRenderEventIndex()
	{
		return this.render_index;
	}

	public void setRenderEventIndex(int index)
	{
		this.render_index = index;
	}

    /**
     * Timeline tracking needs per-frame updates, so the first reference registers the object for
     * render events.
     */
    public void addTimelineRef()
    {
		this.timelineRef++;
		if( this.render_index < 0 )
		{
			GameObject.addToRenderEventList(this);
		}
    }

    /**
     * The count never goes below 0; the object leaves the render event list only if it is
     * registered.
     */
    public void removeTimelineRef()
    {
		this.timelineRef--;
		if (this.timelineRef <= 0)
		{
			this.timelineRef = 0;
			if( this.render_index > -1 )
			{
				GameObject.removeFromRenderEventList(this);
			}
		}
    }

	/**
	 * Has no body; the setters that call it follow with postCreate.
	 */
	public void BuildLighting()
	{
	}

	/**
	 * Acquires the actor from the media cache and registers it for collision. The block's
	 * transform is reapplied so that the new actor takes the current pose. Material shaders are
	 * bound last because they attach to actorObject; fullbright objects keep the actor's own
	 * shading.
	 */
	public void setupResources()
	{
		this.actorObject = GameObject.media.getActor(this.actorFile);
		((WTObject)this.actorObject).setUserData(this);
		GameObject.collision_group.addObject(this.actorObject);
        
        if( !fullbright )
            this.actorObject.setLightMask(dynamicLightMask);
        else 
        {
            this.actorObject.setLightMask(-1);
            // first make sure the billboard textures get the proper style matching
            if(fullbright && this.objectName.startsWith( "Billboard_" ) )
            {
                // charAt(10) is the digit after the ten-character "Billboard_" prefix; both
                // advertisement slots get their fixed a and b images.
                int num = (int)this.objectName.charAt(10) - (int)'0';
                if( actorObject != null )                
                {
                    actorObject.setTexture(getTexture("media/ads/bill"+num+"a.wjp"), "advertisement~0");
                    actorObject.setTexture(getTexture("media/ads/bill"+num+"b.wjp"), "advertisement~1");                         
                }
            }            
        }
		if (GameObject.detailLevel == 0)
		{
			this.actorObject.setLODQuality(0.5f);
			this.actorObject.setLODMax(0.5f);
		}
		else
		{
			this.actorObject.setLODQuality(1.0f);
			this.actorObject.setLODMax(1.0f);
		}

		// Reads the translation from the matrix and runs it through setPosition, which moves the
		// new actor and any steam emitter into place.
		this.setPosition(this.getPosition());
		this.setOrientationVector(forward.x, forward.y, forward.z, up.x, up.y, up.z);

		if (this.objectSmashable)
		{
			((WTContainer)this.actorObject).setCollisionMask(32);
		}
		else
		{
			((WTContainer)this.actorObject).setCollisionMask(16);
		}

		// The dumpster proxy sits 40 units above the block origin and shares the block's
		// orientation and non-smashable collision mask.
		if (this.actorFile.indexOf( "dumpster" ) != -1)
		{
			this.dumpsterBoxGroup = GameObject.wt.createGroup();
			this.dumpsterBoxModel = GameObject.wt.createBox( 120, 80, 64, 1 );
			((WTContainer)this.dumpsterBoxGroup).attach(this.dumpsterBoxModel);
			((WTContainer)this.dumpsterBoxGroup).setVisible(false);

			this.dumpsterBoxModel.setRGBA(0xff,0xff,0xff,64);
			GameObject.stage.addObject(this.dumpsterBoxGroup);
			((WTObject)this.dumpsterBoxGroup).setUserData(this);
			((WTContainer)this.dumpsterBoxGroup).setPosition(this.position.x, this.position.y+40, this.position.z);
			((WTContainer)this.dumpsterBoxGroup).setOrientationVector(this.forward.x, this.forward.y, this.forward.z, this.up.x, this.up.y, this.up.z);
			((WTContainer)this.dumpsterBoxGroup).setCollisionMask(16);
		}
		if (this.materials != null && ! this.fullbright )
		{
			for (int i=0; i < this.materials.length; ++i)
			{
				if (this.materials[i] != null)
				{
					this.materials[i].setupResources(this.actorObject);
				}
			}
		}
	}

	/**
	 * Undoes setupResources: the dumpster proxy leaves the stage, the actor goes back to the media
	 * cache under actorFile, and material shaders and lightmaps return to the pools. It must run
	 * before actorFile changes.
	 */
	public void releaseResources()
	{
		if (this.dumpsterBoxGroup != null)
		{
			GameObject.stage.removeObject(this.dumpsterBoxGroup);
			((WTContainer)this.dumpsterBoxGroup).detach();
			this.dumpsterBoxGroup = null;
		}
		if (this.dumpsterBoxModel != null)
		{
			this.dumpsterBoxModel = null;
		}
		if (this.actorObject != null)
		{
			GameObject.collision_group.removeObject(this.actorObject);
			GameObject.media.releaseActor(this.actorFile, this.actorObject);
			this.actorObject = null;
		}

		if (this.materials != null)
		{
			for (int i=0; i < this.materials.length; ++i)
			{
				if (this.materials[i] != null)
				{
					this.materials[i].releaseResources();
				}
			}
		}
	}

	/**
	 * Segment-versus-box overlap test using separating axes. It compares the segment midpoint and
	 * half-length against the box center and half-size on the three box axes, then on the three
	 * cross-product axes. For example, with the box at the origin with half-size 1 and a segment
	 * from (3,0,0) along (2,0,0), the midpoint is at x 4 and 4 > 1+1, so the result is false.
	 */
	public boolean LineCheck(cVector start, cVector delta)
	{
		// Hidden objects, or objects in a hidden world group, never report an overlap.
		if (!(this.visible && this.worldgroup.visible))
		{
			return false;
		}
        tmp0.copy(delta);
		tmp0.scale(.5f);
        tmp1.copy(start);
		tmp1.add(tmp0);
		cVector.subtract(tmp1, this.blockCenter, tmp3);
        this.fAWdU[0] = Math.abs(tmp0.x);
        this.fADdU[0] = Math.abs(tmp3.x);
        this.fRhs = this.blockExtents.x + this.fAWdU[0];
        if ( this.fADdU[0] > this.fRhs )
        {
            return false;
        }
        this.fAWdU[1] = Math.abs(tmp0.y);
        this.fADdU[1] = Math.abs(tmp3.y);
        this.fRhs = this.blockExtents.y + this.fAWdU[1];
        if ( this.fADdU[1] > this.fRhs )
        {
            return false;
        }
        this.fAWdU[2] = Math.abs(tmp0.z);
        this.fADdU[2] = Math.abs(tmp3.z);
        this.fRhs = this.blockExtents.z + this.fAWdU[2];
        if ( this.fADdU[2] > this.fRhs )
        {
            return false;
        }
        // The remaining three tests use the cross product of half-delta and center offset, and
        // reject when it exceeds the box's projected radius on that axis.
        tmp4.makeCrossProduct(tmp0, tmp3);
        this.fAWxDdU[0] = Math.abs(tmp4.x);
        this.fRhs = this.blockExtents.y*this.fAWdU[2] + this.blockExtents.z*this.fAWdU[1];
        if ( this.fAWxDdU[0] > this.fRhs )
        {
            return false;
        }
        this.fAWxDdU[1] = Math.abs(tmp4.y);
        this.fRhs = this.blockExtents.x*this.fAWdU[2] + this.blockExtents.z*this.fAWdU[0];
        if ( this.fAWxDdU[1] > this.fRhs )
        {
            return false;
        }
        this.fAWxDdU[2] = Math.abs(tmp4.z);
        this.fRhs = this.blockExtents.x*this.fAWdU[1] + this.blockExtents.y*this.fAWdU[0];
        if ( this.fAWxDdU[2] > this.fRhs )
        {
            return false;
        }
        return true;

	}

	/**
	 * Returns true when the path is clear, and false when blocked, in which case it writes the
	 * world-space hit normal and hit point. Hidden objects and objects without a mesh tree never
	 * block.
	 */
	public boolean LineOfSight(cVector start, cVector end, cVector forward, cVector hitNormal, cVector hitLocation)
	{
		if(this.visible == false)
			return true;

		if (this.meshLeafTree == null)
		{
			return true;
		}

		//range check
		cVector.subtract( end, start, tmp2 );
		if (this.LineCheck(start, tmp2) == false)
			return true;

		int leafType = 0;
		// Segment ends are made relative to the position and rotated by worldToLocal's 3x3 part
		// into mesh space for the leaf tree query.
		cVector.subtract( start, this.position, tmp0 );
		cMatrix.Transform3x3( this.worldToLocal, tmp0, tmp3 );
		cVector.subtract( end, this.position, tmp0 );
		cMatrix.Transform3x3( this.worldToLocal, tmp0, tmp4 );
		boolean result = this.meshLeafTree.LineOfSight(tmp3, tmp4, leafType, tmp5, tmp6);
		if(result != true)
		{
			// The hit is mapped back with localToWorld's rotation, and the position is added to
			// the hit point only; the normal is just rotated and normalized.
			cMatrix.Transform3x3( this.localToWorld, tmp5, hitNormal );
			hitNormal.normalize();
			cMatrix.Transform3x3( this.localToWorld, tmp6, hitLocation );
			hitLocation.add( this.position );
			return false;
		}
		return true;
	}

	/**
	 * Releases the actor and shaders, clears car state if this is the lab car, and drops working
	 * data. It then balances the counts from init, so the last delete flushes the shared caches
	 * and pools and destroys the quad tree.
	 */
	public void delete()
	{
		super.delete();
		releaseResources();

		if (this.steamEmitter != null)
		{
			this.steamEmitter = null;
		}

		if( objectName.indexOf( "LabSubaru" ) != -1 )
		{
			car = null;
			this.pathStart = null;
			this.pathHold = null;
			this.pathStop = null;
			this.pathEnd = null;
			this.currentNode = null;
			this.desiredCarLocation = 0;
			this.currentCarLocation = 0;
			this.resetCar = false;
			GameObject.removeFromRenderEventList( this );
		}

		materials = null;
		lightmaps = null;
		meshLeafTree = null;
		sourcePolygons = null;
		meshMaterials = null;
		fAWdU = null;
		fADdU = null;
		fAWxDdU = null;
		tmp0 = null;
		tmp1 = null;
		tmp2 = null;
		tmp3 = null;
		tmp4 = null;
		position = null;
		localToWorld = null;
		worldToLocal = null;
		minExtent = null;
		maxExtent = null;
		forward = null;
		up = null;
		right = null;
		meshMinExtent = null;
		meshMaxExtent = null;
		extents = null;
		blockCenter = null;
		blockExtents = null;

		BuildingBlock.textureRef--;
		if (BuildingBlock.textureRef == 0)
		{
			BuildingBlock.FlushMeshes();
			BuildingBlock.FlushTextures();
			BuildingBlock.deleteShadersAndLightmapStacks();
		}
		if (BuildingBlock.quadTree.Release() == 0)
		{
			BuildingBlock.quadTree.delete();
			BuildingBlock.quadTree = null;
		}
	}

	/**
	 * Resets every static resource regardless of how many instances remain, including the quad
	 * tree reference and textureRef.
	 */
	public static void deleteStuffOnExit() 
	{
		// in case we're shutting down with a car around, get rid of it too
		if(sparkEmitter != null)
			sparkEmitter = null;
		if(beakerEmitter != null)
			beakerEmitter = null;
		if(crateEmitter != null)
			crateEmitter = null;
		if( car != null )
			car = null;
		driveVec.set(0,0,0);
		
		GameObject.releaseClip3DList(BuildingBlock.sounds);
		BuildingBlock.sounds = null;
		GameObject.releaseClip3DList(BuildingBlock.carSounds);
		BuildingBlock.carSounds = null;
		GameObject.releaseClip3DList(BuildingBlock.crateSounds);
		BuildingBlock.crateSounds = null;

		BuildingBlock.sparkEmitter = null;
		BuildingBlock.beakerEmitter = null;
		BuildingBlock.crateEmitter = null;
        
        texturesPreloaded = false;

		BuildingBlock.textureRef = 0;
        BuildingBlock.quadTree = null;
		FlushMeshes();
		FlushTextures();
		deleteShadersAndLightmapStacks();

	}

	/**
	 * Loads clip lists for the current level and finds the shared emitters by name. Crate clips
	 * exist only on level file 2, and car clips only when Game_2.inNYC is set and currentLevel is
	 * 3.
	 */
	public static void initStuff()
	{
		if (BuildingBlock.sounds == null)
		{
			BuildingBlock.sounds = new WTAudioClip3D[BuildingBlock.collisionSounds.length];
			for (int i = 0; i < BuildingBlock.collisionSounds.length; ++i)
			{
				BuildingBlock.sounds[i] = GameObject.getClip3D(BuildingBlock.collisionSounds[i]);
			}
		}
		if( crateSounds == null && GameObject.currentLevelFileID == 2 )
		{
            crateSounds = new WTAudioClip3D[BuildingBlock.crateSoundFiles.length];
            for (int i = 0; i < BuildingBlock.crateSoundFiles.length; ++i)
            {
                crateSounds[i] = GameObject.getClip3D(BuildingBlock.crateSoundFiles[i]);
            }
		}
		else if( crateSounds != null && GameObject.currentLevelFileID != 2 )
		{    
			GameObject.releaseClip3DList(BuildingBlock.crateSounds);
			BuildingBlock.crateSounds = null;
		}
		if( carSounds == null &&
			Game_2.inNYC && GameObject.currentLevel == 3 )
		{
            carSounds = new WTAudioClip3D[BuildingBlock.carSoundFiles.length];
            for (int i = 0; i < BuildingBlock.carSoundFiles.length; ++i)
            {
                carSounds[i] = GameObject.getClip3D(BuildingBlock.carSoundFiles[i]);
            }
		}
		else if( carSounds != null && !Game_2.inNYC && GameObject.currentLevel != 3 )
		{
            GameObject.releaseClip3DList(BuildingBlock.carSounds);
            BuildingBlock.carSounds = null;
		}
		// Scans object_list while any shared emitter is missing; a later emitter with a matching
		// name replaces an earlier one, and every match is hidden.
		if ( BuildingBlock.sparkEmitter == null || BuildingBlock.beakerEmitter == null || BuildingBlock.crateEmitter == null )
		{
			for (int i = 0; i < GameObject.object_list.length; ++i)
			{
				if (GameObject.object_list[i] instanceof Emitter)
				{
					if ( ((Emitter)GameObject.object_list[i]).getName().indexOf( "witchbladeSparks" ) != -1)
					{
						BuildingBlock.sparkEmitter = (Emitter)GameObject.object_list[i];
						BuildingBlock.sparkEmitter.setVisible(false);
					}
					if ( ((Emitter)GameObject.object_list[i]).getName().indexOf( "beakerEffect" ) != -1)
					{
						BuildingBlock.beakerEmitter = (Emitter)GameObject.object_list[i];
						BuildingBlock.beakerEmitter.setVisible(false);
					}
					if ( ((Emitter)GameObject.object_list[i]).getName().indexOf( "crateEffect" ) != -1)
					{
						BuildingBlock.crateEmitter = (Emitter)GameObject.object_list[i];
						BuildingBlock.crateEmitter.setVisible(false);
					}
				}
			}		
		}
	}

	/**
	 * Drops the emitter references and re-arms the texture preload, but keeps the sound clips
	 * loaded.
	 */
	public static void deleteStuff()
	{
		BuildingBlock.sparkEmitter = null;
		BuildingBlock.beakerEmitter = null;
		BuildingBlock.crateEmitter = null;
		texturesPreloaded = false;
	}

	/**
	 * Creates each texture once and then serves the cached bitmap; paths containing "/ads/" after
	 * the first character use creation type 0, and all others type 2.
	 */
	public static WTBitmap getTexture( String textureFile )
	{
		WTBitmap texture = (WTBitmap)BuildingBlock.textures.get( textureFile );
		if(texture == null)
		{
            int type = textureFile.indexOf("/ads/") > 0 ? 0 : 2;
            
			texture = GameObject.wt.createBitmap(textureFile, type);
			BuildingBlock.textures.put(textureFile, texture);
		}
		return texture;
	}
	
	/**
	 * Destroys every cached bitmap; later getTexture calls load them again from file.
	 */
	public static void FlushTextures()
	{
		Enumeration enumeration = BuildingBlock.textures.elements();
		if (enumeration == null)
		{
			return;
		}
		while (enumeration.hasMoreElements()) 
		{
			((WTBitmap)enumeration.nextElement()).destroy();
		}
		BuildingBlock.textures.clear();
	}

	/**
	 * Deletes every parsed mesh; the next postCreate for a file parses it again.
	 */
	public static void FlushMeshes()
	{
		Enumeration enumeration = BuildingBlock.meshes.elements();
		if (enumeration == null)
		{
			return;
		}
		while (enumeration.hasMoreElements()) 
		{
			((ASEMeshLoader)enumeration.nextElement()).delete();
		}
		BuildingBlock.meshes.clear();
	}

	/**
	 * Rotates the eight mesh-box corners, offsets them by the position, and takes their min and
	 * max as the world box. A ±20 mesh box turned 45 degrees about Y spans about ±28.28 in x and
	 * z, which is 20 times the square root of 2. Every call re-adds the object to the quad tree
	 * with the new bounds.
	 */
	public void UpdateBoundingInfo()
	{
		//calculate the extents in object space then transform them into world space
		this.extents[0].set(this.meshMinExtent.x,this.meshMinExtent.y,this.meshMinExtent.z);
		cMatrix.Transform3x3(this.localToWorld,this.extents[0], this.extents[0]);
		this.extents[0].add(this.position);

		this.extents[1].set(this.meshMinExtent.x,this.meshMinExtent.y,this.meshMaxExtent.z);
		cMatrix.Transform3x3(this.localToWorld,this.extents[1], this.extents[1]);
		this.extents[1].add(this.position);

		this.extents[2].set(this.meshMaxExtent.x,this.meshMinExtent.y,this.meshMaxExtent.z);
		cMatrix.Transform3x3(this.localToWorld,this.extents[2], this.extents[2]);
		this.extents[2].add(this.position);

		this.extents[3].set(this.meshMaxExtent.x,this.meshMinExtent.y,this.meshMinExtent.z);
		cMatrix.Transform3x3(this.localToWorld,this.extents[3], this.extents[3]);
		this.extents[3].add(this.position);

		this.extents[4].set(this.meshMinExtent.x,this.meshMaxExtent.y,this.meshMinExtent.z);
		cMatrix.Transform3x3(this.localToWorld,this.extents[4], this.extents[4]);
		this.extents[4].add(this.position);

		this.extents[5].set(this.meshMinExtent.x,this.meshMaxExtent.y,this.meshMaxExtent.z);
		cMatrix.Transform3x3(this.localToWorld,this.extents[5], this.extents[5]);
		this.extents[5].add(this.position);

		this.extents[6].set(this.meshMaxExtent.x,this.meshMaxExtent.y,this.meshMaxExtent.z);
		cMatrix.Transform3x3(this.localToWorld,this.extents[6], this.extents[6]);
		this.extents[6].add(this.position);

		this.extents[7].set(this.meshMaxExtent.x,this.meshMaxExtent.y,this.meshMinExtent.z);
		cMatrix.Transform3x3(this.localToWorld,this.extents[7], this.extents[7]);
		this.extents[7].add(this.position);

		this.minExtent.copy(extents[0]);
		this.maxExtent.copy(this.minExtent);

		for (int i = 1; i < 8; ++i)
		{
			if (this.extents[i].x < this.minExtent.x)
			{
				this.minExtent.x = this.extents[i].x;
			}
			if (this.extents[i].y < this.minExtent.y)
			{
				this.minExtent.y = this.extents[i].y;
			}
			if (this.extents[i].z < this.minExtent.z)
			{
				this.minExtent.z = this.extents[i].z;
			}
			if (this.extents[i].x > this.maxExtent.x)
			{
				this.maxExtent.x = this.extents[i].x;
			}
			if (this.extents[i].y > this.maxExtent.y)
			{
				this.maxExtent.y = this.extents[i].y;
			}
			if (this.extents[i].z > this.maxExtent.z)
			{
				this.maxExtent.z = this.extents[i].z;
			}
		}

		// Half-size is half of max minus min, and the center is min plus that half-size; LineCheck
		// uses both.
		this.blockExtents.copy(maxExtent);
		this.blockExtents.sub(minExtent);
		this.blockExtents.scale(0.5f);
		this.blockCenter.copy(minExtent);
		this.blockCenter.add(this.blockExtents);

		BuildingBlock.quadTree.AddObject(this, this.minExtent, this.maxExtent);
	}

	/**
	 * Writes only values that differ from their defaults, so restoring through setCurrentState
	 * leaves the defaults in place for the missing keys; lightmaps are skipped for fullbright
	 * objects.
	 */
	public Object getCurrentState()
	{
		Hashtable hash = new Hashtable();

		hash.put("NAME", this.objectName);

		this.localToWorld.getTranslation(this.position);
		hash.put("POSITION", new float[] {this.position.getX(), this.position.getY(), this.position.getZ()});
		hash.put("ACTORFILE", this.actorFile);
		hash.put("ASEFILE", this.aseFile);
		if( this.fullbright )
			hash.put("fullbright", new Boolean(this.fullbright));

		this.localToWorld.getForward(this.forward);
		this.localToWorld.getUp(this.up);
		hash.put("ORIENTATION", new float[] {this.forward.x, this.forward.y, this.forward.z,
											 this.up.x, this.up.y, this.up.z});

		if (this.lightmaps != null && ! this.fullbright )
		{
			hash.put("LIGHTMAPS", this.lightmaps);
		}

		if( this.lightmapSize != 16 )
			hash.put("LIGHTMAPSIZE", new Integer(lightmapSize));
		if( this.worldMapping )
			hash.put("WORLDMAPPING", new Boolean(this.worldMapping));
		if( !this.useTexture )
			hash.put("useTexture", new Boolean(this.useTexture));
		if( this.objectSmashable )
			hash.put("smash", new Boolean(this.objectSmashable));
		if( this.strikingValue != 0 )
			hash.put("strikingValue", new Integer(this.strikingValue));
		if( this.strikingLimit != -1 )
			hash.put("strikingLimit", new Integer(this.strikingLimit));
        if (this.dynamicLightMask != -1)
            setParam(hash, "dynamicLightMask", this.dynamicLightMask);
        if (this.lightMask != -1)
            setParam(hash, "lightMask", this.lightMask);
		return hash;
	}

	/**
	 * Any missing key leaves the field unchanged. Position and orientation are applied before the
	 * file names, and postCreate must run afterwards to load the new mesh. Any exception is
	 * logged, and the state applied up to that point is kept.
	 */
	public void setCurrentState(Object state)
	{
		try
		{
			Hashtable hash = (Hashtable)state;
			if (hash.containsKey("NAME"))
			{
				this.objectName = (String)hash.get("NAME");
			}
			float[] position = (float[])hash.get("POSITION");
			if (position != null)
			{
				this.setPosition(position[0], position[1], position[2]);
			}
			float[] forwardup = (float[])hash.get("ORIENTATION");
			if (forwardup != null)
			{
				this.setOrientationVector(forwardup[0], forwardup[1], forwardup[2], forwardup[3], forwardup[4], forwardup[5]);
			}
			if (hash.containsKey("ACTORFILE"))
			{
				this.actorFile = (String)hash.get("ACTORFILE");
			}
			if (hash.containsKey("ASEFILE"))
			{
				this.aseFile = (String)hash.get("ASEFILE");
			}
			if (hash.containsKey("LIGHTMAPS"))
			{
				this.lightmaps = (int[][])hash.get("LIGHTMAPS");
			}
			if (hash.containsKey("LIGHTMAPSIZE"))
			{
				this.lightmapSize = ((Integer)(hash.get("LIGHTMAPSIZE"))).intValue();
			}
			if (hash.containsKey("WORLDMAPPING"))
			{
				this.worldMapping = ((Boolean)(hash.get("WORLDMAPPING"))).booleanValue();
			}
			if (hash.containsKey("fullbright"))
				this.fullbright = ((Boolean)(hash.get("fullbright"))).booleanValue();
			if (hash.containsKey("useTexture"))
			{
				this.useTexture = ((Boolean)(hash.get("useTexture"))).booleanValue();
			}
			if (hash.containsKey("smash"))
			{
				this.objectSmashable = ((Boolean)(hash.get("smash"))).booleanValue();
			}
			if (hash.containsKey("strikingValue"))
			{
				this.strikingValue = ((Integer)(hash.get("strikingValue"))).intValue();
			}
			if (hash.containsKey("strikingLimit"))
			{
				this.strikingLimit = ((Integer)(hash.get("strikingLimit"))).intValue();
			}
            if (hash.containsKey("dynamicLightMask"))
                this.dynamicLightMask = this.getParamInt( hash, "dynamicLightMask", 1 );
            if (hash.containsKey("lightMask"))
                this.lightMask = this.getParamInt( hash, "lightMask", 1 );

			// At detail level 0, lightmaps and light masks are dropped. Objects other than
			// smashables on level file 3 also become fullbright with no ASE file, so postCreate
			// skips loading their mesh.
			if (GameObject.detailLevel == 0)
			{
                lightMask = 0;
                dynamicLightMask = 0;
                lightmaps = null;
				useTexture = true;
                
                if( !objectSmashable || GameObject.currentLevelFileID != 3 )
                {
                    fullbright = true;
                    aseFile = "";
                }
			}
            
			// Paths are converted to backslashes before fixDetailRemap, which matches names
			// regardless of separator but relies on the backslash form elsewhere in this class.
			actorFile = GameObject.useBackSlashes(actorFile, true);
			aseFile = GameObject.useBackSlashes(aseFile, true);

			actorFile = fixDetailRemap(actorFile);
			aseFile = fixDetailRemap(aseFile);
		}
		catch (Exception e)
		{
			GameObject.out(e);
		}
	}

	/**
	 * Path nodes found by setupCar; currentNode is the last node reached, and its left link is the
	 * next target.
	 */
	private PathNode pathStart = null;
	private PathNode pathHold = null;
	private PathNode pathStop = null;
	private PathNode pathEnd = null;
	private PathNode currentNode = null;
	private int desiredCarLocation = 0;
	private int currentCarLocation = 0;
	private boolean resetCar = false;

	/**
	 * The one car instance, set by postCreate for lab car objects and cleared by delete, moveCar's
	 * reset and deleteStuffOnExit.
	 */
	public static BuildingBlock car = null;

	/**
	 * Location states shared by desiredCarLocation and currentCarLocation; CAR_MOVING holds while
	 * the car is travelling, and driveCar plays no ignition clip in that state.
	 */
	public static final int CAR_START = 0;
	public static final int CAR_HOLD = 1;
	public static final int CAR_STOP = 2;
	public static final int CAR_END = 3;
	public static final int CAR_MOVING = 4;

	/**
	 * Static scratch vector holding the drive target, shared by any car; deleteStuffOnExit zeroes
	 * it.
	 */
	static cVector driveVec = new cVector();
	/**
	 * Requests a reset: moveCar then sends the car back toward the start and, after the path ends,
	 * clears all car state.
	 */
	public void parkCar()
	{
		if(GameObject.soundFX)
		{
			((WTContainer)(carSounds[0])).setPosition(this.position.x, this.position.y, this.position.z);
			carSounds[0].start();
		}
		resetCar = true;
	}
}
