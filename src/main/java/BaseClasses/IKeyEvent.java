/*
 * Lets an object receive key presses and hold an assigned index.
 */
package BaseClasses;

public interface IKeyEvent{
    public abstract void handleKeyEvent(int key, boolean shifted);
	public int getKeyEventIndex();
	public void setKeyEventIndex(int index);
}
