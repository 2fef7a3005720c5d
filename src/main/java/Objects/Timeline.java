/*
 * Animates chosen properties of editor objects with keyframes and plays them back on render
 * events. Each tracked object gets one inner TimelineObject entry that holds one IController per
 * animated property. Editor calls are routed first by object key to the entry, then by property
 * name to the controller, which is picked by reflection on the public field's type. Starting
 * registers the timeline for render events, and each frame advances every controller by dt times
 * speed, stopping once no controller's update returns true. Saved state is a nested Hashtable that
 * is restored in two steps: setCurrentState stores the object table, and postLink later rebuilds
 * the entries by looking up each object through the game.
 */
package Objects;

import Adapters.BaseEditorObject;

import BaseClasses.GameObject;
import BaseClasses.IEditorObject;
import BaseClasses.IRenderEvent;

import Objects.timeline.BooleanController;
import Objects.timeline.FloatController;
import Objects.timeline.IntegerController;
import Objects.timeline.ObjectController;
import Objects.timeline.TimelineEventController;
import Objects.timeline.cVectorController;

import Utils.Geom.cVector;

import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Objects:Timeline stores a vector of TimelineObject classes that represent each world
 * object changed in the timeline. Take distinction between world-object and
 * editor-objects into account.
 */

public final class Timeline extends BaseEditorObject implements IRenderEvent
{

    /**
     * One tracked object and the controllers that animate its fields; the outer timeline finds it
     * by comparing object.getKey() against a key.
     */
    class TimelineObject
    {
        /**
         * IController instances, looked up by getFieldName(); addObjectProperty refuses a name an
         * existing entry already has, so names stay unique through that path.
         */
        Vector controllers;
        IEditorObject object;
        /**
         * Cached class of object; getNewController looks fields up on it and setObject compares
         * replacements against it.
         */
        Class objclass;

        /**
         * Leaves object and objclass null; postLink uses this form and fills both through
         * setCurrentState.
         */
        TimelineObject()
        {
            controllers = new Vector();
        }

        TimelineObject(IEditorObject object)
        {
            controllers = new Vector();
            this.object = object;
            this.objclass = this.object.getClass();
        }

        /**
         * Copies the object's present property value into the keyframe the controller finds near
         * time, within a tolerance of 0.01; returns false when no controller tracks field_name.
         */
        public boolean setKeyValFromProp(String field_name, float time)
        {
            IController c = getController(field_name);

            if (c == null)
                return false;

            return c.setKeyValFromProp(c.getKeyFrameIndex(time, 0.01f));
        }

        public String[] getKeyFramePropertyList(String field_name, int key)
        {
            IController c = getController(field_name);

            if (c == null)
                return null;

            return c.getKeyFramePropertyList(key);
        }

        /**
         * Undoes the addTimelineRef made by start or runToKey, so calls to this must pair with
         * those.
         */
        public void stop()
        {
            object.removeTimelineRef();
        }

        /**
         * Shifts the whole position track by offset so keyframed positions follow a moved
         * timeline; an entry without a "position" controller is left as it is. The object is moved
         * too only while it is not selected.
         */
        public void moveBy(cVector offset)
        {
            IController c = getController("position");

            if (c == null)
                return;

            if (object.getSelectionState() == false)
                object.moveBy(offset.x, offset.y, offset.z);

            c.addPositionOffset(offset);
        }
        void buildArrays()
        {
            for (int i = 0; i < controllers.size(); i++)
            {
                IController c = (IController) controllers.elementAt(i);
                c.buildArrays();
            }
        }
        /**
         * Adds a timeline reference on the object before every controller is started; stop removes
         * that reference again.
         */
        public void start()
        {
            object.addTimelineRef();
            for (int i = 0; i < controllers.size(); i++)
            {
                IController c = (IController) controllers.elementAt(i);
                c.start();
            }
        }
        /**
         * Like the other name-based methods below, this finds the controller by field name and
         * reports failure with false, null or -1 when none tracks that name.
         */
        public boolean setKeyFrameValue(String name, int key, Object obj)
        {
            IController c = getController(name);

            if (c == null)
                return false;

            return c.setKeyFrameVal(key, obj);
        }

