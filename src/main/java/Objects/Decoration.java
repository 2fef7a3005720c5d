/*
 * Places a model in the level as an editor object: it holds the model file, position, orientation,
 * scale and light mask, and only fetches a WTActor from media while the object is in view,
 * visible, in a visible world group and allowed at the current detail level. updateVisibility
 * acquires or releases that actor, and UpdateXForm copies the stored transform onto it whenever
 * one exists. The static spark emitter and collision sound, set up by initStuff, are shared by
 * every decoration and used when a fence is damaged. getCurrentState and setCurrentState turn the
 * settings into a Hashtable and back, and timeline references put the object on the render event
 * list so its transform is pushed every frame.
 */
package Objects;

import Adapters.BaseEditorObject;

import BaseClasses.GameObject;
import BaseClasses.IRenderEvent;
import BaseClasses.WorldGroup;

import Utils.Geom.cVector;

import java.util.Hashtable;

import wildtangent.webdriver.WTActor;
import wildtangent.webdriver.WTAudioClip3D;
import wildtangent.webdriver.WTContainer;
import wildtangent.webdriver.WTObject;
import wildtangent.webdriver.WTOnLoadEvent;
import wildtangent.webdriver.WTVector3D;

public final class Decoration extends BaseEditorObject implements WTOnLoadEvent, IRenderEvent {
	/**
	 * Non-null only while the decoration is shown; it is acquired in updateVisibility and returned
	 * in releaseActor.
	 */
	private WTActor actor = null;
	/**
	 * Shared by every decoration; found by initStuff and cleared by deleteStuff and
	 * deleteStuffOnExit.
	 */
	private static Emitter sparkEmitter = null;
	public String actorFile = "";
	public cVector actorScale = new cVector (1, 1, 1);
	public int reqDetail = 0;
	public int discoveryValue = 0;
    /**
     * -1 means not on the render event list; the value arrives through setRenderEventIndex.
     */
    private int render_index = -1;
	public int lightMask = -1;
	public boolean rotateAboutCenter = true;
    public boolean objectSmashable = false;
	/**
	 * Parallel to collisionSounds; DamageCallback plays index 0, so initStuff must run before a
	 * hit while soundFX is on.
	 */
	private static WTAudioClip3D sounds[] = null;
	
	private static final String [] collisionSounds = {
	    "chainlink.wwv"
	};
	
	public String getActorFile () {return actorFile;}
	
	public void setActorFile (String actorFile) {
		// The old actor is released before actorFile changes because releaseActor hands it back to
		// media under the current file name.
		if (actor != null) releaseActor ();
		this.actorFile = actorFile.replace ('\\', '/');
		postCreate ();
	} /* setActorFile () */
	
	public void set_discoveryValue (int i) { discoveryValue = i; }
	public int get_discoveryValue () { return discoveryValue; }

    // Smashable decorations get collision mask 32 instead of 8
	public void set_objectSmashable (boolean b) {objectSmashable = b;}
	public boolean get_objectSmashable () {return objectSmashable;}
	
	public void onLoadComplete (WTObject source) {
		// Re-applies the stored position, which also pushes the whole transform onto the actor.
		setPosition (position); // reset our position
	} /* onLoadComplete () */

	public static void initStuff () {
		// Both lookups are guarded by null checks, so repeated calls load nothing twice;
		// deleteStuff clears only the emitter, so the next call finds it again but keeps the
		// clips.
		if (sounds == null) {
			sounds = new WTAudioClip3D [collisionSounds.length];
			for (int i = 0; i < collisionSounds.length; i++) {
				sounds[i] = getClip3D (collisionSounds[i]);
			}
		}
		if (sparkEmitter == null) {
			// find witchbladeSparks emitter
			for (int i = object_list.length; --i >= 0;) {
				if (object_list[i] instanceof Emitter) { 
					if (((Emitter) object_list[i]).getName ().indexOf ("witchbladeSparks") != -1) {
					    sparkEmitter = (Emitter) object_list[i];
					    sparkEmitter.setVisible (false);
					}
				}
			}
		}
	} /* Decoration static initStuff () */

	public static void deleteStuff () {
		sparkEmitter = null;
	} /* Decoration static deleteStuff () */

