/*
 * Binary tree node for the skew heap in Heap, holding one item plus left and right subtrees that
 * Heap's merge rewires directly through the package-visible fields.
 */
package Utils.DlMgr;

/*****************************************************************************************************

  HeapNode.java

  Basic node class inserted into a heap.
*****************************************************************************************************/

final class HeapNode
{
	//===============
	// constructor
	//===============
	HeapNode()
	{
		left = right = null;
		item = null;
	}

	HeapNode( HeapItem hi )
	{
		right = left = null;
		item = hi;
	}

	HeapNode( HeapNode l, HeapNode r, HeapItem hi )
	{
		left = l;
		right = r;
		item = hi;
	}

	//===============
	// print ourselves to stdout
	//===============
	public void print()
	{
		// Prints in-order (left subtree, own item, right subtree), which follows tree shape rather
		// than pop order; a null item is skipped.
		if( left != null )
			left.print();

		if( item != null )
			item.print();

		if( right != null )
			right.print();
	}

	//===============
	// data
	//===============
	HeapNode				left, right;
	HeapItem				item;
}
