/*
 * Places a positional 3D sound in the world and keeps a pooled audio clip alive only while the
 * object is enabled and visible. updateVisibility is the central switch: it gets a clip from the
 * media pool, tags it, attaches it to the scene and starts it, or stops it and returns it to the
 * pool. Most setters store a field and then call updateVisibility. Timeline references register
 * the object for per-frame callbacks so a moving sound can follow its position. setPosition keeps
 * the clip, the optional box, the min/max bounds and the quadtree entry in step.
 */
package Objects;

import Adapters.BaseEditorObject;

import BaseClasses.GameObject;
import BaseClasses.IRenderEvent;

import Utils.Geom.cVector;

import java.util.Hashtable;

import wildtangent.webdriver.WTAudioClip3D;
import wildtangent.webdriver.WTContainer;
import wildtangent.webdriver.WTGroup;
import wildtangent.webdriver.WTObject;

public final class Sound extends BaseEditorObject implements IRenderEvent
{
    WTAudioClip3D sound;
    public String soundFile = "";
    public float maxDistance = 10000;
    public float minDistance = 0;
    public float volume = 1;
    public boolean enabled = true;
    public boolean loop = false;
    public boolean showbox = false;
    private WTGroup group;
    private boolean restart = false;
    /**
     * A negative value means the sound is not in the render event list; addTimelineRef and
     * removeTimelineRef test it before registering or unregistering.
     */
    int render_index = -1;
    cVector last_position = new cVector();
    /**
     * Static scratch vectors shared by every Sound, used by UpdateXForm while a timeline drives
     * the sound.
     */
    static cVector scratch1 = new cVector();
    static cVector scratch2 = new cVector();
    

    public String[] getEvents()
    {
        return new String[] { "onCreate" };
    }

    public void updateVisibility(float dt)
    {
        // just abort if we didn't get a soundfile name
        if (soundFile == null || soundFile.length()  < 5) return;


        // When sound effects are off, no clip is acquired or released here, whatever the other
        // flags say.
        if (!soundFX) return;

        boolean enable = in_view && visible && worldgroup.visible && enabled;

        if (enable)
        {
            {
                // Calls on the enabled path start playback only when the clip is not already
                // playing, so setters that call updateVisibility leave a playing sound running.
                if (sound == null)
                {
                    // The clip is tagged with this object and named after the file, and it is
                    // added to the no-collision group, so it is positioned in the scene without
                    // taking part in collisions.
                    sound = media.get3DSound(soundFile);
                    ((WTObject)sound).setUserData(this);
                    ((WTObject)sound).setName(soundFile);
                    nocollision_group.addObject(sound);

                    UpdateXForm();
                    sound.setCamera(view);
                }

                // loop selects start mode 1 for looping and 0 for a single play.
                if (!sound.isPlaying())
                    sound.start(loop ? 1 : 0);
            }
        }
        else
        {
            {
                if (sound != null)
                {
                    sound.stop();
                    nocollision_group.removeObject(sound);
                    ((WTObject)sound).setUserData("");
                    // The clip goes back to the media pool under the same file name it was
                    // requested with, and the field is cleared so the next enable requests a fresh
                    // one.
                    media.release3DSound(soundFile, sound);
                    sound = null;
                }
            }

        }
    }

    public void handleRenderEvent(float dt)
    {
        // Per-frame updates matter only while a timeline holds a reference; last_position keeps
        // the previous frame's position for the movement delta computed in UpdateXForm.
        if ( timelineRef > 0)
        {
            UpdateXForm();
            last_position.set(position);
        }
    }

    public void onLoadComplete(WTObject object)
    {
        // Re-applies the stored position once loading completes, so the clip and bounds pick it
        // up.
        setPosition(position);
    }

    public void addTimelineRef()
    {
        timelineRef++;

        // Each reference increments the count, but the object is registered only once.
        if (render_index < 0)
            addToRenderEventList(this);
    }

    public void setMaxDistance(float m)
    {
        maxDistance = m;
        updateVisibility(100);
    }
    public float getMaxDistance() {return maxDistance; }

    public void play()
    {
        // Unlike updateVisibility, play ignores enabled and visibility and checks only soundFX and
        // whether a clip is already playing.
        if (!soundFX) return;

        if (sound == null)
        {
            sound = media.get3DSound(soundFile);
            ((WTObject)sound).setUserData(this);
            ((WTObject)sound).setName(soundFile);
            nocollision_group.addObject(sound);

            UpdateXForm();
            sound.setCamera(view);
        }

        if ( !sound.isPlaying())
            sound.start(loop ? 1 : 0);
    }

    public String[] getMethods()
    {
        return new String[]
        {
            "setEnabled", "enable", "disable"
        };
    }

    public void enable() { setEnabled(true); }
    public void disable() { setEnabled(false); }

    public void moveBy(float x, float y, float z)
    {
        super.moveBy(x, y, z);
        UpdateXForm();
    }

	private void UpdateXForm()
	{
		if ( sound != null)
		{
            if (timelineRef > 0)
            {

                cVector.sub(position, last_position, scratch1);
                cVector.sub(camera.position, position, scratch2);
            }

			sound.setPosition( position.x, position.y, position.z);
		}

        if ( group != null)
        {
            group.setPosition(position.x, position.y, position.z);
        }
	}

