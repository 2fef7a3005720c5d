/*
 * Contract for Heap entries; isGreaterThan decides which item pops first.
 */
package Utils.DlMgr;

public interface HeapItem
{
	public void print();
	public boolean isGreaterThan( HeapItem other );
};
