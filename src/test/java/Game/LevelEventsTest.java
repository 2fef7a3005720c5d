/*
 * Checks that levLoadEvents reads its serialized stream of alternating key strings and event
 * tables past an entry whose group is not in world_groups, and still attaches the tables that
 * follow to their group.
 */
package Game;

import static org.junit.jupiter.api.Assertions.assertEquals;

import BaseClasses.WorldGroup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class LevelEventsTest
{
	@Test
	void eventsAfterAnUnknownSourceAreStillLinked() throws Exception
	{
		Game_2 game = new Game_2();
		WorldGroup wg = new WorldGroup("g", "Level 1", new Vector());
		game.world_groups.put("g", wg);

		Hashtable lost = new Hashtable(), kept = new Hashtable();
		lost.put("onLost", new Hashtable());
		kept.put("onKept", new Hashtable());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		// The "gone" key names no group in world_groups, so its table has nowhere to go, and the
		// loader must not stop reading at it.
		out.writeObject("gone:1");
		out.writeObject(lost);
		out.writeObject("g:0");
		out.writeObject(kept);
		out.close();

		// Both fields are set by hand, so levLoadEvents runs straight on the stream built above
		// without a level file being loaded.
		game.level_HasEvents = true;
		game.level_InputObjects = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		game.levLoadEvents();

		// The group must end up with the onKept event alone; seeing onLost here would mean the
		// unmatched table was attached to the next group.
		assertEquals(kept.keySet(), ((Hashtable) wg.getEventState()).keySet());
	}
}
