/*
 * Keeps a reference count that AddRef raises and Release lowers, each returning the new count. The
 * constructor ignores its bounds and RemoveObject reports true without changing anything. After
 * delete, AddObject returns null.
 */
package QuadTree;

import Utils.Geom.cVector;

import java.util.Vector;

final public class QuadTree_2 {
	// reference-counted stub; AddObject always hands back the same shared vector
	private int refCount = 0;
	private Vector stubVector = new Vector();

	public QuadTree_2(cVector min, cVector max)
	{
		refCount = 0;
	}

	public void delete()
	{
		this.stubVector = null;
	}

	public Vector AddObject(Object obj, cVector min, cVector max)
	{
		return this.stubVector;
	}

	public boolean RemoveObject(Object obj)
	{
		return true;
	}

	public int AddRef()
	{
		return ++this.refCount;
	}

	public int Release()
	{
		return --this.refCount;
	}

	protected void finalize() throws Throwable
	{
	}
}
