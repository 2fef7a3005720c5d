package Utils.DlMgr;

/*
	EmptyHeapException.java

	Simple exception to signal when you're trying to pull an item
	off of a heap that has nothing in it.
*/

public final class EmptyHeapException extends RuntimeException
{

}
