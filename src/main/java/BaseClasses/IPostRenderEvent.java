/*
 * Lets an object run after rendering each frame and hold an index.
 */
package BaseClasses;

public interface IPostRenderEvent{
    public abstract int getPostRenderEventIndex();
    public abstract void setPostRenderEventIndex(int index);
    public abstract void handlePostRenderEvent(float elapsedTime);
}
