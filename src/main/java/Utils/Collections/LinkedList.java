/*
 * Doubly linked list with head, tail and size, whose nodes are recycled through one static pool
 * shared by every LinkedList. newNode pops a pooled node before allocating. Only removeFirst,
 * removeLast and clear hand nodes back through releaseNode; the other removals unlink a node
 * without pooling it. Lookups compare by identity, and addAscending and addDescending keep
 * comparator order. The iterator walks between two sentinel nodes that it also takes from the
 * pool.
 */
package Utils.Collections;

final public class LinkedList implements List {
	// pool of released nodes shared by all lists
	private static Node[] nodeCache = new Node[2];
	/**
	 * Number of pooled nodes; nodeCache entries below this index are ready for reuse.
	 */
	private static int nc_count = 0;

	/**
	 * Both init and the constructor point the neighbours back at this node, so callers need not
	 * patch prev.next or next.prev.
	 */
	protected class Node {
		Object obj;
		Node prev;
		Node next;

		void clear() {
			this.obj = null;
			this.prev = null;
			this.next = null;
		}

		/**
		 * Re-initialises a pooled node, with the same linking as the constructor.
		 */
		Node init(final Object value, final Node prev, final Node next) {
			this.obj = value;
			this.prev = prev;
			if (this.prev != null)
				this.prev.next = this;
			this.next = next;
			if (this.next != null)
				this.next.prev = this;

			return this;
		}

		Node(final Object value, final Node prev, final Node next) {
			this.obj = value;
			this.prev = prev;
			if (this.prev != null)
				this.prev.next = this;
			this.next = next;
			if (this.next != null)
				this.next.prev = this;
		}
	}

	/**
	 * An empty list has head and tail null and size 0; head.prev and tail.next are null.
	 */
	Node head;
	Node tail;
	int size = 0;

	public List subList(int c1, int c2)
	{
		// Returns a new empty list whatever bounds are given.
		return (List)new LinkedList();
	}

	public void addFirst(final Object value) {
		// newNode sets the old head's prev to the new node; tail is set only when the list was
		// empty.
		this.head = newNode(value, null, this.head);
		if (this.tail == null) {
			this.tail = this.head;
		}
		size++;
	}

	Node getNode(int index)
	{
		// A negative index passes this check but matches no node in getNodeFromHead, so it also
		// yields null.
		if (index >= this.size()) {
			// out of range yields null
			return null;
		}
		// Walks from the nearer end: with size 6, index 2 (< 3) starts at the head and index 4
		// starts at the tail.
		if (index < this.size() >> 1)
			return getNodeFromHead(index);
		else
			return getNodeFromTail(index);
	}

	public void add(int index, final Object obj)
	{
		// Otherwise the new node goes before the one at index, so it takes that index: [a,b,c]
		// with add(1,x) gives [a,x,b,c]. index must not be negative, because getNode then returns
		// null.
		if (index >= this.size())
			addLast(obj);
		else
			insertNode(getNode(index), newNode(obj));
	}

	public boolean add(final Object obj)
	{
		addLast(obj);
		return true;
	}

	Node getNode(final Object value)
	{
		// Returns the first node whose obj is the same instance as value, or null.
		Node tmp = head;
		while (tmp != null)
			if (tmp.obj == value) return tmp;
			else tmp = tmp.next;
		return null;
	}

	Node appendNode(final Node node, final Node dest)
	{
		// Links dest after node, moving tail when node was last.
		if (node.next == null) this.tail = dest;
		else node.next.prev = dest;
		dest.next = node.next;
		node.next = dest;
		dest.prev = node;

		size++;

		return dest;
	}

	public boolean addAll(Collection collection)
	{
		Collection col = collection;
		Iterator iterator = col.iterator();
		while (iterator.hasNext())
			add(iterator.next());

		return true;
	}

	public Object getLast()
	{
		// An empty list and a stored null both return null.
		if (tail == null)
			return null;

		return tail.obj;
	}

	public int indexOf(final Object value)
	{
		int i = 0;
		for (Node tmp = head; tmp != null; tmp = tmp.next)
			if (value == tmp.obj)
				return i;
			else
				++i;

		return -1;
	}

	public Object getFirst()
	{
		if (head == null)
			return null;

		return head.obj;
	}

