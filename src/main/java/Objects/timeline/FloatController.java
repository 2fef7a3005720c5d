/*
 * Animates one float field of an object through keyframes reached by reflection, either blending
 * linearly between keys or stepping from one to the next. Edits change a linked list kept sorted
 * by time, then refresh the parallel times and vals arrays that update and the property list read.
 * start plays the keys in order, optionally blending from the field's current value toward the
 * first key. runToKey blends from the current value to one chosen key over a given number of
 * seconds. The first update after either captures its starting values through the first flag, so
 * one of them must come before update.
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
public final class FloatController implements Timeline.IController, Comparator
{
	Object		obj;
	String		fieldname;
	Field		field;

	float		curr = 0.0f;
	LinkedList		keyframes;
	float		times[];
	float		vals[];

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
		float	val;

		keyFrame(float time, float val)
		{
			this.time = time;
			this.val = val;
		}

	}

	/**
	 * Type 0 blends linearly between keys and type 1 holds each key's value; any other value makes
	 * valAtTime return 0 and update write nothing.
	 */
	int		type = 0;
	/**
	 * When true, playback before the first key blends from the field's starting value toward that
	 * key instead of waiting without writing.
	 */
	boolean	interpToFirstKey = true;

	public boolean setInterpolationType(int t)
	{
		type = t;
		return true;
	}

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
		vals = new float[times.length];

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
	public void setFromArrays(float[] times, float[] vals)
	{
		this.times = new float[times.length];
		this.vals = new float[vals.length];
		System.arraycopy(times, 0, this.times, 0, times.length);
		System.arraycopy(vals, 0, this.vals, 0, vals.length);
	}



	/**
	 * Accepts a Float or an Integer; any other type leaves the key unchanged and still returns
	 * true.
	 */
	public boolean setKeyFrameVal(int index, Object val)
	{
		try
		{
			keyFrame k = (keyFrame)keyframes.get(index);
			if(k==null)
				return false;
			if(val instanceof Float)
				k.val = ((Float)val).floatValue();
			else if(val instanceof Integer)
				k.val = ((Integer)val).floatValue();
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


	/**
	 * i1 and i2 index the keys around curr during playback, and targetKey stays -1 unless runToKey
	 * is running; v1, v2, t1 and t2 hold the segment being blended, and first marks that the next
	 * update must capture the starting value.
	 */
	int			i1=0, i2=1,targetKey=-1;
	float 		targetTime = 0.0f;
	float 		v1,v2,t1,t2;
	boolean		first;


	public FloatController(Object obj, String fieldname, Field field, boolean addTwoKeys)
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
	 * k1 ends as the last key at or before time and k2 as the first key after it; outside the keys
	 * both point to the end key, giving r 0. With keys (0, 0) and (2, 10), time 0.5 gives 2.5 in
	 * type 0 and 0 in type 1, and an empty list yields 0.
	 */
	float valAtTime(float time)
	{
		try
		{
			keyFrame k1=null, k2=null;
			ListIterator li = keyframes.listIterator();

			while(li.hasNext())
			{
				k2 = (keyFrame)li.next();
				if(time<k2.time)
					break;
				k1 = k2;
			}
			if(k1==null)
				k1 = k2;

			float r=0;

			if(type == 0)	{
				r = (k1==k2) ? 0 : (time-k1.time)/(k2.time-k1.time);
				r = (k2.val-k1.val)*r+k1.val;
			} else if(type == 1)	{
				r = k1.val;
			}

			return r;
		}
		catch(Exception e)
		{
			GameObject.out(e);
			return 0;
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
	 * change the curve.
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
		//fix the current value and target value
		first = true;
	}


	public boolean update(Object obj, float deltaTime)
	{
		try {
		curr += deltaTime;

		// Reading the last key's time means an empty times array throws here and update returns
		// false.
		float lastTime = times[times.length-1];

		boolean update=false;

		if(targetKey > -1)	{
			if(targetKey < times.length)	{

				// The run starts from whatever the field holds on its first update, treated as
				// time 0, and ends at the target key's value at targetTime.
				if(first)	{
					v1 = ((Float)field.get(obj)).floatValue();
					t1 = 0;
					t2 = targetTime;
					v2 = vals[targetKey];
					first = false;
				}
				//interpolate to the value
				if(curr > targetTime)	{
					// After this point, the next call returns false. Step mode writes the target.
					targetKey = times.length;//we're done
					curr = targetTime;
					v1 = v2;
					update = true;
				}
			} else return false;
		} else {
			if(curr < times[0])	{
				if(interpToFirstKey)	{
					if(first)	{
						t1 = 0;
						v1 = ((Float)field.get(obj)).floatValue();
						t2 = times[0];
						v2 = vals[0];
						first = false;
					}
				} else return true;
			} else {
				// Clamping makes the final call land exactly on the last key, so the check at the
				// end then returns false.
				if(curr > lastTime)
					curr = lastTime;

				// Moves i2 to the first key at or after curr, and update records that a key was
				// passed; with times {0, 1, 2} and curr jumping from 0.5 to 1.5, i2 goes from 1 to
				// 2 and i1 becomes 1.
				while(curr > times[i2]) {
					i2++;
					update = true;
				}
				i1 = i2-1;

				t1 = times[i1];
				t2 = times[i2];
				v1 = vals[i1];
				v2 = vals[i2];
			}
		}

		float val = 0;
		if(type == 0)	{
			// If t1=1, t2=3, v1=0, v2=10 and curr=2, then r=0.5 and val=5. Keys that share a time,
			// or a run to a key in no time, make r 1.
			float r = (t2 > t1) ? (curr-t1)/(t2-t1) : 1;
			val = (v2-v1)*r + v1;
			field.set(obj, new Float(val));
		}	else if(type == 1)	{
			// Step mode writes, and notifies the object, only on calls where a key was passed,
			// while linear mode writes every call without notifying.
			if(update) {
				field.set(obj, new Float(v1));
				((IEditorObject)obj).NotifyPropertyChanged(fieldname);
			}
		}

		// A run to a key also ends through this test, comparing curr with the last key's time
		// rather than with targetTime.
		if(curr < lastTime)	return true;
		} catch(Exception e)	{GameObject.out(e);return false;}
		return false;
	}

	public void addPositionOffset(cVector offset)
	{

	}

	float currentVal()
	{
		try	{return ((Float)field.get(obj)).floatValue();	}
		catch(Exception e)	{GameObject.out(e);	return 0.0f;	}
	}


	void setKeyFrameValue(int frame, float val)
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
		i2 = 1;
		active = true;
		first = true;
	}

	public void	deleteKeyFrame(int index)
	{
		keyframes.remove(index);
		buildArrays();
	}



	/**
	 * Any property name not matched below is ignored but still returns true.
	 */
	public boolean setKeyFrameProperty(int index, String prop, String val)
	{
		try
		{
			if(prop.equals("Value"))
				setKeyFrameValue(index, Float.valueOf(val).floatValue());
			if(prop.equals("Time"))
				setKeyFrameTime(index, Float.valueOf(val).floatValue());
			if(prop.equals("Interpolation"))
				type = Integer.parseInt(val);
			if(prop.equals("Interp To First Key"))
				interpToFirstKey = Boolean.valueOf(val).booleanValue();
			return true;
		}
		catch(Exception e)	{GameObject.out(e); return false;}
	}


	/**
	 * A negative key asks for the controller-wide settings, named as setKeyFrameProperty accepts
	 * them.
	 */
	public String[] getKeyFramePropertyList(int key)
	{
		try {
			if(key < 0)
				return new String[]{"Interpolation:"+type, "Interp To First Key:"+interpToFirstKey};
			return new String[]{"Value:"+vals[key], "Time:"+times[key], "Controller:Float"};
		} catch(Exception e){ GameObject.out(e); return null;}
	}


	public boolean setKeyFrameTime(int iframe, float t)
	{
		// Removing and reinserting keeps the list sorted, so the key's index can change once its
		// time moves.
		keyFrame k = (keyFrame)keyframes.remove(iframe);
		if(k==null)
			return false;
		k.time = t;
		keyframes.addAscending(k, this);
		buildArrays();
		return true;
	}

	/**
	 * Refreshes the arrays from the list and stores them themselves, not copies, along with the
	 * interpolation type and first-key flag.
	 */
	public Object getCurrentState()
	{
		FloatController cont = this;
		Hashtable props = new Hashtable();
		cont.buildArrays();
		props.put("times", cont.times);
		props.put("vals", cont.vals);
		props.put("type", new Integer(cont.type));
		props.put("interpToFirstKey", new Boolean(cont.interpToFirstKey));
		return props;
	}

	/**
	 * Expects all four entries that getCurrentState writes; the arrays are copied, and the list is
	 * not rebuilt here.
	 */
	public void setCurrentState(Object inst)
	{
		FloatController cont = this;
		Hashtable state = (Hashtable)inst;
		cont.type = ((Integer)state.get("type")).intValue();
		cont.interpToFirstKey = ((Boolean)state.get("interpToFirstKey")).booleanValue();
		float[] t =(float[])state.get("times");
		float[] v =(float[])state.get("vals");
		cont.setFromArrays(t,v);
	}

	public boolean	setPropFromKeyVal(int index)
	{
		try
		{
			field.set(obj, new Float(vals[index]));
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