        public int getKeyFrameIndex(String name, float time, float ep)
        {
            IController c = getController(name);

            if (c == null)
                return -1;

            return c.getKeyFrameIndex(time, ep);
        }
        public boolean setKeyFrameTime(String name, int key, float time)
        {
            IController c = getController(name);

            if (c == null)
                return false;

            return c.setKeyFrameTime(key, time);
        }
        public Object getKeyFrameValue(String name, int key)
        {
            IController c = getController(name);

            if (c == null)
                return null;

            return c.getKeyFrameVal(key);
        }
        /**
         * Returns true whenever a controller exists, whatever addKeyFrame does inside it.
         */
        public boolean addKeyFrame(String field_name, float time)
        {
            IController c = getController(field_name);

            if (c == null)
                return false;

            c.addKeyFrame(time);

            return true;
        }

        /**
         * Puts a keyframe at time on every controller of this object; returns true even when there
         * are no controllers.
         */
        public boolean addKeyFrame(float time)
        {
            for (int i = 0; i < controllers.size(); i++)
            {
                IController c = (IController) controllers.elementAt(i);
                c.addKeyFrame(time);
            }
            return true;
        }
        public boolean deleteKeyFrame(String name, int key)
        {
            IController c = getController(name);

            if (c == null)
                return false;

            c.deleteKeyFrame(key);

            return true;
        }
        public boolean setKeyFrameProperty(String name, int key, String field, String value)
        {
            IController c = getController(name);

            if (c == null)
                return false;

            return c.setKeyFrameProperty(key, field, value);
        }
        /**
         * Builds a controller with add set to true and prepares its arrays; a null controller, for
         * example from a field of type double or a missing field, or any exception gives false and
         * adds nothing.
         */
        public boolean addProperty(String name)
        {
            try
            {
                IController c = getNewController(name, true);
                if (c != null)
                {
                    controllers.addElement(c);
                    c.buildArrays();
                    return true;
                }
            }
            catch (Exception e)
            {
                out(e);
            }
            return false;
        }
        /**
         * Removes only the first controller with that name; returning right after removeElementAt
         * keeps the index loop from skipping or overrunning.
         */
        public boolean deleteProperty(String name)
        {
            for (int i = 0; i < controllers.size(); i++)
            {
                IController c = (IController) controllers.elementAt(i);

                if (c.getFieldName().equals(name))
                {
                    controllers.removeElementAt(i);
                    return true;
                }
            }
            return false;
        }
        /**
         * Reverse of setKeyValFromProp: writes the value stored in the keyframe near time, within
         * 0.01, into the object's property.
         */
        public boolean setPropFromKeyVal(String name, float time)
        {
            IController c = getController(name);

            if (c == null)
                return false;

            return c.setPropFromKeyVal(c.getKeyFrameIndex(time, 0.01f));
        }

        public boolean setObject(IEditorObject obj)
        {
            // the controllers hold fields of objclass, so only objects of that class fit
            if (objclass.equals(obj.getClass()) == false)
            {
                return false;
            }

            object = obj;
            objclass = object.getClass();

            return true;
        }

        /**
         * Builds a controller for one property name and returns null when the name cannot be
         * animated. "Event Track" posts on this timeline, so it fits only the entry whose object
         * is the timeline itself, as addEventController sets up. The name "this"
         * tracks the object as a whole, and any other name must be a public field of objclass.
         */
        public IController getNewController(String name, boolean add)
        {
            try
            {
                if (name.equals("Event Track"))
                    return new TimelineEventController(Timeline.this, "Event Track", null, add);

                if (name.equals("this"))
                {
                    return new ObjectController(object, name, null, add);
                }
                else
                {
                    // getField sees only public fields, inherited ones included; a missing or
                    // non-public name throws NoSuchFieldException, which the catch turns into
                    // null.
                    Field f = objclass.getField(name);
                    // Primitive types report plain names such as "float", while class types report
                    // fully qualified names, so cVector is matched by its package path.
                    String n = f.getType().getName();
                    IController c = null;

                    // The checks are not chained, but the names differ, so at most one sets c; any
                    // other type, such as String or double, leaves c null.
                    if (n.equals("float"))
                    {
                        c = new FloatController(object, name, f, add);
                    }
                    if (n.equals("int"))
                    {
                        c = new IntegerController(object, name, f, add);
                    }
                    if (n.equals("boolean"))
                    {
                        c = new BooleanController(object, name, f, add);
                    }
                    if (n.equals("Utils.Geom.cVector"))
                    {
                        c = new cVectorController(object, name, f, add);
                    }

                    return c;
                }
            }
            catch (Exception e)
            {
                out(e);
                return null;
            }
        }

