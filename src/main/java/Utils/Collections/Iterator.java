package Utils.Collections;

/**
 * Walks the elements of a Collection one at a time.
 */
public interface Iterator
{
	public boolean hasNext();
	public Object next();
	/**
	 * Removes the element last returned by next.
	 */
	public void remove();
}
