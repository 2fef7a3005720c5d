package Utils.DlMgr;

/*****************************************************************************************************

  Heap.java

  Implementation of a skew heap.

*****************************************************************************************************/

final class Heap
{
	/**
	 * A null root means empty. The item that is not greater than any other sits at the root, so
	 * popMin returns the lowest priority.
	 */
	HeapNode				root;

	//===============
	// Constructor
	//===============
	Heap()
	{
		// empty heap
		root = null;
	}
	public boolean push( HeapItem hi )
	{
		// Pushing is a merge of a one-node heap with the whole heap.
		HeapNode hnRoot = processHeap( new HeapNode( null, null, hi ), root );
		root = hnRoot;

		return true;
	}


	//===============
	// look at the minimum object without removing it
	//===============
	public HeapItem peekMin()
	{
		if (root == null)
		{
			// Both peekMin and popMin throw on an empty heap, so callers test empty() first.
			throw new EmptyHeapException();
		}

		return root.item;
	}


	//===============
	// pop the minimum item on the heap
	//===============
	public HeapItem popMin()
	{
		if (root == null)
		{
			throw new EmptyHeapException();
		}

		HeapNode hnRoot = root;

		// delete minimum element
		root = processHeap( root.left, root.right );

		return hnRoot.item;
	}

	//===============
	// merge two subheaps into a master heap
	//===============
	private HeapNode processHeap( HeapNode hnHead, HeapNode hnNext )
	{
		// This heap keeps the smallest item at the root

		// if we have no head to add, we're done!
		if (hnHead == null)
		{
			// This is a skew-heap merge. It walks down the right paths, keeps the smaller node on
			// top and swaps children at every step. That swap keeps the amortised cost logarithmic
			// without storing any balance data.
			return hnNext;
		}
	
		// if we have nobody to attach ourselves to, we're hnHead of this subtree
		if (hnNext == null)
		{
			return hnHead;
		}

		// the smaller of the two items becomes the new top
		if (hnHead.item.isGreaterThan( hnNext.item ) == true)
		{
			// swap hnHead and hnNext
			HeapNode hnTemp = hnHead;
			hnHead = hnNext;
			hnNext = hnTemp;
		}
	
		// from here on in hnHead is the root node of this subheap tree

		// initialize
		HeapNode hnTemp = null;
		HeapNode hnTail = hnHead;
		HeapNode hnCur = hnHead.right;

		// The old left child moves right, and the merged chain is built down the left side.
		hnHead.right = hnHead.left;

		// try merge with right child
		while (hnCur != null)
		{
			// merge
			if (hnCur.item.isGreaterThan( hnNext.item ) == true)
			{
				hnTemp = hnCur;
				hnCur = hnNext;
				hnNext = hnTemp;
			}

			// The smaller of the two current candidates is linked next. The larger waits in
			// hnNext.
			hnTail.left = hnCur;

			// update
			hnTail = hnCur;
			hnCur = hnTail.right;

			// swap left and right children (skew balance)
			hnTail.right = hnTail.left;
		}

		// try merging with left
		hnTail.left = hnNext;

		// return head
		return hnHead;
	}

	//===============
	// check to see if the heap is empty
	//===============
	public boolean empty()
	{
		if( root == null )
			return true;
		else
			return false;
	}

	//===============
	// print the heap
	//===============
	public void print()
	{
		if( root != null )
			root.print();
		else
			System.out.println("<empty>");
	}
}