        /**
         * Takes a timeline reference like start does, then lets every controller run toward
         * keyframe key at the given speed.
         */
        public void runToKey(int key, float speed)
        {
            object.addTimelineRef();
            for (int i = 0; i < controllers.size(); i++)
            {
                IController c = (IController) controllers.elementAt(i);
                c.runToKey(key, speed);
            }
        }
        /**
         * One data string per controller, in the order the controllers were added.
         */
        public String[] getPropertiesArray()
        {
            String[] ret = new String[controllers.size()];

            for (int i = 0; i < ret.length; i++)
            {
                ret[i] = ((IController) controllers.elementAt(i)).getDataString();
            }
            return ret;
        }
        /**
         * Each controller is restarted before update gets time, whereas the per-frame path calls
         * update with a scaled delta and no restart.
         */
        public boolean setTime(float time)
        {
            for (int i = 0; i < controllers.size(); i++)
            {
                IController c = (IController) controllers.elementAt(i);
                c.start();
                c.update(object, time);
            }
            return true;
        }
        /**
         * Returns true if any controller's update returned true; all controllers are still updated
         * after one returns true, since the loop never breaks early.
         */
        public boolean update(float dt)
        {
            boolean ret = false;

            for (int i = 0; i < controllers.size(); i++)
            {
                IController c = (IController) controllers.elementAt(i);
                if (c.update(object, dt))
                    ret = true;
            }
            return ret;
        }
        /**
         * Linear scan that returns the first controller whose field name equals n, or null.
         */
        IController getController(String n)
        {
            for (int i = 0; i < controllers.size(); i++)
            {
                if (((IController) controllers.elementAt(i)).getFieldName().equals(n))
                    return (IController) controllers.elementAt(i);

            }
            return null;
        }
        /**
         * Saves the object's world group guid, its key under "okey" and a table from field name to
         * controller state; any exception is reported through out and null is returned.
         */
        public Object getCurrentState()
        {
            try
            {
                Hashtable h = new Hashtable();
                h.put("guid", object.getWorldGroup().getGuid());
                h.put("okey", new Integer(object.getKey()));

                {
                    Hashtable controllers2 = new Hashtable();

                    for (int i = 0; i < controllers.size(); i++)
                    {
                        IController c = (IController) controllers.elementAt(i);
                        controllers2.put(c.getFieldName(), c.getCurrentState());
                    }
                    h.put("controllers", controllers2);
                }
                return h;
            }
            catch (Exception e)
            {
                out(e);
            }
            return null;
        }

