/*
 * Drives one boolean field of an object through keyframes, each a time and a value, reading and
 * writing the field by reflection. Edits change the linked list, which is kept sorted by time, and
 * then refresh the parallel times and vals arrays. update, getKeyFrameVal and the property list
 * read those arrays. start plays the keys in order, writing each value once its time has passed.
 * runToKey instead waits a given number of seconds and then writes one chosen key. update returns
 * true while work remains and false once finished.
 */
package Objects.timeline;

import BaseClasses.GameObject;
import BaseClasses.IEditorObject;

import Objects.Timeline;

import Utils.Collections.Comparator;
import Utils.Collections.LinkedList;
import Utils.Collections.ListIterator;
import Utils.Geom.cVector;

import java.lang.reflect.Field;
import java.util.Hashtable;

/*
	Controllers operate on timelines, they animate objects,
	or editing code
*/
public final class BooleanController implements Timeline.IController, Comparator
{
	Object		obj;
	String		fieldname;
	Field		field;

	float		curr = 0.0f;
	/**
	 * The list is the editable form of the keys; times and vals hold the same keys in the same
	 * ascending order, index for index.
	 */
	LinkedList		keyframes;
	float[]		times;
	boolean[]		vals;

	/**
	 * Scales the time difference by 10000 before truncating to int, so times 0.25 and 0.5 give
	 * -2500, while keys closer than 0.0001 compare equal.
	 */
	public int compare(Object o1, Object o2)	{
		keyFrame k1 = (keyFrame)o1;
		keyFrame k2 = (keyFrame)o2;
		return (int)((k1.time-k2.time)*10000);
	}

	boolean active = false;

	class keyFrame
	{
		float	time;
		boolean	val;

		keyFrame(float time, boolean val)
		{
			this.time = time;
			this.val = val;
		}

	}

	/**
	 * Rebuilds the list from the arrays; with no arrays the list is left empty, and vals must be
	 * at least as long as times.
	 */
	public void buildList()
	{
		keyframes = new LinkedList();
		if(times==null)		return;

		for(int i=0; i<times.length; i++)
			keyframes.addAscending(new keyFrame(times[i], vals[i]), this);

	}

	public void buildArrays()
	{
		times = new float[keyframes.size()];
		vals = new boolean[times.length];

		int i=0;
		keyFrame k;
		for(ListIterator li = keyframes.listIterator(); li.hasNext(); i++)
		{
			k = (keyFrame)li.next();
			times[i] = k.time;
			vals[i] = k.val;
		}
	}

	/**
	 * Copies both arrays but leaves the list untouched, so buildList must run before list edits or
	 * valAtTime see these keys.
	 */
	public void setFromArrays(float[] times, boolean[] vals)
	{
		this.times = new float[times.length];
		this.vals = new boolean[vals.length];
		System.arraycopy(times, 0, this.times, 0, times.length);
		System.arraycopy(vals, 0, this.vals, 0, vals.length);
	}



