package Utils.Collections;

/**
 * Walks a List in both directions. setHead and setTail rewind to before the first or after the
 * last element, so one iterator can be reused for the life of its list.
 */
public interface ListIterator extends Iterator
{
	public boolean hasPrevious();
	public Object previous();
	public int nextIndex();
	public int previousIndex();
	/**
	 * Replaces the element last returned.
	 */
	public void set(Object obj);
	public void add(Object obj);
	/**
	 * Puts obj before the current element.
	 */
	public void insert(Object obj);
	/**
	 * Puts obj after the current element.
	 */
	public void append(Object obj);
	public void setHead();
	public void setTail();
}
