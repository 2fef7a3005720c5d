package Objects;

import BaseClasses.GameObject;
import BaseClasses.IKeyEvent;
import BaseClasses.IMouseEvent;

import java.util.Vector;

/**
 * Binds named keys to actions and calls the bound object back with 1 when the key goes down and 0
 * when it comes up. It takes part in the game's key and mouse dispatch from construction, and keeps
 * the last mouse position in window pixels. Joystick controls have no key code and never fire.
 */
public final class Input implements IKeyEvent, IMouseEvent
{
	/** Told of each change of a bound control; id is the one bind returned. */
	public interface callback
	{
		public void notifyOfChange(int id, String control, float value);
	}

	public int mouse_x, mouse_y;

	private int key_index = -1;
	private int mouse_index = -1;
	private int last_id = 0;
	private Vector bindings = new Vector();

	/** Windows virtual-key codes of the names that are not a single letter or digit. */
	private static final String [] KEY_NAMES = { "KEY_INS", "KEY_LEFT_ARROW", "KEY_UP_ARROW",
		"KEY_RIGHT_ARROW", "KEY_DOWN_ARROW", "KEYPAD_0", "KEYPAD_5_NUMLOCKOFF" };
	private static final int [] KEY_CODES = { 45, 37, 38, 39, 40, 96, 12 };

	private final class Binding
	{
		int id, code;
		String control, action;
		callback target;
		boolean down;
	}

	public Input()
	{
		GameObject.addToKeyEventList( this );
		GameObject.addToMouseEventList( this );
	}

	/** Binds the key to the action, replacing the action's earlier binding; returns its id. */
	public int bind( String keyName, String action, callback target )
	{
		unbind( action );

		Binding b = new Binding();
		b.id = ++last_id;
		b.code = keyCode( keyName );
		b.control = keyName;
		b.action = action;
		b.target = target;
		bindings.addElement( b );
		return b.id;
	}

	public void unbind( String action )
	{
		for ( int i = bindings.size(); --i >= 0; )
			if ( ((Binding)bindings.elementAt( i )).action.equals( action ) )
				bindings.removeElementAt( i );
	}

	/** Keys and the mouse arrive through the dispatch, so there is nothing to poll each frame. */
	public void update( float elapsed )
	{
	}

	public void handleKeyEvent( int key, boolean pressed )
	{
		for ( int i = 0; i < bindings.size(); i++ )
		{
			Binding b = (Binding)bindings.elementAt( i );
			if ( b.code != key || b.down == pressed )
				continue;

			b.down = pressed;
			b.target.notifyOfChange( b.id, b.control, pressed ? 1.0f : 0.0f );
		}
	}

	public void handleMouseEvent( int mouseX, int mouseY, int button, int modifiers, int type, int clicks )
	{
		mouse_x = mouseX;
		mouse_y = mouseY;
	}

	private static int keyCode( String name )
	{
		// "KEY_W" and the like are the letter's own code
		if ( name.length() == 5 && name.startsWith( "KEY_" ) )
			return name.charAt( 4 );

		for ( int i = 0; i < KEY_NAMES.length; i++ )
			if ( KEY_NAMES[ i ].equals( name ) )
				return KEY_CODES[ i ];

		return -1;
	}

	public int getKeyEventIndex() { return key_index; }
	public void setKeyEventIndex( int index ) { key_index = index; }
	public int getMouseEventIndex() { return mouse_index; }
	public void setMouseEventIndex( int index ) { mouse_index = index; }
}
