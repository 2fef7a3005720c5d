package Utils.Collections;

/**
 * Orders two elements for LinkedList.addAscending and addDescending.
 */
public interface Comparator
{
	/**
	 * Negative when o1 comes before o2, zero when equal, positive when after.
	 */
	public int compare(Object o1, Object o2);
}
