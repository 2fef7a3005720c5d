/*
 * Array-backed list that stores elements in objs, with cptr as the element count and mptr as the
 * capacity that ensureCapacity compares against. Lookups compare by identity (==), not equals.
 * remove fills the freed slot with the last element, so order is not kept. Several List methods
 * return fixed values or null instead of acting.
 */
package Utils.Collections;

final public class ArrayList implements List {
	/**
	 * Backing array: only indexes below cptr hold elements, and its length can exceed the count.
	 */
	public Object objs[];

	public boolean removeAll(Collection col)
	{
		return false;
	}

	// copies the elements in [c1, c2) into a new list
	public List subList(int c1, int c2)
	{
		// Example: c1 2 and c2 5 give a list of capacity 4 holding objs[2], objs[3] and objs[4],
		// with size 3.
		ArrayList newobjs = new ArrayList(c2-c1+1);
		for (int i = c1; i < c2; i++)
			newobjs.objs[i - c1] = this.objs[i];
		newobjs.cptr = c2 - c1;

		return newobjs;
	}

	public Object[] toArray()
	{
		// Returns the backing array itself, so its length is the capacity and writing to it
		// changes the list.
		return this.objs;
	}

	public Object[] toArray(Object[] ref)
	{
		// ref must have at least cptr slots, or arraycopy throws IndexOutOfBoundsException.
		System.arraycopy(this.objs, 0, ref, 0, cptr);
		return ref;
	}

	public void ensureCapacity(int c)
	{
		// Reallocates to exactly c whenever mptr <= c. Example: cptr 3 and mptr 3, so add calls
		// ensureCapacity(4); 3 <= 4, so objs becomes length 4 and mptr 4.
		if (mptr <= c)
		{
			Object[] objs = new Object[c];
			System.arraycopy(this.objs, 0, objs, 0, cptr);
			this.objs = objs;
		}
		else
			return;

		mptr = c;
	}

	public Object get(int c)
	{
		return this.objs[c];
	}

	public Object set(int c, Object ref)
	{
		this.objs[c] = ref;
		return ref;
	}

	// cptr: number of elements, mptr: current capacity
	private int cptr = -1;
	private int mptr = -1;

	public ArrayList()
	{
		// mptr starts at 0 even though the array holds 2 slots, so the first add reallocates.
		objs = new Object[2];
		mptr = 0;
		cptr = 0;
	}

	public void add(int index, Object ref)
	{
		// Shifts later elements up by one and counts the inserted element in cptr.
		this.ensureCapacity(this.cptr + 1);
		// index must lie in 0..cptr; otherwise the copy length or start is out of range and
		// arraycopy throws.
		System.arraycopy(this.objs, index, this.objs, index + 1, this.cptr - index);
		this.objs[index] = ref;
		this.cptr += 1;
	}

	public boolean add(Object ref)
	{
		this.ensureCapacity(this.cptr + 1);

		this.objs[cptr] = ref;
		this.cptr += 1;

		return true;
	}

	public ArrayList(Collection col)
	{
		// Sized to the collection, but mptr is 0, so addAll still reallocates to exactly
		// col.size().
		objs = new Object[col.size()];

		mptr = 0;
		cptr = 0;

		this.addAll(col);
	}

	public ArrayList(int tsize)
	{
		objs = new Object[tsize];

		mptr = 0;
		cptr = 0;
	}

	public boolean addAll(Collection collection)
	{
		Collection col = collection;

		Iterator ref = col.iterator();
	
		// Reserves room for col.size() elements; the loop then relies on the iterator yielding no
		// more than that many.
		this.ensureCapacity(cptr+col.size());

		while (ref.hasNext())
		{
			Object ob = ref.next();
			this.objs[cptr++] = ob;
		}
		return true;
	}

	public boolean addAll(ArrayList ref)
	{
		this.ensureCapacity(this.cptr+ref.cptr);

		// Copies ref's first cptr elements straight after this list's last element.
		System.arraycopy(ref.objs, 0, this.objs, this.cptr, ref.cptr);
		this.cptr += ref.cptr;

		return true;
	}

	public boolean contains(Object obj)
	{
		int i = cptr - 1;
		while (i >= 0)
			if (this.objs[i] == obj)
				return true;
			else
				--i;

		return false;
	}

	public int size()
	{
		return this.cptr;
	}

	public boolean addAll(int i, Collection collection)
	{
		return false;
	}

	public int indexOf(Object obj)
	{
		int i = 0;
		for (; i < this.cptr; ++i)
			if (objs[i] == obj)
				return i;

		return -1;
	}

	public boolean equals(Object obj)
	{
		// Equal only to the same instance; contents are not compared.
		if (this != obj)
			return false;

		return true;
	}

	public Iterator iterator()
	{
		// no iterator support
		return null;
	}

	public boolean containsAll(Collection collection)
	{
		return false;
	}

	public void clear()
	{
		// The array is kept, but with mptr 0 the next add reallocates it.
		this.cptr = 0;
		this.mptr = 0;
	}

	public int lastIndexOf(Object obj)
	{
		int i = cptr - 1;
		while (i >= 0)
			if (this.objs[i] == obj)
				return i;
			else
				--i;

		return -1;
	}

	public boolean isEmpty()
	{
		if (this.cptr != 0)
			return false;

		return true;
	}

	public ListIterator listIterator() 
	{
		return null;
	}

	public ListIterator listIterator(int index) {
		return null;
	}

	// the last element is moved into the freed slot, so order is not kept
	public Object remove(int index)
	{
		Object ref = this.objs[index];
		this.objs[index] = this.objs[--this.cptr];
		return ref;
	}

	public boolean remove(Object ref)
	{
		int i = cptr - 1;

		while (i >= 0)
			if (this.objs[i] == ref)
			{
				this.objs[i] = this.objs[--this.cptr];
				return true;
			}
			else
				--i;

		return false;
	}
}
