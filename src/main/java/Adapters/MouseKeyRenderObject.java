/*
 * Abstract game object that takes key, render and mouse events through empty handlers, so
 * subclasses override only those they need. It also stores one int index per event kind, each
 * starting at -1 and changed only through its setter.
 */
package Adapters;

import BaseClasses.GameObject;
import BaseClasses.IKeyEvent;
import BaseClasses.IMouseEvent;
import BaseClasses.IRenderEvent;

public abstract class MouseKeyRenderObject extends GameObject implements IKeyEvent, IRenderEvent, IMouseEvent {
	public int mouse_index  = -1;
	public int key_index    = -1;
	public int render_index = -1;
	public int getRenderEventIndex() {
		return render_index;
	}
	public void setRenderEventIndex(int index) {
		render_index = index;
	}
	
	public int getMouseEventIndex() {
		return mouse_index;
	}
	public void setMouseEventIndex(int index) {
		mouse_index = index;
	}
	
	public int getKeyEventIndex() {
		return key_index;
	}
	public void setKeyEventIndex(int index) {
		key_index = index;
	}
	
	public void handleRenderEvent(float time_since_last_update) {
		
	}

	public void handleMouseEvent(int x, int y, int dx, int dy, int button,
			int modifiers) {
		
		
	}

	public void handleKeyEvent(int key_char, boolean up_or_down) {
		
	}
}
