/*
 * Lets an object run during rendering and hold an assigned index.
 */
package BaseClasses;

public interface IRenderEvent {
	public void handleRenderEvent(float elapsedTime);
	public int getRenderEventIndex();
	public void setRenderEventIndex(int index);
}
