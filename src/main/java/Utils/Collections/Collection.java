package Utils.Collections;

/**
 * A group of elements. Implemented by ArrayList, LinkedList and cConfig.
 */
public interface Collection
{
	public int size();
	public boolean isEmpty();
	public boolean contains(Object obj);
	public boolean containsAll(Collection collection);
	public boolean add(Object obj);
	public boolean addAll(Collection collection);
	public boolean remove(Object obj);
	public boolean removeAll(Collection collection);
	public void clear();
	public Object[] toArray();
	public Object[] toArray(Object[] ref);
	public Iterator iterator();
}
