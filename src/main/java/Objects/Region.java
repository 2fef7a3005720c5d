/*
 * Defines an invisible trigger volume that watches the player and fires editor events plus
 * level-specific actions when the player walks in or out. updateVisibility registers the region
 * for per-frame callbacks only while it is enabled and shown, and it creates or drops the debug
 * box as needed. Each callback counts down `interval` and then tests the player's x/z position
 * against min/max. Actions run only when the player crosses the boundary, not on every check.
 * Position and size changes go through UpdateXForm, which keeps the box and the quadtree entry in
 * step. getCurrentState and setCurrentState save and restore the editable fields as a Hashtable.
 */
package Objects;

import Adapters.BaseEditorObject;

import BaseClasses.GameObject;
import BaseClasses.IRenderEvent;

import Game.Level1;
import Game.Level2;
import Game.Level3;

import Utils.Geom.cVector;

import java.util.Hashtable;

import wildtangent.webdriver.WTAudioClip3D;
import wildtangent.webdriver.WTContainer;
import wildtangent.webdriver.WTGroup;
import wildtangent.webdriver.WTModel;

public final class Region extends BaseEditorObject implements IRenderEvent
{
    /**
     * Shared by every region, so highlight alternates between white and the given colour across
     * all instances, not per region.
     */
    static private boolean colorDirection = true;
    /**
     * Loaded once by the first init and shared by all regions; case 11 plays entry 0, and
     * deleteStuffOnExit releases the clips and resets this to null so a later init reloads them.
     */
    static private WTAudioClip3D [] sounds = null;
    final static private String[]
            regionSounds = {
        "cat.wwv",
    };


    public String[] getEvents()
    {
        return new String[] {
            "onEnter", "onExit",
            "playerInRegion"
        };
    }

    boolean showBox = true;
    WTGroup group;
    WTModel model;
    public static boolean allShutdown = false;
    public int type = 0;
    public float interval = .1f;
    public boolean enabled = true;
    public boolean watchPlayer = true;
    boolean player_inside = false;
    public int mask = 1;
    private int render_index = -1;
    /**
     * Starts below zero so the first render callback runs a check immediately instead of waiting
     * one interval.
     */
    private float time_til_next_check = -100.f;
    private Camera staticCamera = null;
    
    String specialCmd = "";
    /**
     * Built once, on the first check, around the player object current at that time, and reused
     * for every onEnter and onExit post.
     */
    Object [] player_array = null;
    cVector playerPosition = null;
    /**
     * Preallocated argument arrays so playerInRegion events don't allocate on each crossing.
     */
    Object [] true_array = { new Boolean(true) };
    Object [] false_array = { new Boolean(false) };
    
    public void incrementSize(float x, float y, float z)
    {
        // Re-applies the current position after growing so the position-driven updates run with
        // the new size.
        size.add(x, y, z);
        setPosition(position);
    }
    
    
    public void updateVisibility(float dt)
    {
        // The region counts as active only if all four flags hold; a hidden world group disables
        // every region in it.
        boolean enable = enabled && in_view && visible && worldgroup.visible;

        // A negative render_index means not yet registered, so registration happens only once per
        // activation.
        if (enable && render_index < 0)
        {
            GameObject.addToRenderEventList(this);

            if (showBox && group == null)
            {
                model = wt.createBox(1, 1, 1);
                group = wt.createGroup();
                group.attach(model);
                GameObject.nocollision_group.addObject(group);
                group.setCollisionMask(0);
                group.setPosition(position.x, position.y, position.z);
                model.setColor(255, 255, 0);
                model.setOpacity(100);
                group.setAbsoluteScale(size.x, size.y, size.z);
            }
        }
        else if (!enable && render_index > -1)
        {
            // On deactivation the box is torn down only when showBox is off; otherwise the box
            // stays attached while checks stop.
            GameObject.removeFromRenderEventList(this);

            if (!showBox && group != null)
            {
                group.detach();
                GameObject.nocollision_group.removeObject(group);
                group = null;
            }
        }
    }