    public Object clone()
    {
        Sound c = (Sound)super.clone();
        c.setCurrentState(getCurrentState());
        c.postCreate();

        return c;
    }

    public void removeTimelineRef()
    {
        timelineRef--;
        // The count is clamped at zero so extra removals can't leave it negative, and the object
        // leaves the render list when the last reference goes.
        if (timelineRef <= 0)
        {
            timelineRef = 0;
            if (render_index > -1)
                removeFromRenderEventList(this);
        }
    }


    public void setSoundFile(String f)
    {
        // Windows-style separators are normalised, so "snd\\a.wav" becomes "snd/a.wav" before the
        // clip is looked up.
        soundFile = f.replace('\\', '/');

        updateVisibility(100);
    }

    public String getSoundFile() {return soundFile; }

    public void setMinDistance(float dist)
    {
        minDistance = dist;
        updateVisibility(100);
    }

    public float getMinDistance() {return minDistance;}

	public Sound() { }

    public Sound(Hashtable data)
    {
        initObject(data, "Sound");
    }

    public Sound(String fn)
	{
        // Initialises the base object directly, sets the file through setSoundFile and attaches a
        // clip, then runs postCreate to apply visibility and position.
        super.init();

	    setSoundFile(fn);

        sound = media.get3DSound(soundFile);
        ((WTObject)sound).setUserData(this);
        ((WTObject)sound).setName(soundFile);
        nocollision_group.addObject(sound);
        sound.setCamera(view);

        postCreate();
	}

    public void setSelectionState(boolean newState)
    {
        super.setSelectionState(newState);
    }

    public int postCreate()
    {
        updateVisibility(100);
        UpdateXForm();

        return 0;
    }

    public void setVisible(boolean val)
    {
        super.setVisible(val);
        updateVisibility(0);
    }

    public void setVolume(float vol)
    {
        volume = vol;
        updateVisibility(100);
    }

    public float getVolume() {return volume;}

    public void NotifyPropertyChanged(String property)
    {
        super.NotifyPropertyChanged(property);
    }

    public int getRenderEventIndex() {return render_index;}
    public void setRenderEventIndex(int idx) { render_index = idx; }

    public void setLoop(boolean l)
    {
        loop = l;
        updateVisibility(100);
    }

    public Class[] getEventDataTypes(String event)
    {
        try
        {
            if (event.equals("onCreate"))
                return new Class[] { this.getClass() };
        }
        catch (Exception e) { out(e); }

        return null;
    }

    public void setPosition(float x, float y, float z)
    {
        try
        {
            position.set(x, y, z);
            UpdateXForm();

            // The bounds are centred on the position: with x 50 and size.x 10, min.x is 45 and
            // max.x is 55.
            min.setX( x - size.x / 2f );
            min.setY( y - size.y / 2f);
            min.setZ( z - size.z / 2f);

            max.setX( x + size.x / 2f);
            max.setY( y + size.y / 2f);
            max.setZ( z + size.z / 2f);

            // The object is re-inserted after the bounds change so spatial queries use the new
            // box.
            reAddToQuadTree(this);
        }
        catch (Exception e) { out(e); }
    }

    public boolean getLoop() { return loop; }

    public int init()
    {
        super.init();

        return 0;
    }

    public void delete()
    {
        super.delete();

            // Clearing visible makes updateVisibility take the release path, but only when the
            // sound file and soundFX pass its early checks.
            visible = false;
            updateVisibility(1000);
    }

    public Object getCurrentState()
    {
        Hashtable h = new Hashtable();
            setParam(h, "objectName",  objectName     );
            setParam(h, "position",    position      );
            setParam(h, "soundFile",   soundFile      );
            setParam(h, "volume",      volume         );
            setParam(h, "minDistance", minDistance    );
            setParam(h, "maxDistance", maxDistance    );
            setParam(h, "enabled",     enabled        );
            setParam(h, "loop",        loop           );

            return h;
    }

    public void setCurrentState(Object o)
    {
        // Fields are assigned directly without updateVisibility, so callers such as clone follow
        // this with postCreate to apply them; missing keys fall back to the defaults given in each
        // call.
        Hashtable h = (Hashtable)o;

            objectName    = getParamString (h, "objectName",  "Sound");
            setPosition    (getParamVector (h, "position",    position        ));
            soundFile     = getParamString (h, "soundFile",   null            );
            volume        = getParamFloat  (h, "volume",      1.0f            );
            maxDistance   = getParamFloat  (h, "maxDistance", 10000.0f        );
            minDistance   = getParamFloat  (h, "minDistance", 0.0f           );
            enabled         = getParamBool   (h, "enabled",     true              );
            loop            = getParamBool   (h, "loop",         true              );
    }

    public void setEnabled(boolean val)
    {
        enabled = val;
        // Toggling enabled acquires and starts a clip, or stops and releases it, through
        // updateVisibility.
        updateVisibility(1000);
    }
    public boolean getEnabled() {return enabled;}

    public void setBoxEnabled(boolean val)
    {
        showbox = val;
        updateVisibility(100);
    }
    public boolean getBoxEnabled() {return showbox;}
}