        /**
         * Rebinds to the object found by guid and key, then recreates each controller with add set
         * to false, restores it and calls buildList. If getObject gives null, getClass throws and
         * object stays null, which postLink uses to drop the entry. Hashtable keys come back in no
         * fixed order, so controller order after a restore can differ from before.
         */
        public void setCurrentState(Object ret)
        {
            try
            {
                Hashtable h = (Hashtable) ret;

                String g = (String) h.get("guid");
                int key = ((Integer) h.get("okey")).intValue();

                object = (IEditorObject) game.getObject(g, key);
                objclass = object.getClass();

                Hashtable controllers2 = (Hashtable) h.get("controllers");

                Enumeration e = controllers2.keys();

                while (e.hasMoreElements())
                {
                    String key2 = (String) e.nextElement();

                    IController c = getNewController(key2, false);
                    c.setCurrentState(controllers2.get(key2));
                    c.buildList();
                    controllers.addElement(c);
                }
            }
            catch (Exception e)
            {
                out(e);
            }
        }
    }
    /**
     * Per-property animation track; keyframes are addressed by index and times are floats, and
     * each field type has its own implementation.
     */
    public static interface IController
    {
        public String[] getKeyFramePropertyList(int keyframe);
        public Object getKeyFrameVal(int key);
        public boolean setKeyFrameVal(int key, Object v);
        public void addKeyFrame(float t);
        public void deleteKeyFrame(int key);
        public boolean setKeyFrameTime(int key, float t);
        public void buildList();
        public boolean update(Object object, float dt);
        public void addPositionOffset(cVector offset);
        public void start();
        public int getKeyFrameIndex(float time, float ep);
        public boolean setKeyFrameProperty(int key, String name, String val);
        public String getFieldName();
        public void runToKey(int key, float speed);
        public Object getCurrentState();
        public void setCurrentState(Object t);
        public boolean setKeyValFromProp(int index);
        public void buildArrays();
        public boolean setPropFromKeyVal(int index);
        public String getDataString();

    }
    /**
     * TimelineObject entries, searched linearly by object key.
     */
    Vector objects = new Vector();
    /**
     * Multiplies dt on each render event; 2 plays twice as fast.
     */
    public float speed = 1;
    /**
     * Below zero means the timeline is not in the render event list; other values arrive through
     * setRenderEventIndex.
     */
    int render_index = -1;
    public float length = 1;
    public boolean cloneChildren = true;
    public boolean start = false;
    /**
     * Saved entries held from setCurrentState until postLink turns them into TimelineObjects and
     * sets this back to null.
     */
    Hashtable object_hash = null;

    public Timeline()
    {
    }

    public Timeline(Hashtable h)
    {
        initObject(h, "Timeline");

    }
    /**
     * Releases every object's timeline reference, then leaves the render list only when
     * render_index shows it is registered.
     */
    public void stop()
    {
        for (int i = 0; i < objects.size(); i++)
        {
            TimelineObject o = (TimelineObject) objects.elementAt(i);
            o.stop();
        }
        if (render_index > -1)
        {
            removeFromRenderEventList(this);
        }
    }

    /**
     * When no entry has oldone's key, t is null and the resulting exception is caught, so false is
     * returned.
     */
    public boolean replaceObject(IEditorObject oldone, IEditorObject newone)
    {
        try
        {
            TimelineObject t = getTimelineObject(oldone.getKey());
            return t.setObject(newone);
        }
        catch (Exception e)
        {
            out(e);
        }

        return false;
    }

    /**
     * First entry whose object key matches, or null when none does.
     */
    public TimelineObject getTimelineObject(int key)
    {
        for (int i = 0; i < objects.size(); i++)
        {
            TimelineObject t = (TimelineObject) objects.elementAt(i);
            if (t.object.getKey() == key)
                return t;
        }
        return null;
    }
    /**
     * Scratch vector reused by setPosition to hold the position change between the old and the new
     * position.
     */
    cVector move = new cVector();
    /**
     * Event names come from the event track of the entry tracking this timeline itself, found by
     * its own key. "onCreate" is always first; without that entry or track it is the only name.
     * Example: vals {"a", null, "b"} gives {"onCreate", "a", "b"}.
     */
    public String[] getEvents()
    {
        String[] str;
        TimelineObject t = getTimelineObject(getKey());
                
        if(t == null)
        {
            return new String[] {"onCreate"};
        }
        
        TimelineEventController c = (TimelineEventController)t.getController("Event Track");
        
        if(c == null)
        {
            return new String[] {"onCreate"};
        }

        // The first pass counts the non-null names plus one slot for "onCreate"; the second fills
        // the array in the same order.
        int num = 1; 
        
        for(int i = 0; i < c.vals.length; i++)
        {
            if(c.vals[i] != null)
            {
                num += 1;
            }
        }
        
        str = new String[num];
        str[0] = "onCreate";
        num = 1;
    
        for(int i = 0; i < c.vals.length; i++)
        {
            if(c.vals[i] != null)
            {
                str[num++] = c.vals[i];
            }
        }
        
        return str;
    }
    /**
     * Creates an entry on first use of an object; for a tracked object a duplicate property name
     * is refused with false before any controller is built.
     */
    public boolean addObjectProperty(IEditorObject obj, String name)
    {
        TimelineObject t;

        try
        {
            t = getTimelineObject(obj.getKey());

            if (t == null)
            {
                t = new TimelineObject(obj);
                objects.addElement(t);
            }
            else
            {
                if (t.getController(name) != null)
                    return false;
            }

            return t.addProperty(name);
        }
        catch (Exception e)
        {
            out(e);
        }

        return false;
    }