	/**
	 * A val that is not a Boolean leaves the key unchanged yet still returns true; a bad index is
	 * caught and gives false.
	 */
	public boolean setKeyFrameVal(int index, Object val)
	{
		try
		{
			keyFrame k = (keyFrame)keyframes.get(index);
			if(k==null)
				return false;
			if(val instanceof Boolean)
				k.val = ((Boolean)val).booleanValue();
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
		return ""+vals[index];
	}


	int			i1=0, i2=0,targetKey=-1;
	float 		targetTime = 0.0f;

	/**
	 * With addTwoKeys the list starts with keys at times 0 and 1, both holding the field's current
	 * value; without it keyframes stays null until buildList runs.
	 */
	public BooleanController(Object obj, String fieldname, Field field, boolean addTwoKeys)
	{
		this.obj = obj;
		this.fieldname = fieldname;
		this.field = field;
		if(addTwoKeys)	{
			keyframes = new LinkedList();
			keyframes.addAscending(new keyFrame(0.0f, currentVal()), this);
			keyframes.addAscending(new keyFrame(1.0f, currentVal()), this);
		}
	}

	/**
	 * Steps rather than blends: returns the value of the last key at or before time, or of the
	 * first key when time is earlier than every key, while an empty list throws inside and yields
	 * false.
	 */
	boolean valAtTime(float time)
	{
		try
		{
			keyFrame k1=null, k2=null;
			ListIterator li = keyframes.listIterator();

			while(li.hasNext())
			{
				k2 = (keyFrame)li.next();
				if(k1!=null && time<k2.time)
					break;
				k1 = k2;
			}
			return k1.val;
		}
		catch(Exception e)
		{
			GameObject.out(e);
			return false;
		}
	}

	public boolean setKeyValFromProp(int index)
	{
		setKeyFrameValue(index, currentVal());
		buildArrays();
		return true;
	}

	/**
	 * The new key takes the value the timeline already had at that time, so adding it does not
	 * change what playback writes.
	 */
	public void addKeyFrame(float time)
	{
		keyframes.addAscending(new keyFrame(time, valAtTime(time)), this);
		buildArrays();
	}


	public void	runToKey(int index, float seconds)
	{
		curr = 0.0f;
		i1=0;i2=0;
		targetKey = index;
		targetTime = seconds;
		active = true;
	}

	public boolean update(Object obj, float deltaTime)
	{
		try {
		curr += deltaTime;

		if(targetKey > -1)	{
			if(targetKey < times.length)	{

				if(curr >= targetTime)	{
					field.set(obj, new Boolean(vals[targetKey]	));
					((IEditorObject)obj).NotifyPropertyChanged(fieldname);
					// Pushing targetKey past the end sends later calls to the return false below
					// without writing again.
					targetKey = times.length+1;
				} else return true;
				return false;
			}
			return false;
		} else {
			// With times {0, 1}, a call at curr 0.5 writes vals[0] and leaves i1 at 1, and a later
			// call at curr 1.2 writes vals[1] and returns false because no keys remain.
			if(curr < times[0])
				return true;
			else while(times[i1] <= curr)	{
				field.set(obj, new Boolean(vals[i1]	));
				((IEditorObject)obj).NotifyPropertyChanged(fieldname);
				// advance past the key that has been reached
				i1++;
				if(i1 >= vals.length)
					return false;
			}
		}
		} catch(Exception e)	{GameObject.out(e);return false;}

		return true;
	}

	public void addPositionOffset(cVector offset)
	{

	}

	boolean currentVal()
	{
		try	{ return ((Boolean)field.get(obj)).booleanValue();	}
		catch(Exception e)	{GameObject.out(e);	return false;	}
	}


	void setKeyFrameValue(int frame, boolean val)
	{
		keyFrame k = (keyFrame)keyframes.get(frame);
		if(k!=null)
			k.val = val;
		buildArrays();
	}


	/**
	 * Gives the field name followed by each key time, colon separated, without the values.
	 */
	public String getDataString()
	{
		String data = fieldname;
		for(int i=0; i<times.length; i++)
			data += ":"+times[i];
		return data;
	}

	public void start()
	{
		curr = 0.0f;
		i1 = 0;
		i2 = 0;
		targetKey = -1;
		active = true;
	}

	public void	deleteKeyFrame(int index)
	{
		keyframes.remove(index);
		buildArrays();
	}



	/**
	 * Only Value and Time are acted on; any other name is ignored but still returns true.
	 */
	public boolean setKeyFrameProperty(int index, String prop, String val)
	{
		try
		{
			if(prop.equals("Value"))
				setKeyFrameValue(index, Boolean.valueOf(val).booleanValue());
			if(prop.equals("Time"))
				setKeyFrameTime(index, Float.valueOf(val).floatValue());
			return true;
		}
		catch(Exception e)	{GameObject.out(e); return false;}
	}


	public String[] getKeyFramePropertyList(int key)
	{
		try {
			return new String[]{"Value:"+vals[key], "Time:"+times[key], "Controller:Boolean"};
		} catch(Exception e){ GameObject.out(e); return null;}
	}


	/**
	 * Removing and reinserting keeps the list sorted, so the key's index can change once its time
	 * moves.
	 */
	public boolean setKeyFrameTime(int iframe, float t)
	{
		keyFrame k = (keyFrame)keyframes.remove(iframe);
		if(k==null)
			return false;
		k.time = t;
		keyframes.addAscending(k, this);
		buildArrays();
		return true;
	}

	/**
	 * Refreshes the arrays from the list and stores them themselves, not copies; setCurrentState
	 * copies them back through setFromArrays.
	 */
	public Object getCurrentState()
	{
		BooleanController cont = this;
		Hashtable state = new Hashtable();
		cont.buildArrays();
		state.put("times", cont.times);
		state.put("vals", cont.vals);
		return state;
	}

	public void setCurrentState(Object state)
	{
		Hashtable s = (Hashtable)state;
		float[] t =(float[])s.get("times");
		boolean[] v =(boolean[])s.get("vals");

		setFromArrays(t,v);
	}

	public boolean	setPropFromKeyVal(int index)
	{
		try
		{
			field.set(obj, new Boolean(vals[index]));
			return true;
		} catch(Exception e)	{	GameObject.out(e);	return false;	}

	}

	/**
	 * Returns the index of the first key whose time lies strictly within tolerance of time, or -1.
	 */
	public int getKeyFrameIndex(float time, float tolerance)
	{
		int i=0;
		for(ListIterator li = keyframes.listIterator(); li.hasNext(); i++)
			if(Math.abs(((keyFrame)li.next()).time - time) < tolerance)
				return i;
		return -1;
	}

	public String getFieldName()
	{
		return fieldname;
	}



}