    public void handleRenderEvent(float dt)
    {
        // Checks are throttled by interval: with interval 0.1 and dt 0.033 the counter reaches
        // 0.001 after three frames and goes negative on the fourth, so the player is tested about
        // every fourth frame.
        time_til_next_check -= dt;
        if (time_til_next_check < 0 )
        {
            time_til_next_check = interval;

            if (watchPlayer && Player.thePlayer != null)
            {
                if (player_array == null)
                    player_array = new Object[] { Player.thePlayer };

                if (inRegion(Player.thePlayer.position, min, max))
                {
                    // Entry actions run only on the outside-to-inside transition; staying inside
                    // triggers nothing more until the player leaves and re-enters.
                    if (!player_inside)
                    {
                        postEvent("onEnter", player_array);
                        postEvent("playerInRegion", true_array);
                        player_inside = true;

                        // Regions whose name contains " Street" show their name on the HUD map
                        // while the player is inside and remove it on exit.
                        if (objectName.indexOf(" Street") != -1)
                            GameObject.hud.hudMap.addStreetLabel(objectName);

                        if (staticCamera != null)
                            staticCamera.startTransition(6);

                        // specialCmd is evaluated only for type 0 and only when it is longer than
                        // one character.
                        if (type == 0 && specialCmd != null && specialCmd.length() > 1)
                        {
                            GameObject.evaluator.evalString(specialCmd, null);
                        }

                        if (type > 0)
                        switch(type)
                        {
                            case 1:
                                GameObject.camera.startSlipCinematic(1.0f, 2);
                            break;

                            case 4:
                                if (!GameObject.hud.hudInv.hasItem(2, 1))
                                {
                                    GameObject.levelScript.dlgTrig_Vials();
                                    // Resetting type to 0 makes the vial dialog fire only on the
                                    // first entry without item (2, 1); later entries fall through
                                    // to the type 0 specialCmd path.
                                    type = 0;
                                }

                            break;


                            case 5:
                                // Without item (4, 1) the door dialog plays; with it the level
                                // script is cast to Level3, so this type assumes that level.
                                if (!GameObject.hud.hudInv.hasItem(4, 1))
                                    GameObject.levelScript.dlgTrig_Door();
                                else
                                    ((Level3)GameObject.levelScript).setEnterLab(true);

                            break;

                            case 6:
                                ((Level2)GameObject.levelScript).setEnterWarehouse(true);
                            break;

                            case 7: //everything in the 7-10 range
                            case 8:
                            case 9:
                            case 10:
                                // Types 7 to 10 all behave the same and fire only if the player is
                                // neither fighting nor running; the cinematic end is queued
                                // through the HUD talk commands.
                                if (!Player.thePlayer.isFighting() && !Player.thePlayer.isRunning())
                                {
                                    if (GameObject.levelScript.dlgTrig_Nottingham())
                                    {
                                        GameObject.camera.startNottinghamCinematic(1.0f, 11, 300.0f);
                                        GameObject.hud.hudTalk.addCmd("camera.endNottinghamCinematic()");
                                    }
                                }

                            break;

                            case 11: GameObject.playClip3D(sounds[0], Player.thePlayer.position, true); break;

                            // the path index passed on is type - 20
                            case 21:
                            case 22:
                            case 24:
                            case 25:
                                // For example, type 22 passes path 2 and type 25 passes path 5,
                                // but only when the current level is 1.
                                if (GameObject.currentLevel == 1)
                                    ((Level1)GameObject.levelScript).setIanPath(type - 20);
                            break;

                            // Types 69, 70 and 71 pass 2, 1 and 0 to driveCar, and do nothing when
                            // no car exists.
                            case 69: if (BuildingBlock.car != null) BuildingBlock.car.driveCar(2); break;
                            case 70: if (BuildingBlock.car != null) BuildingBlock.car.driveCar(1); break;
                            case 71: if (BuildingBlock.car != null) BuildingBlock.car.driveCar(0); break;
                        }
                    }


                }
                else if ( player_inside)
                {

                    // Exit mirrors entry with onExit and playerInRegion false, but the type
                    // actions have no exit counterpart.
                    postEvent("onExit", player_array);
                    postEvent("playerInRegion", false_array);
                    player_inside = false;

                    if (objectName.indexOf(" Street") != -1)
                        GameObject.hud.hudMap.removeStreetLabel(objectName);
                }
            }
        }


    }


    public void setShowBox(boolean show)
    {
        showBox = show;
        postCreate();
    }
    public boolean getShowBox() {return showBox;}

    public String[] getMethods()
    {
        return new String[] {
            "setEnabled", "setPosition", "outDebug"
        };
    }

    public void setInterval(float s) { interval = s; }
    public float getInterval() { return interval; }
    public void outDebug(String s)
    {
        wt.outDebugString(s);
    }

	private void UpdateXForm()
	{
        if (group != null)
        {
            group.setPosition(position.x, position.y, position.z);
            group.setAbsoluteScale(size.x, size.y, size.z);
        }

        // The region is re-inserted into the quadtree after every transform change, because the
        // spatial lookup depends on its current bounds.
        reAddToQuadTree(this);
	}


    public void setType(int i)
    {
        type = i;
        postCreate();
    }
    public int getType() {return type;}
    public void setSpecialCmd(String cmd) {specialCmd = cmd;}
    public String getSpecialCmd() {return specialCmd;}


    public void setSize(cVector tmp)
    {
        size.set(tmp);
        this.postCreate();
    }
    public cVector getSize() {return size; }




    public Object clone()
    {
        // The copy gets this region's saved state and is then refreshed through postCreate, so it
        // registers and positions itself independently.
        Region c = (Region)super.clone();
        c.setCurrentState(getCurrentState());
        c.postCreate();
        return c;
    }

    public Region() { }

    public Region(Hashtable data)
    {
        initObject(data, "Region");
    }