	public boolean equals(Object obj)
	{
		if (this != obj)
			return false;

		return true;
	}

	public Iterator iterator()
	{
		return (new LinkedListIterator(this));
	}

	public boolean containsAll(Collection collection)
	{
		// Uses identity matching through contains; an empty collection gives true.
		Iterator iterator = collection.iterator();
		while (iterator.hasNext())
			if (!this.contains(iterator.next()))
				return false;

		return true;
	}

	public void addLast(final Object value)
	{
		// The first node becomes both head and tail; later nodes link themselves to the old tail
		// through newNode.
		if (tail == null) {
			tail = newNode(value, null, null);
			head = tail;
		} else {
			tail.next = newNode(value, tail, null);
			tail = tail.next;
		}

		size++;
	}

	public Object removeFirst()
	{
		Object ref = null;
		Node node = removeFirstNode();

		if (node == null)
			return null;

		// The value is read before releaseNode clears the node, or null would be returned.
		ref = node.obj;
		releaseNode(node);

		return ref;
	}

	public boolean isEmpty()
	{
		if (size < 1)
			return true;

		return false;
	}

	Node getNodeFromHead(int index)
	{
		// Returns null when index is negative or not below size.
		Node tmp = head;
		int i = 0;
		while (tmp != null)
		{
			if (i == index) return tmp;
			else i++;
			tmp = tmp.next;
		}
		return null;
	}

	protected static void releaseNode(Node n) {
		// A full pool doubles, for example from length 2 to 4, before the node is stored.
		if (nc_count == nodeCache.length) {
			Node[] new_nodes = new Node[nodeCache.length*2];
			System.arraycopy(nodeCache, 0, new_nodes, 0, nc_count);
			nodeCache = new_nodes;
		}
		// Clearing drops the value and links so pooled nodes keep nothing alive.
		n.clear();
		nodeCache[nc_count++] = n;
	}

	Node insertNode(final Node node, final Node dest)
	{
		// Links dest before node, moving head when node was first.
		if (node.prev == null) this.head = dest;
		else node.prev.next = dest;
		dest.prev = node.prev;
		node.prev = dest;
		dest.next = node;

		size++;
		return dest;
	}

	public Object remove(int index)
	{
		// index must be in 0..size-1, since removeNode(null) returns null. The unlinked node is
		// not pooled.
		return removeNode(getNode(index)).obj;
	}

	public boolean remove(final Object value)
	{
		// false when no node holds this exact instance.
		if (removeNode(getNode(value)) == null)
			return false;
		return true;
	}

	public boolean removeAll(Collection collection)
	{
		Collection col = collection;
		Iterator iterator = col.iterator();
		// Each element removes at most one node, the first match; the method always returns true.
		while (iterator.hasNext())
			this.remove(iterator.next());

		return true;
	}

	public static void clearSharedNodes()
	{
		// Drops every pooled node and starts a fresh pool of 32 slots.
		nodeCache = new Node[32];
		nc_count = 0;
	}

	public Object[] toArray()
	{
		Object[] ref = null;
		
		// An empty list gives null, not a zero-length array.
		if (size < 1)
			return null;

		ref = new Object[size];

		int i = 0;
		Node tmp = head;
		while (tmp != null)
		{
			ref[i++] = tmp.obj; tmp = tmp.next;
		}
		
		return ref;
	}

	public Object[] toArray(Object[] ref)
	{
		// Fills ref only when its length equals size exactly; otherwise ref is returned untouched.
		if (ref == null || size != ref.length)
			return ref;

		int i = 0;
		Node tmp = head;
		while (tmp != null)
		{
			ref[i++] = tmp.obj;
			tmp = tmp.next;
		}
		
		return ref;
	}

	public Object get(int index)
	{
		// get and set need 0 <= index < size; otherwise getNode returns null.
		return getNode(index).obj;
	}

	public Object set(int index, Object ref)
	{
		getNode(index).obj = ref;
		return ref;
	}

