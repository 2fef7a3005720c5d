/*
 * Lets an object receive mouse input and hold an assigned index.
 */
package BaseClasses;

public interface IMouseEvent {
	public abstract void handleMouseEvent(int mouseX, int mouseY, int button, int modifiers, int type, int clicks);
	public int getMouseEventIndex();
	public void setMouseEventIndex(int index);
}
