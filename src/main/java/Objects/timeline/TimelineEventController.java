/*
 * Schedules named timeline events: each keyframe pairs a time with a string, and as playback time
 * accumulates, update posts each string to the owning Timeline once its time is reached. Keyframes
 * live in a LinkedList kept ascending by compare, and the times and vals arrays mirror it. Editing
 * methods change the list and then call buildArrays, while update and the property getters read
 * only the arrays. runToKey switches update to posting one chosen key's event after a delay
 * instead of walking the keys.
 */
package Objects.timeline;

import BaseClasses.GameObject;

import Objects.Timeline;

import Utils.Collections.Comparator;
import Utils.Collections.LinkedList;
import Utils.Collections.ListIterator;
import Utils.Geom.cVector;

import java.lang.reflect.Field;
import java.util.Hashtable;

public final class TimelineEventController implements Timeline.IController, Comparator	
{
	Timeline timeline;
	String fieldname;
	
	float curr = 0;	
	LinkedList keyframes;
	/**
	 * Copy of the key times in list order, refreshed by buildArrays or setFromArrays; update
	 * indexes it directly, so it must be built before playback.
	 */
	float[] times;		
	public String[] vals;	

	boolean active = false;	
	int type = 0;
	/**
	 * -1 means normal playback; runToKey sets a key index, and update moves it past the end once
	 * that key's event is posted.
	 */
	int targetKey = -1;
	float targetTime = 0f;
	/**
	 * Index of the next key whose event update has not posted yet; reset by start and runToKey.
	 */
	int keyIndex = 0;
	
	public boolean setInterpolationType(int type)
	{
		this.type = type;
		return true;
	}
	
	/**
	 * Rebuilds the sorted list from the arrays, for example after setCurrentState; with no arrays
	 * the list is left empty.
	 */
	public void buildList()
	{
		keyframes = new LinkedList();
		if(times == null)
			return;
		
		for(int i=0; i<times.length; i++)
			keyframes.addAscending(new keyFrame(times[i], vals[i]), this);
	}
	/**
	 * Copies the list into parallel arrays in ascending time order, so index i in times and vals
	 * matches position i in the list.
	 */
	public void buildArrays() 
	{
		times = new float[keyframes.size()];
		vals = new String[times.length];
		ListIterator itr = keyframes.listIterator();
		int count = 0;
		while(itr.hasNext())
		{
			keyFrame k = (keyFrame)itr.next();
			times[count] = k.time;
			vals[count] = k.val;
			count++;
		}
	}
	
	public void setFromArrays(float[] times, String[] vals)
	{
		this.times = new float[times.length];
		this.vals = new String[vals.length];
		System.arraycopy(times, 0, this.times, 0, times.length);
		System.arraycopy(vals, 0, this.vals, 0, vals.length);
	}

	
	public boolean setKeyFrameVal(int index, Object val) 
	{
		try
		{
			keyFrame k = (keyFrame)keyframes.get(index);
			if(k == null)
				return false;
				
			// Values that are not Strings are ignored, but the call still rebuilds the arrays and
			// reports success.
			if(val instanceof String)
			{
				k.val = (String)val;	
			}
			
			buildArrays();
			return true;
		}
		catch(Exception e)
		{
			GameObject.out(e);
			return false;
		}		
	}
	public Object getKeyFrameVal(int index)
	{	
		// Concatenation turns a null event name into the text 'null'.
		return ""+vals[index];
	}

	
	public TimelineEventController(Timeline timeline, String fieldname, Field field, boolean setDefaultKeys)
	{
		this.timeline = timeline;
		this.fieldname = fieldname;
		
		if(setDefaultKeys)
		{
			keyframes = new LinkedList();
			// Default keys at times 0 and 1 carry no event name.
			keyframes.addAscending(new keyFrame(0f, null), this);
			keyframes.addAscending(new keyFrame(1f, null), this);
		}
					
	}

	
	/**
	 * Returns the value of the last key at or before time; the first key is taken unconditionally,
	 * so a time before it still yields the first key's value. With an empty list keyBefore stays
	 * null, the dereference throws, and null is returned.
	 */
	String valAtTime(float time)
	{
		try
		{
			ListIterator itr = keyframes.listIterator();
			
			keyFrame keyBefore = null;
			keyFrame keyAfter = null;
			
			while(itr.hasNext())
			{
				keyAfter = (keyFrame)itr.next();
				if(keyBefore != null && time < keyAfter.time)
				{
					break;
				}
				keyBefore = keyAfter;
			}
	
			return keyBefore.val;			
		}
		catch(Exception e)
		{
			GameObject.out(e);
			return null;
		}
	}

	public boolean setKeyValFromProp(int keyFrameIndex)
	{
		return true;
	}

	public void addKeyFrame(float time)
	{
		keyframes.addAscending(new keyFrame(time, valAtTime(time)), this);
		buildArrays();
	}

	/**
	 * Because curr restarts at zero, targetTime is measured from the first update after this call.
	 */
	public void runToKey(int targetKey, float targetTime)
	{
		curr = 0;
		keyIndex = 0;
		this.targetKey = targetKey;
		this.targetTime = targetTime;
		active = true;		
	}
	