	public void addAscending(Object value, Comparator c)
	{
		// Smaller than the head goes first and larger than the tail goes last, which skips the
		// walk.
		if (head == null)
		{
			addLast(value);
			return;
		}
		else if (c.compare(value, head.obj) < 0)
		{
			addFirst(value);
			return;
		}
		else if (c.compare(value, tail.obj) > 0)
		{
			addLast(value);
			return;
		}

		// Stops at the first node not less than value and inserts before it. Example: [1,3,5] with
		// 4 steps past 1 and 3, stops at 5 and gives [1,3,4,5]. A value equal to the tail lands
		// just before the tail.
		Node tmp = head;
		while (tmp.next != null && c.compare(value, tmp.obj) > 0)
			tmp = tmp.next;

		insertNode(tmp, newNode(value));
	}

	public LinkedList() {
	}

	public Node removeLastNode() {
		// The node is unlinked but not pooled; the caller decides whether to release it.
		if (tail == null)
			return null;
		Node node = tail;
		tail = tail.prev;
		if (tail == null)
			head = null;
		else tail.next = null;
		size--;
		return node;
	}

	Node removeNode(final Node node) {
		if (node == null)
			return null;
		// End nodes go through removeFirstNode and removeLastNode so head and tail stay correct.
		if (node.prev == null)
			return removeFirstNode();
		if (node.next == null)
			return removeLastNode();
		node.prev.next = node.next;
		node.next.prev = node.prev;
		size--;
		return node;
	}

	public LinkedList(Collection col)
	{
		Collection c = col;
		Iterator iterator = c.iterator();
		Object value;
		while (iterator.hasNext())
		{
			value = iterator.next();
			addLast(value);
		}
	}

	public void addDescending(Object value, Comparator c)
	{
		// Mirror of addAscending: values larger than the head go first and values smaller than the
		// tail go last.
		if (head == null)
		{
			addLast(value);
			return;
		}
		else if (c.compare(value, head.obj) > 0)
		{
			addFirst(value);
			return;
		}
		else if (c.compare(value, tail.obj) < 0)
		{
			addLast(value);
			return;
		}

		// Stops at the first node not greater than value and inserts before it, so equal values go
		// ahead of existing ones.
		Node tmp = head;
		while (tmp.next != null && c.compare(value, tmp.obj) < 0)
			tmp = tmp.next;

		insertNode(tmp, newNode(value));
	}

	public boolean contains(Object value)
	{
		if (indexOf(value) > -1)
			return true;

		return false;
	}	

	public int size()
	{
		return size;
	}

	public Object removeLast() {
		Object ref = null;
		Node node = removeLastNode();

		if (node == null)
			return null;

		ref = node.obj;
		releaseNode(node);

		return ref;
	}

	protected Node newNode(final Object obj, final Node prev, final Node next) {
		// Pops from the top of the pool; a new node is allocated only when the pool is empty.
		if (nc_count == 0)
			return new Node(obj, prev, next);

		return nodeCache[--nc_count].init(obj, prev, next);
	}

	protected Node newNode(final Object obj)
	{
		if (nc_count == 0)
			return new Node(obj, null, null);

		return nodeCache[--nc_count].init(obj, null, null);
	}

	public Node removeFirstNode() {
		// The removed node is not pooled and keeps its next link.
		if (head == null)
			return null;
		Node out = head;
		head = head.next;
		if (head == null)
			tail = null;
		else
			head.prev = null;

		size--;
		return out;
	}

	public void clear()
	{
		Node tmp = null;
		// next is saved before releaseNode clears the node; without that, the walk would stop
		// after the first node.
		while (head != null) {
			tmp = head.next;
			releaseNode(head);
			head = tmp;
		}
		head = null;
		tail = null;
		size = 0;
	}

	public int lastIndexOf(Object value)
	{
		// Walks back from the tail with i counting down from size-1, so the result is the highest
		// matching index.
		int i = size-1;
		for (Node tmp = tail; tmp != null; tmp = tmp.prev)
			if (value == tmp.obj)
				return i;
			else
				i--;

		return -1;
	}

	Node getNodeFromTail(int index)
	{
		// Counts down from size-1; an index that is never reached gives null.
		Node tmp = tail;
		int i = size - 1;
		while (tmp != null)
		{
			if (i == index) return tmp;
			else i--;
			tmp = tmp.prev;
		}

		return null;
	}

	public ListIterator listIterator()
	{
		return (new LinkedListIterator(this));
	}

