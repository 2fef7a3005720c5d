/*
 * Checks that FloatController.buildList sorts keys given out of time order, moving each value with
 * its own time. The unsorted arrays go in through setCurrentState and are read back from
 * getCurrentState.
 */
package Utils.Collections;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import Objects.timeline.FloatController;

import java.util.Hashtable;

import org.junit.jupiter.api.Test;

class LinkedListTest
{
	@Test
	void timelineKeysAreKeptInTimeOrder()
	{
		FloatController track = new FloatController(null, "x", null, false);
		Hashtable state = new Hashtable();
		state.put("type", 0);
		state.put("interpToFirstKey", true);
		// Times 2, 0, 3 and 1 pair with the values 20, 0, 30 and 10; sorting must keep 20 with 2,
		// and so on.
		state.put("times", new float[] { 2f, 0f, 3f, 1f });
		state.put("vals", new float[] { 20f, 0f, 30f, 10f });
		track.setCurrentState(state);

		track.buildList();
		Hashtable sorted = (Hashtable) track.getCurrentState();

		assertArrayEquals(new float[] { 0f, 1f, 2f, 3f }, (float[]) sorted.get("times"));
		assertArrayEquals(new float[] { 0f, 10f, 20f, 30f }, (float[]) sorted.get("vals"));
	}
}
