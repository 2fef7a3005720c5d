package Utils.Collections;

/**
 * Walks a List. setHead rewinds to before the first element, so one iterator can be reused for
 * the life of its list.
 */
public interface ListIterator extends Iterator
{
	public void setHead();
}