    public int postCreate()
    {
        // Forces showBox to false before refreshing, so the box-building branch of
        // updateVisibility does not run from here; registration and transform are still refreshed.
        showBox = false;
        updateVisibility(0.f);
        UpdateXForm();

        return 0;
    }

    public void NotifyPropertyChanged(String property)
    {
        super.NotifyPropertyChanged(property);

        if ( property.equals("size") )
        {
            // A size change re-applies the position, which through this class's setPosition runs
            // UpdateXForm and rescales the box.
            setPosition(position.x, position.y, position.z);
        }
    }

    public int getRenderEventIndex() {return render_index;}
    public void setRenderEventIndex(int idx) { render_index = idx; }

    public Class[] getEventDataTypes(String event)
    {
        try
        {
            if (event.equals("onEnter"))
                return new Class[] { Class.forName("BaseClasses.GameObject") };

            else if (event.equals("onExit"))
                return new Class[] { Class.forName("BaseClasses.GameObject") };

            else if (event.equals("playerInRegion"))
                return new Class[] { Class.forName("java.lang.Boolean") };
        }
        catch (Exception e) { out(e); }

        // Reached for unknown event names and when a class lookup throws; the exception is only
        // logged.
        return null;
    }

    // only the x/z footprint is tested, height is ignored
    final public boolean inRegion(cVector pos, cVector low, cVector high)
    {
        // The bounds are half-open: with low.x 0 and high.x 100, x 99.9 is inside but x 100 is
        // outside.
        if (pos.x >= low.x && pos.x < high.x &&
            pos.z >= low.z && pos.z < high.z)
        {
            return true;
        }

        return false;
    }


    public void setPosition(float x, float y, float z)
    {
        super.setPosition(x, y, z);
        UpdateXForm();
    }

    private void highlight(int rr, int gg, int bb)
    {
        if (colorDirection)
        {
            colorDirection = false;
            model.setColor(255, 255, 255);
            return;
        }

        colorDirection = true;
        model.setColor(rr, gg, bb);
    }


    public void setMask(int i) { mask = i; }

    public int init()
    {
        super.init();

        // New regions start as a 100-unit cube.
        size.set(100, 100, 100);


        if (sounds == null)
        {
            sounds = new WTAudioClip3D[regionSounds.length];
            for (int i = 0; i < regionSounds.length; i++)
            {
                sounds[i] = getClip3D(regionSounds[i]);
            }
        }

        return 0;
    }

    public void delete()
    {
        super.delete();
        
        // Unregisters from the render event list first so no callback runs against the detached
        // box.
        if (render_index > -1)
            GameObject.removeFromRenderEventList(this);

        if (group != null)
        {
            group.detach();
            GameObject.nocollision_group.removeObject(group);
            group = null;
        }
    }
    
    static public void deleteStuffOnExit()
    {
        releaseClip3DList(sounds);
        sounds = null;
    }

    public Object getCurrentState()
    {
        Hashtable h = new Hashtable();
            h.put("name", objectName);
            h.put("pos", position.getArray());
            h.put("size", size.getArray());
            // Type, mask, show and enabled are written only when they differ from their defaults;
            // name, position, size and specialCmd are always written.
            if (type != 0) h.put("type", new Integer(type));
            if (mask !=1) h.put("mask", new Integer(mask));
            if (!showBox) h.put("show", new Boolean(showBox));
            if (!enabled) h.put("enabled", new Boolean(enabled));
            h.put("specialCmd", specialCmd);
        return h;
    }

    public void setCurrentState(Object o)
    {
        try
        {
            Hashtable h = (Hashtable)o;
            setName( (String)h.get("name") );
            // Size is restored before position so the position update sees the saved size.
            size.set( (float[]) h.get("size") );
            setPosition( (float[])h.get("pos") );

            // Keys absent from the table leave the current field values unchanged instead of
            // resetting them to defaults.
            if (h.containsKey("type"))
                type = ((Integer)h.get("type")).intValue();

            if (h.containsKey("mask"))
                mask = ((Integer)h.get("mask")).intValue();

            if (h.containsKey("show"))
                showBox = ((Boolean)h.get("show")).booleanValue();

                if (h.containsKey("enabled"))
                enabled = ((Boolean)h.get("enabled")).booleanValue();

            if (h.containsKey("specialCmd"))
                specialCmd = (String)h.get("specialCmd");
                
                
            // Final transform push so the box and quadtree reflect the restored position and size
            // even if none of the optional keys were present.
            UpdateXForm();
        }
        catch (Exception e) {e.printStackTrace();}
    }



    public int getMask() {return mask;}

    public void setEnabled(boolean f)
    {
        enabled = f;
        // Enabling or disabling goes through postCreate, which adds or removes the region from the
        // render list.
        postCreate();
    }
    
    public boolean getEnabled() {return enabled;}

    public void setCamera(Camera cm)
    {
        // When set, entering the region starts this camera's transition 6.
        staticCamera = cm;
    }
}