	public boolean update(Object obj, float t)
	{
		try
		{
			// An empty key set posts nothing.
			if(times.length < 1)
				return false;
			
			curr+= t;
			
			if(targetKey > -1)
			{
				if(targetKey >= times.length)
					return false;
				
				if(curr >= targetTime)
				{
					timeline.postEvent(vals[targetKey], null);
					// Any value at or above times.length makes the bounds check above return false
					// on every later call, so the event fires only once.
					targetKey = times.length+1;
					return false;
				}

				return true;
			}
	
			if(curr < times[0])
				return true;
				
			// Posts every key whose time has been reached, in order, so a large step can post
			// several events in one call. Example: times {0.5, 1, 2} with curr jumping from 0 to
			// 1.2 posts the first two and returns true.
			while(keyIndex < vals.length)
			{
				if(times[keyIndex] <= curr)
				{
					timeline.postEvent(vals[keyIndex++], null);
				}
				else return true;
			}
			
			// All events have been posted
			return false;	
		}
		catch(Exception e)
		{
			GameObject.out(e);
			return false;
		}
    }
    
    public void addPositionOffset(cVector off)
    {
    }

	void setKeyFrameValue(int index, String val)
	{
		keyFrame k = (keyFrame)keyframes.get(index);
		if(k != null)
			k.val = val;
			
		buildArrays();					
	}
	/**
	 * Produces the field name followed by each key time, e.g. a field 'name' with keys at 0 and 1
	 * gives 'name:0.0:1.0'.
	 */
	public String getDataString()
	{
		String toret = fieldname;
		for(int i=0;i<times.length; i++)
			toret += ":"+times[i];
		return toret;
	}

	public void start()
	{
		curr = 0f;
		keyIndex = 0;
		active = true;
	}
	/**
	 * Scales the difference by 10000 before truncating to int, so 0.25 against 0.5 gives -2500,
	 * and times closer than 0.0001 compare as equal.
	 */
	public int compare(Object k1, Object k2)
	{
		return (int)((((keyFrame)k1).time - ((keyFrame)k2).time)*10000f);
	}

	public void deleteKeyFrame(int index)
	{
		keyframes.remove(index);
		buildArrays();
	}


	public boolean setKeyFrameProperty(int index, String key, String val)
	{	
		try
		{		
			if(key.equals("Value"))
			{
				setKeyFrameValue(index, val);					
			}
			
			if(key.equals("Time"))
			{
				setKeyFrameTime(index, Float.valueOf(val).floatValue());
			}
	
			return true;
		}
		catch(Exception e)
		{
			GameObject.out(e);
			return false;
		}		
			
	}
	public String[] getKeyFramePropertyList(int index)
	{
		try
		{
			return new String[]  
			{
				"Value:"+vals[index],
				"Time:"+times[index],
				"Controller:Timeline Events"
			};
		}
		catch(Exception e)
		{
			GameObject.out(e);
			return null;
		}
	}
	
	/**
	 * Removing and reinserting keeps the list sorted after the time changes; the key's index may
	 * shift as a result.
	 */
	public boolean setKeyFrameTime(int index, float time)
	{
		keyFrame k = (keyFrame)keyframes.remove(index);
		if(k == null)
			return false;
		
		k.time = time;
		keyframes.addAscending(k, this);
 	        			
		buildArrays();
		return true;
	}
	
	/**
	 * Stores references to the current arrays; since buildArrays allocates new arrays, later edits
	 * leave the snapshot unchanged.
	 */
	public Object getCurrentState()
	{
		buildArrays();
		Hashtable hash = new Hashtable();
		hash.put("times", times);
		hash.put("vals", vals);
		return hash;
	}
	public void setCurrentState(Object state)
	{
		// Only the arrays are replaced, as copies; buildList must be called afterwards for the
		// keyframe list to match.
		Hashtable hash = (Hashtable)state;
		setFromArrays(	(float[])hash.get("times") ,  
						(String[])hash.get("vals")); 
	}
	
	public boolean setPropFromKeyVal(int keyFrameIndex)
	{
		try
		{
			// Fires the key's event immediately instead of assigning a property.
			timeline.postEvent(vals[keyFrameIndex], null);
			return true;
		}
		catch(Exception e)
		{
			GameObject.out(e);
			return false;
		}
	}
	/**
	 * Returns the list position of the first key strictly within timeThreshold of time, or -1 if
	 * none is.
	 */
	public int getKeyFrameIndex(float time, float timeThreshold) 
	{
		ListIterator itr = keyframes.listIterator();
	
		int count = 0;
		while(itr.hasNext())
		{
			keyFrame k = (keyFrame)itr.next();
			if(Math.abs(k.time - time) < timeThreshold)
				return count;
			count++;
		}
		
		return -1;
	}
	public String getFieldName()
	{
		return fieldname;
	}	
	
	class keyFrame	
	{
		keyFrame(float time, String val)
		{
			this.time = time;
			this.val = val;
		}
		float time;
		String val;
	}
}