    /**
     * Advances every entry by dt scaled by speed, for example dt 0.016 at speed 2 gives 0.032.
     * When no controller reports it is still running, the timeline stops itself.
     */
    public void handleRenderEvent(float dt)
    {
        boolean isrun = false;

        for (int i = 0; i < objects.size(); i++)
        {
            TimelineObject ob = (TimelineObject) objects.elementAt(i);

            if (ob.update(dt * speed) == true)
                isrun = true;
        }
        if (isrun == false)
        {
            stop();
        }
    }

    public void setCloneChildren(boolean c)
    {
        cloneChildren = c;
    }

    /**
     * Only true starts playback, at the current speed; false does nothing.
     */
    public void setStart(boolean run)
    {
        if (run)
            startWithSpeed(speed);
    }
    public boolean getStart()
    {
        return start;
    }

    public boolean getCloneChildren()
    {
        return cloneChildren;
    }

    public boolean setTime(float time)
    {
        for (int i = 0; i < objects.size(); i++)
        {
            TimelineObject ob = (TimelineObject) objects.elementAt(i);
            ob.setTime(time);
        }
        return true;
    }

    /**
     * Replaces each tracked object with its clone; cloned_children[i] matches objects[i]. The
     * entry with the event track tracks the timeline itself, so it takes this timeline.
     */
    public void cloneAllObjects()
    {
        // Index i of cloned_children always holds the object that entry i tracks after cloning.
        cloned_children = new Object[objects.size()];
        
        for (int i = 0; i < objects.size(); i++)
        {
            TimelineObject ob = (TimelineObject) objects.elementAt(i);
            ob.object = (ob.getController("Event Track") != null) ? this : (IEditorObject) ob.object.clone();
            cloned_children[i] = ob.object;
        }
    }
    
    public String[] getMethods()
    {
        return new String[] {
            "start",
            "stop",
            "reset",
            "setSpeed",
            "runToKey"
        };
    }

    public boolean setPropertyFromKeyFrameValue(IEditorObject obj, String fieldname, float time)
    {
        TimelineObject t = getTimelineObject(obj.getKey());

        if (t == null)
            return false;

        return t.setPropFromKeyVal(fieldname, time);
    }

    public Object getKeyFrameValue(IEditorObject obj, String fieldname, int frame)
    {
        TimelineObject t = getTimelineObject(obj.getKey());

        if (t == null)
            return null;

        return t.getKeyFrameValue(fieldname, frame);
    }

    /**
     * Stopping first when already registered releases the existing references before start adds
     * them again, so addTimelineRef and removeTimelineRef stay paired. Registration happens only
     * when render_index is still below zero.
     */
    public void startWithSpeed(float speed2)
    {
        if (render_index > -1)
        {
            stop();
        }
        speed = speed2;

        for (int i = 0; i < objects.size(); i++)
        {
            TimelineObject o = (TimelineObject) objects.elementAt(i);
            o.start();
        }

        if (render_index < 0)
        {
            GameObject.addToRenderEventList(this);
        }
    }

    public boolean setKeyFrameValue(IEditorObject obj, String name, int key, Object val)
    {
        TimelineObject t = getTimelineObject(obj.getKey());

        if (t == null)
            return false;

        return t.setKeyFrameValue(name, key, val);
    }

    public void start()
    {
        startWithSpeed(speed);
    }
    /**
     * The timeline tracks itself, so the event track lives in the entry keyed by this timeline's
     * own key, which getEvents looks up.
     */
    public void addEventController()
    {
        addObjectProperty(this, "Event Track");
    }
    
    public boolean setKeyFrameTime(IEditorObject obj, String name, int key, float time)
    {
        TimelineObject t = getTimelineObject(obj.getKey());

        if (t == null)
            return false;

        return t.setKeyFrameTime(name, key, time);
    }

    public boolean addKeyFrameToObjectProperty(IEditorObject obj, String name, float time)
    {
        TimelineObject t = getTimelineObject(obj.getKey());

        if (t == null)
            return false;

        return t.addKeyFrame(name, time);
    }