	/**
	 * The amount is ignored; only the hit position is used.
	 */
	public void DamageCallback (float amount, cVector cpos) {
	    // Only fences show sparks and play the collision sound when hit
	    if (objectName.indexOf ("fence") != -1) {
		    if (sparkEmitter != null) {
			    sparkEmitter.setPosition (cpos.x, cpos.y, cpos.z);
			    sparkEmitter.setVisible (true);
			    sparkEmitter.setVisibleTimer (0.5f);
		    }
		    if (soundFX) {
				sounds[0].setPosition (cpos.x, cpos.y, cpos.z);
				// Repeated hits move the sound but do not restart it while it is still playing.
				if (! sounds[0].isPlaying ()) {
			    	sounds[0].start ();
				}
		    }
	    }
	} /* DamageCallback () */
	
	public String [] getMethods () {
		return new String [] {"setVisible"};
	}
	
	/**
	 * dt is not used. The actor is fetched once when all four conditions hold and released as soon
	 * as any of them fails.
	 */
	public void updateVisibility (float dt) {
		if (actorFile == null) return;
		if (actorFile.length () < 5) return; // don't consider invalid filenames
		boolean newind = in_view &&
							b_det_ok &&
							visible && 
							worldgroup.visible;
		
		if (newind && actor == null) {
			// show the actual object
			actor = media.getActor (actorFile);
			((WTObject) actor).setUserData (this);
			((WTObject) actor).setName (actorFile);

            if (objectSmashable) ((WTContainer) actor).setCollisionMask (32);
			else                 ((WTContainer) actor).setCollisionMask (8);
            			
			actor.setLightMask (lightMask);
			collision_group.addObject (actor);
			((WTContainer) actor).setVisible (visible);
			// Pushes the current transform onto the freshly fetched actor, since earlier setters
			// could only update the fields.
			UpdateXForm ();
		}
		else if (!newind && actor != null) releaseActor ();
	}

	private void releaseActor () {
            // The actor leaves the collision group and loses its reference to this object before
            // it goes back to media.
            collision_group.removeObject (actor);
            ((WTObject) actor).setUserData ("");
            media.releaseActor (actorFile, actor);
			actor = null;
	}
	
	public void setRotationAboutCenter (boolean value) {
		rotateAboutCenter = value;
	}

	public boolean getRotationAboutCenter () {
		return rotateAboutCenter;
	}

	
	/** Generic setPosition call for all objects. */
	public void setPosition (float x, float y, float z) {
		try {
			position.set (x, y, z);
			UpdateXForm ();
			// The bounds are centred on the new position: position (10, 0, 0) with size (2, 4, 2)
			// gives min (9, -2, -1) and max (11, 2, 1).
			min.setX (x - 0.5f * size.x);
			min.setY (y - 0.5f * size.y);
			min.setZ (z - 0.5f * size.z);
			max.setX (x + 0.5f * size.x);
			max.setY (y + 0.5f * size.y);
			max.setZ (z + 0.5f * size.z);
			// Re-inserted after the bounds change so the spatial lookup matches the new box.
			reAddToQuadTree (this);
		}
		catch (Exception e) { out (e); }
	} /* setPosition () */

    public void setforward(cVector direction) {
         forward.set(direction);
         UpdateXForm();
    };

    public cVector getforward() {
         return forward;
    };

    public void setUp(cVector direction) {
         up.set(direction);
         UpdateXForm();
    };

    public cVector getUp() {
         return up;
    };

	/** Generic setPosition call for all objects. */
	public void setPosition (cVector p) {
		// The superclass stores the position, and UpdateXForm then copies it onto the actor if
		// there is one.
		super.setPosition (p);
		UpdateXForm ();
	} /* setPosition () */
		
	public void setReqDetail(int detailLevel) {
		reqDetail = detailLevel;
	}

	public int getReqDetail() {
		return reqDetail;
	}
	
	public void setVisible (boolean value) {
		super.setVisible (value);
		// Re-evaluated at once, so hiding releases the actor and showing can fetch it.
		updateVisibility (0f);
	}
	
	public void setWorldGroup (WorldGroup a_group) {
		super.setWorldGroup (a_group);
		updateLightMask ();
	}
	
    public void setSelectionState(boolean selected) {
		super.setSelectionState (selected);
		if (actor != null)
			((WTContainer) actor).highlight (selected);
	}
		
	public void setLightMask (String mask) {
		// The current mask is passed as the fallback for a string that cannot be parsed.
		lightMask = maskFromString (mask, lightMask);
		if (actor != null) actor.setLightMask (lightMask);
	}
	
