package Utils.Collections;

/**
 * An ordered Collection whose elements are reached by index.
 */
public interface List extends Collection
{
	public Object get(int index);
	public Object set(int index, Object obj);
	public void add(int index, Object obj);
	public Object remove(int index);
	public int indexOf(Object obj);
	public int lastIndexOf(Object obj);
	public List subList(int from, int to);
	public ListIterator listIterator();
	public ListIterator listIterator(int index);
}