    public String[] getKeyFramePropertyList(IEditorObject obj, String name, int key)
    {
        TimelineObject t = getTimelineObject(obj.getKey());

        if (t == null)
            return null;

        return t.getKeyFramePropertyList(name, key);
    }

    public boolean setKeyFrameProperty(IEditorObject obj, String name, int key, String field, String val)
    {
        TimelineObject t = getTimelineObject(obj.getKey());

        if (t == null)
            return false;

        return t.setKeyFrameProperty(name, key, field, val);
    }
    public boolean deleteKeyFrame(IEditorObject obj, String name, int key)
    {
        TimelineObject t = getTimelineObject(obj.getKey());

        if (t == null)
            return false;

        return t.deleteKeyFrame(name, key);
    }

    /**
     * The copy is rebuilt from saved state: setCurrentState stores the object table, and postLink
     * turns it into entries that find the same objects by guid and key. With cloneChildren set,
     * each copied entry then switches to a clone of its object.
     */
    public Object clone()
    {
        Timeline c = (Timeline) super.clone();

        c.setCurrentState(getCurrentState());
        c.postLink();

        if (cloneChildren)
            c.cloneAllObjects();

        return c;
    }
    public void setLength(float lengthx)
    {
        length = lengthx;
    }
    public float getLength()
    {
        return length;
    }

    public int getKeyFrameIndex(IEditorObject obj, String name, float time, float ep)
    {
        TimelineObject t = getTimelineObject(obj.getKey());

        if (t == null)
            return -1;

        return t.getKeyFrameIndex(name, time, ep);
    }
    /**
     * Each string is the object's name, world group guid and key joined by colons, one per entry
     * in entry order.
     */
    public String[] getObjectStringArray()
    {
        String[] ret = new String[objects.size()];
        for (int i = 0; i < ret.length; i++)
        {
            IEditorObject o = ((TimelineObject) objects.elementAt(i)).object;
            ret[i] = o.getName() + ":" + o.getWorldGroup().getGuid() + ":" + o.getKey();
        }
        return ret;
    }
    public String[] getObjectPropertyStringArray(IEditorObject obj)
    {
        TimelineObject t = getTimelineObject(obj.getKey());
        return t.getPropertiesArray();
    }

    public void buildArrays()
    {
        for (int i = 0; i < objects.size(); i++)
        {
            TimelineObject t = (TimelineObject) objects.elementAt(i);
            t.buildArrays();
        }
    }
    
    public void reset()
    {
       
    }

    /**
     * Releases the references that startDrag took, without touching the render event list.
     */
    public void endDrag()
    {
        for (int i = 0; i < objects.size(); i++)
        {
            TimelineObject t = (TimelineObject) objects.elementAt(i);
            t.stop();
        }
    }

    /**
     * Prepares the controller arrays of every entry after creation; always returns 0.
     */
    public int postCreate()
    {
        buildArrays();


        return 0;
    }
    public boolean setKeyFrameValueFromProperty(IEditorObject obj, String name, float time)
    {
        TimelineObject t = getTimelineObject(obj.getKey());

        if (t == null)
            return false;

        return t.setKeyValFromProp(name, time);
    }

    public boolean deleteObjectProperty(IEditorObject obj, String name)
    {
        TimelineObject t = getTimelineObject(obj.getKey());

        if (t == null)
            return false;

        return t.deleteProperty(name);
    }

    /**
     * Same order as startWithSpeed: stop if registered, let each entry run toward keyframe key,
     * then register when render_index is below zero.
     */
    public void runToKey(int key, float run_speed)
    {
        if (render_index > -1)
            stop();

        for (int i = 0; i < objects.size(); i++)
        {
            TimelineObject o = (TimelineObject) objects.elementAt(i);
            o.runToKey(key, run_speed);
        }

        if (render_index < 0)
            GameObject.addToRenderEventList(this);
    }

    public int getRenderEventIndex()
    {
        return render_index;
    }

    public void setRenderEventIndex(int index)
    {
        render_index = index;
    }

    /**
     * Adds a keyframe at time to every controller of every tracked object.
     */
    public void addKeyFrameToAll(float time)
    {
        for (int i = 0; i < objects.size(); i++)
        {
            TimelineObject o = (TimelineObject) objects.elementAt(i);
            o.addKeyFrame(time);
        }
    }

