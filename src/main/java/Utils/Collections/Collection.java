package Utils.Collections;

/**
 * A group of elements. Implemented by ArrayList, LinkedList and cConfig.
 */
public interface Collection
{
	public int size();
	public Iterator iterator();
}