	public String getLightMask () {
		return stringFromMask (lightMask);
	}
	
	public void setRotation (float x, float y, float z, float deg, int samecoordsys) {
		// Without an actor the rotation is not applied; otherwise forward and up are read back so
		// the fields match the rotated actor.
		if (actor != null) {
			((WTContainer) actor).setRotation (x, y, z, deg, samecoordsys);
			forward.set ((WTVector3D) ((WTContainer) actor).getOrientationVector ());
			up.set ((WTVector3D) ((WTContainer) actor).getOrientationUp ());
		}
	} /* Decoration setRotation () */
	
	public void setRotation (float x, float y, float z, float deg) {
		if (actor != null) {
			((WTContainer) actor).setRotation (x, y, z, deg);
			forward.set ((WTVector3D) ((WTContainer) actor).getOrientationVector ());
			up.set ((WTVector3D) ((WTContainer) actor).getOrientationUp ());
		}
	} // Decoration setRotation ()
	
	/**
	 * Only onCreate has data types; any other name returns null.
	 */
	public Class [] getEventDataTypes (String eventName) {
		try {
			if (eventName.equals ("onCreate")) return new Class[] {Class.forName ("BaseClasses.GameObject")};
		} catch (Exception e) {out (e);}
		return null;
	}

	public String [] getEvents () {return new String [] {"onCreate"};}

	public int init () {
		super.init ();
		return 0;
	} /* Decoration init () */

	public static void deleteStuffOnExit () {
		if (sounds != null) {
		    // Unlike deleteStuff, this also frees the shared clips, so initStuff loads them again
		    // the next time it runs.
		    releaseClip3DList (sounds);
		    sounds = null;
		}
		sparkEmitter = null;
	}

	
	/** Destructor.  Kills off object and releases its actor. */
	public void delete () {
		super.delete ();
		// Clearing in_view and visible makes updateVisibility compute false and release the actor.
		in_view = false;
		visible = false;
		if (render_index > -1)
			GameObject.removeFromRenderEventList (this);
		updateVisibility (1000);
	}
	
	public void moveBy (float dx, float dy, float dz) {
		super.moveBy (dx, dy, dz);
		UpdateXForm ();
	} /* Decoration moveBy () */
	
	public Object clone () {
		Decoration c = (Decoration) super.clone ();
		// Fields are copied before postCreate so the clone preloads its own model and fetches its
		// own actor with the copied transform.
		c.setPosition (position);
		c.forward.set (forward);
		c.up.set (up);
		c.actorScale.set (actorScale);
		c.actorFile = actorFile;
		c.lightMask = lightMask;
		c.discoveryValue = discoveryValue;
		c.objectSmashable = objectSmashable;
		c.postCreate ();
		return c;
	} // Decoration.clone ()
	
	
	public void setActorScale (cVector newScale) {
		actorScale.set (newScale);
		UpdateXForm  ();
	} /* Decoration setActorScale () */
	
	public cVector getActorScale () {return actorScale;}
	
	public void setOrientationVector (float fwdx, float fwdy, float fwdz, float upx, float upy, float upz) {
		super.setOrientationVector (fwdx, fwdy, fwdz, upx, upy, upz);
		UpdateXForm ();
	} /* Decoration setOrientationVector () */
	
	/** Copies position, orientation and scale onto the actor, if it exists. */
	private void UpdateXForm () {
		// Without an actor nothing happens; the transform stays in the fields until
		// updateVisibility fetches an actor.
		if (actor != null) {
			((WTContainer) actor).setPosition (position.x, position.y, position.z);
			((WTContainer) actor).setOrientationVector (forward.x, forward.y, forward.z, up.x, up.y, up.z);
			((WTContainer) actor).setAbsoluteScale (actorScale.x, actorScale.y, actorScale.z);
		}
	} /* Decoration UpdateXForm () */
	
	public int postCreate () {
		media.preloadActor (actorFile);
		// The dt argument is ignored by updateVisibility; this call may fetch the actor right
		// after the model is preloaded.
		updateVisibility (100f);
		UpdateXForm ();
		return 0;
	}
	