    /**
     * Only "onCreate" carries data, one GameObject; any other name gives null, and a failing
     * Class.forName is reported through out.
     */
    public Class[] getEventDataTypes(String name)
    {
        try
        {
            if (name.equals("onCreate"))
            {
                return new Class[]
                        {
                           Class.forName("BaseClasses.GameObject")
                        };
            }
        } catch(Exception e)
        {
            out(e);
        }
        return null;
    }

    /**
     * Removes the first entry with the object's key without calling its stop, so a held timeline
     * reference is not released here.
     */
    public boolean deleteObject(IEditorObject obj)
    {
        for (int i = 0; i < objects.size(); i++)
        {
            if (((TimelineObject) objects.elementAt(i)).object.getKey() == obj.getKey())
            {
                objects.removeElementAt(i);
                return true;
            }
        }
        return false;
    }

    /**
     * The old position is saved before super.setPosition, and the difference is then passed to
     * every entry. Example: moving from (1, 2, 3) to (4, 2, 0) gives a move of (3, 0, -3).
     */
    public void setPosition(float x, float y, float z)
    {
        move.set(position);
        super.setPosition(x, y, z);
        move.set(position.x - move.x, position.y - move.y, position.z - move.z);

        for (int i = 0; i < objects.size(); i++)
        {
            TimelineObject ob = (TimelineObject) objects.elementAt(i);
            ob.moveBy(move);
        }
    }

    public int init() 
    { 
        super.init();
        return 0;
    }

    public void setSpeed(float s)
    {
        speed = s;
    }

    public float getSpeed()
    {
        return speed;
    }

    /**
     * Drops every entry, then leaves the render list if registered.
     */
    public void delete()
    {
        super.delete();
        objects = null;
        if (render_index > -1)
        {
            removeFromRenderEventList(this);
        }
    }

    /**
     * Rebuilds one entry per saved object; entries whose object could not be resolved are dropped.
     * Clearing object_hash afterwards keeps a later call from adding the same entries again.
     */
    public void postLink()
    {
        try
        {

            Enumeration e = object_hash.elements();

            while (e.hasMoreElements())
            {
                TimelineObject ob = new TimelineObject();

                ob.setCurrentState(e.nextElement());
                if (ob.object != null)
                    objects.addElement(ob);
            }
            object_hash = null;
            super.postLink();
        }
        catch (Exception e)
        {
            out(e);
        }
    }

    /**
     * Saves name, position and a table from each tracked object's key to its entry state, the
     * layout that setCurrentState and postLink read back.
     */
    public Object getCurrentState()
    {
        Hashtable h = new Hashtable();

        {
            h.put("objectName", objectName);
            h.put("position", position.getArray());

            {
                Hashtable objs = new Hashtable();

                for (int i = 0; i < objects.size(); i++)
                {
                    TimelineObject o = (TimelineObject) objects.elementAt(i);
                    objs.put(new Integer(o.object.getKey()), o.getCurrentState());
                }
                h.put("objects", objs);
            }
        }

        return h;
    }

    /**
     * Entries are not rebuilt here; postLink must run afterwards to turn object_hash into
     * TimelineObjects.
     */
    public void setCurrentState(Object ret)
    {
        try
        {
            Hashtable h = (Hashtable) ret;

            setName((String) h.get("objectName"));
            setPosition((float[]) h.get("position"));
            object_hash = (Hashtable) h.get("objects");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Stops playback if registered, then starts every entry for editing without joining the render
     * event list; endDrag releases the references again.
     */
    public void startDrag()
    {
        if (render_index > -1)
        {
            stop();
        }

        for (int i = 0; i < objects.size(); i++)
        {
            TimelineObject o = (TimelineObject) objects.elementAt(i);
            o.start();
        }
    }
    
    /**
     * Adds a keyframe at time to every controller of the one object; false when the object is not
     * tracked.
     */
    public boolean addKeyFrameToObject(IEditorObject obj, float time)
    {
        TimelineObject t = getTimelineObject(obj.getKey());

        if (t == null)
            return false;

        return t.addKeyFrame(time);
    }
}