	public ListIterator listIterator(int index)
	{
		return (new LinkedListIterator(this, index));
	}

	public static void resetStatics()
	{
		// Same as clearSharedNodes, but the new pool has 2 slots.
		nodeCache = new Node[2];
		nc_count = 0;
	}
	
	// walks the list between two sentinel nodes placed before the head and after the tail
	protected class LinkedListIterator implements ListIterator
	{
		LinkedList l;
		/**
		 * Index of node: -1 on the start sentinel and size on the end sentinel after setTail.
		 */
		int i;
		Node node;
		Node start;
		Node end;

		public void set(final Object value)
		{
			node.obj = value;
		}

		LinkedListIterator(LinkedList list)
		{
			this.l = list;
			// Only start.next and end.prev are set, so head.prev and tail.next stay null. Stepping
			// back from the first element never reaches start, and next() never reaches end.
			start = newNode(null);
			start.next = l.head;
			end = newNode(null);
			end.prev = l.tail;
			this.node = start;
			i = -1;
		}

		public void add(final Object obj)
		{
			// Inserts before the current node, or at the front while on the start sentinel; i and
			// node are unchanged.
			if (l.head == null)
				l.add(obj);
			else if (i < 0)
				l.insertNode(l.head, newNode(obj));
			else if (i >= l.size())
				l.add(obj);
			else
				l.insertNode(node, newNode(obj));
			// head or tail may have changed, so the sentinels are re-pointed.
			start.next = l.head;
			end.prev = l.tail;
		}

		LinkedListIterator(LinkedList list, int index)
		{
			this.l = list;
			// node is null when index is out of range, and hasNext then returns false.
			this.node = l.getNode(index);
			start = newNode(null);
			start.next = l.head;
			end = newNode(null);
			end.prev = l.tail;
			this.i = index;
		}

		public void insert(final Object obj)
		{
			if (l.head == null)
				l.add(obj);
			else if (i < 0)
				l.insertNode(l.head, newNode(obj));
			else if (i >= l.size())
				l.add(obj);
			else
				l.insertNode(node, newNode(obj));
			start.next = l.head;
			end.prev = l.tail;
		}

		public int nextIndex()
		{
			// On the last element this returns size.
			if (node.next == null)
				return l.size();
			return i + 1;
		}

		public int previousIndex()
		{
			if (node.prev == null)
				return -1;
			return i - 1;
		}

		public boolean hasNext()
		{
			if (node == null || node.next == null)
				return false;
			return true;
		}
		
		public Object next()
		{
			// Callers must check hasNext first; past the end, node is null and this throws.
			i++;
			node = node.next;
			return node.obj;
		}

		public boolean hasPrevious()
		{
			if (node == null || node.prev == null)
				return false;
			return true;
		}

		public Object previous()
		{
			i--;
			node = node.prev;
			return node.obj;
		}

		public void setHead()
		{
			// setHead and setTail also re-sync the sentinels with the list's current head and
			// tail.
			i = -1;
			node = start;
			start.next = l.head;
			end.prev = l.tail;
		}

		public void setTail()
		{
			i = l.size();
			node = end;
			start.next = l.head;
			end.prev = l.tail;
		}

		public void append(final Object obj)
		{
			if (l.head == null)
				l.add(obj);
			else if (i < 0)
				l.insertNode(l.head, newNode(obj));
			else if (i >= l.size())
				l.add(obj);
			else
				l.appendNode(node, newNode(obj));
			start.next = l.head;
			end.prev = l.tail;
		}

		public void remove()
		{
			try {
				// The sentinels are not list nodes, so removing while on one does nothing.
				if (this.node == start || this.node == end)
					return;
				if (this.node.prev == null) {
					l.removeFirst();
					setHead();
				} else if (this.node.next == null) {
					l.removeLast();
					setTail();
				} else {
					// In the middle, the cursor moves to the following node before the old one is
					// unlinked; at either end, it resets to that end's sentinel.
					this.node = this.node.next;
					l.removeNode(this.node.prev);
				}
			} catch (Exception e) {
				// Exceptions are printed and swallowed, so the caller is not told the removal
				// failed.
				System.out.println("Caught exception removing ("+i+"/"+l.size()+"): "+e);
			}
		}
	}
}