	public Object getCurrentState () {
		Hashtable t = new Hashtable ();
		t.put ("objectName", objectName);
		t.put ("position", position.getArray ());
		t.put ("fwd", forward.getArray ());
		t.put ("up", up.getArray ());

		t.put ("actorFile", actorFile);
		t.put ("actorScale", actorScale.getArray ());
		// reqDetail, discoveryValue and objectSmashable are stored only when they are not at their
		// default, so setCurrentState leaves the current value when a key is missing.
		if (reqDetail != 0) t.put ("reqDetail", new Integer (reqDetail));

		t.put ("size", size.getArray ());

		if (discoveryValue != 0) t.put ("discoveryValue", new Integer (discoveryValue));
        if (objectSmashable) t.put ("objectSmashable", new Boolean (objectSmashable));

		setParam (t, "lightMask", lightMask);
		return t;
	} /* Decoration getCurrentState () */

	public void setCurrentState (Object ostate) {
		try {
			Hashtable t = (Hashtable) ostate;
			if (t.containsKey ("objectName")) setName ((String) t.get ("objectName"));
			if (t.containsKey ("position"))   setPosition ((float []) t.get ("position"));

			if (t.containsKey ("fwd"))        forward.set ((float []) t.get ("fwd"));
			if (t.containsKey ("up"))         up.set ((float []) t.get ("up"));
	
			if (t.containsKey ("discoveryValue")) discoveryValue = ((Integer) t.get ("discoveryValue")).intValue ();

			// With an actor present, the model is swapped through setActorFile; the next line then
			// sets the field whether or not an actor exists.
			if (t.containsKey ("actorFile") && actor != null) setActorFile ((String) t.get ("actorFile"));
			if (t.containsKey ("actorFile"))  actorFile = (String) t.get ("actorFile");
			if (t.containsKey ("actorScale")) actorScale.set ((float []) t.get ("actorScale"));
			if (t.containsKey ("reqDetail"))  reqDetail = ((Integer) t.get ("reqDetail")).intValue ();
			if (t.containsKey ("size"))       size.set ((float []) t.get ("size"));
			// 1 is the default handed to getParamInt.
			if (t.containsKey ("lightMask"))  lightMask = getParamInt (t, "lightMask", 1);
            if (t.containsKey ("objectSmashable"))  objectSmashable = ((Boolean) t.get("objectSmashable")).booleanValue();
			actorFile = useForwardSlashes (actorFile, true);
			// Applied after all keys so the actor gets the final position, orientation and scale
			// together; on an exception, keys read before it stay applied.
			UpdateXForm ();
			if (actor != null) actor.setLightMask (lightMask);
		}
		catch (Exception e) {e.printStackTrace ();}
	}  /* Decoration setCurrentState () */
	
	public int getRenderEventIndex () {return render_index;}
	public void setRenderEventIndex (int index) {render_index = index;}
	
	public void handleRenderEvent (float dt) {
		// The transform is pushed every frame only while at least one timeline reference exists.
		if (timelineRef > 0) {
			UpdateXForm ();
		}
	}
	
	public void addTimelineRef () {
		timelineRef++;
		// Registers only when not already on the list, so nested references do not add the object
		// twice.
		if (render_index < 0) {
			GameObject.addToRenderEventList (this);
		}
	}
	
	public void removeTimelineRef () {
		timelineRef--;
		// Clamped at zero so extra removals never leave a negative count.
		if (timelineRef <= 0) {
			timelineRef = 0;
			if (render_index > -1) {
				GameObject.removeFromRenderEventList (this);
			}
		}
	}

	public WTActor getWTActor() { return actor; };

	public void NotifyPropertyChanged( String property ) {
		super.NotifyPropertyChanged( property );
		// A scale change goes through setPosition, which re-pushes the whole transform.
		if( property.equals("actorScale") )
			this.setPosition( position );
		else if( property.equals("forward") )
			this.UpdateXForm();
		else if( property.equals("up") )
			this.UpdateXForm();
    };

	/***** def for lod detail stuff *****/
	private boolean b_det_ok = true;
	/**
	 * Example: with reqDetail 2, detail level 1 hides the object and the following
	 * updateVisibility releases its actor; at level 2 or above it may be fetched again.
	 */
	public void detailLevelChangeCallback(int detailLevel) {
		 // hide object if current detail level is less than required detail level.
		if (detailLevel < reqDetail) { b_det_ok = false; }
		else b_det_ok = true;
		updateVisibility (0);
	} // detailLevelChangeCallback ()
	
	public Decoration () {}

	public Decoration (Hashtable a) {
		// Builds the object from the given property table under the type name "Decoration".
		initObject (a, "Decoration");
	} /* constructor(Hashtable a) */
} /* Decoration */
