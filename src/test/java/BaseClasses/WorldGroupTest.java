/*
 * Checks that a world group keeps its objects and their state through its byte form, both for
 * objects made in the editor and for the city's common group read from the level file. A group's
 * getBytes output is loaded into a fresh WorldGroup, and its objects are found again by key or,
 * through named, by editor name. load and cityCommon do the loading the way a level's groups are
 * loaded, ending with postLink on each object. Every test opens the editor with Main.beginEdit and
 * closes it with main.end. The city tests also check a timeline's key frames and events, a clone
 * of it, and event links after a delete.
 */
package BaseClasses;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Game.Main;

import Objects.Camera;
import Objects.Decoration;
import Objects.NPC;
import Objects.Region;
import Objects.Timeline;

import Utils.Geom.cVector;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import wildtangent.webdriver.Engine;

/** The authoring tool's side: a group built in the editor, saved to bytes and loaded back. */
class WorldGroupTest
{
	@Test
	void groupSavedToBytesLoadsBackWithItsObjectsAndTheirState()
	{
		Main main = new Main();
		// The editor session is opened before any group or object is made, and it stays open until
		// main.end closes the test.
		main.beginEdit(new Engine(), null);
		Vector classes = new Vector();
		classes.addElement("Objects.Region");
		classes.addElement("Objects.NPC");
		classes.addElement("Objects.Camera");
		// The three class names listed are the ones created below. The group that loads the bytes
		// gets an empty list, so the objects it ends up with come from the bytes alone.
		WorldGroup group = new WorldGroup("g1", "Common", classes);

		Region region = (Region) group.createObject("Objects.Region");
		group.addObject(region);
		// init runs after addObject and before the state is read. The state comes back as a
		// Hashtable, is changed in place, and is handed back through setCurrentState, which is how
		// the name, position and type reach the region.
		region.init();
		Hashtable state = (Hashtable) region.getCurrentState();
		state.put("name", "Oak Street");
		// The position {10, 0, 20} is expected back from getPosition as "(10.0, 0.0, 20.0)".
		state.put("pos", new float[] { 10, 0, 20 });
		state.put("type", Integer.valueOf(6));
		region.setCurrentState(state);

		NPC npc = (NPC) group.createObject("Objects.NPC");
		group.addObject(npc);
		npc.init();
		state = (Hashtable) npc.getCurrentState();
		state.put("NPCType", Integer.valueOf(3));
		state.put("hp", Float.valueOf(250));
		npc.setCurrentState(state);

		// detailLevel is set before the camera is created. The back clip is read after init and
		// used as the expected value, so the check compares against whatever the camera chose
		// rather than a fixed number.
		GameObject.detailLevel = 0;
		Camera camera = (Camera) group.createObject("Objects.Camera");
		group.addObject(camera);
		camera.init();
		float backClip = camera.get_backClip();

		WorldGroup loaded = new WorldGroup("g1", "Common", new Vector());
		// getBytes serializes the group's objects and loadData rebuilds them in the empty group,
		// so exactly the three objects made above must come back.
		loaded.loadData(group.getBytes());

		assertEquals(3, loaded.group_objects.size());
		Region r = (Region) loaded.getObject(region.getKey());
		assertEquals("Oak Street", r.getName());
		assertEquals(6, r.getType());
		assertEquals("(10.0, 0.0, 20.0)", r.getPosition().toString());
		NPC n = (NPC) loaded.getObject(npc.getKey());
		assertEquals(3, n.npcType.getType());
		// hp was stored as the Float 250 and must come back as an equal Float, not as some other
		// number type.
		assertEquals(Float.valueOf(250), ((Hashtable) n.getCurrentState()).get("hp"));
		assertEquals(backClip, ((Camera) loaded.getObject(camera.getKey())).get_backClip());
		main.end();
	}

	/** A group loaded from bytes and linked, as the game links a level's groups. */
	static WorldGroup load(String guid, String name, byte[] bytes)
	{
		// The group is registered under its guid before loadData. postLink runs on each object
		// only after all of them are loaded, so the objects can link to one another within the
		// group.
		WorldGroup group = new WorldGroup(guid, name, new Vector());
		GameObject.game.world_groups.put(guid, group);
		group.loadData(bytes);
		for(Enumeration e = group.group_objects.elements(); e.hasMoreElements();)
			((IEditorObject) e.nextElement()).postLink();
		return group;
	}

	/** The city's common group, the level file's first, loaded in main's editor. */
	static WorldGroup cityCommon(Main main) throws Exception
	{
		main.beginEdit(new Engine(), null);
		// The level file is a stream of serialized values. One object and one int are skipped,
		// then the first group's name, guid and bytes follow, in that order.
		ObjectInputStream in = new ObjectInputStream(new FileInputStream("media/levels/NYC.mibdat"));
		in.readObject();
		in.readInt();
		String name = (String) in.readObject();
		WorldGroup group = load((String) in.readObject(), name, (byte[]) in.readObject());
		in.close();
		return group;
	}

	static IEditorObject named(WorldGroup group, String name)
	{
		for(Enumeration e = group.group_objects.elements(); e.hasMoreElements();)
		{
			IEditorObject o = (IEditorObject) e.nextElement();
			// Calling equals on name rather than on getName keeps an object with a null name from
			// throwing. The first match wins, and null means no object has that name.
			if(name.equals(o.getName()))
				return o;
		}
		return null;
	}

	@Test
	void cityGroupWithItsFlagTimelineSavesAgainAndLoadsBackWithItsKeyFrames() throws Exception
	{
		Main main = new Main();
		WorldGroup city = cityCommon(main);
		// The second load reuses the city's guid, so Hashtable.put replaces the city in
		// world_groups with the group rebuilt from its bytes.
		WorldGroup again = load(city.getGuid(), city.getName(), city.getBytes());

		Timeline timeline = (Timeline) named(again, "FlagTimeline");
		assertEquals("(100.0, 200.0, -300.0)", timeline.getKeyFrameValue(named(again, "Flag"), "position", 1));
		assertArrayEquals(new String[] { "onCreate", "raised" }, timeline.getEvents());
		main.end();
	}

	@Test
	void cityFlagTimelineClonesWithItsEventTrackOnTheClone() throws Exception
	{
		Main main = new Main();
		Timeline timeline = (Timeline) named(cityCommon(main), "FlagTimeline");
		Timeline copy = (Timeline) timeline.clone();

		assertArrayEquals(new String[] { "onCreate", "raised" }, copy.getEvents());
		main.end();
	}

	@Test
	void aStreetRestoredAfterALinkedObjectWasDeletedKeepsItsOtherLink() throws Exception
	{
		Main main = new Main();
		WorldGroup city = cityCommon(main);
		Region street = (Region) named(city, "Oak Street");
		IEditorObject timeline = named(city, "FlagTimeline");
		// The event state is taken while both targets exist, then the timeline is deleted and the
		// saved state is set back. The restored onEnter must keep only the link whose target is
		// still in the group.
		street.addEvent("onEnter");
		street.addEventTarget("onEnter", (ILinkable) timeline, "start");
		street.addEventTarget("onEnter", (ILinkable) named(city, "StreetScript"), "execOnObject");
		Object events = street.getEventState();
		city.deleteObject(timeline.getKey());
		street.setEventState(events);

		String[] links = street.getEventLinkStrings();
		assertEquals(1, links.length);
		assertTrue(links[0].contains("StreetScript"));
		main.end();
	}

	@Test
	void aTimelineTrackPlaysItsKeysAndARunToAKeyEndsOnTheKeysValueAlsoPastItsTimeOrInNoTime() throws Exception
	{
		Main main = new Main();
		WorldGroup city = cityCommon(main);
		Timeline timeline = (Timeline) named(city, "FlagTimeline");
		Decoration flag = (Decoration) named(city, "Flag");
		// A reqDetail track gets key frame 1 with value 10. At time 0.5 the flag's reqDetail must
		// be 5, half of 10.
		timeline.addObjectProperty(flag, "reqDetail");
		timeline.setKeyFrameValue(flag, "reqDetail", 1, Integer.valueOf(10));

		timeline.setTime(0.5f);
		assertEquals(5, flag.reqDetail);
		// The key frame added at time 2 takes the track's value at that time, so it reads back as
		// "10".
		timeline.addKeyFrameToObjectProperty(flag, "reqDetail", 2f);
		assertEquals("10", timeline.getKeyFrameValue(flag, "reqDetail", 2));

		timeline.addObjectProperty(flag, "actorScale");
		timeline.setKeyFrameValue(flag, "actorScale", 1, new cVector(3, 3, 3));
		// With the scale starting at (1, 1, 1) and key 1 at (3, 3, 3), half a second into a
		// one-second run gives (2, 2, 2). A further second of frames ends on (3, 3, 3) and does
		// not overshoot.
		timeline.runToKey(1, 1);
		timeline.handleRenderEvent(0.5f);
		assertEquals("(2.0, 2.0, 2.0)", flag.actorScale.toString());
		timeline.handleRenderEvent(1);
		assertEquals("(3.0, 3.0, 3.0)", flag.actorScale.toString());

		flag.actorScale.set(1, 1, 1);
		flag.reqDetail = 0;
		// With Interpolation "1" set on both tracks and runToKey given no time, a single
		// half-second frame lands straight on the key values: (3, 3, 3) and 10.
		timeline.setKeyFrameProperty(flag, "actorScale", 1, "Interpolation", "1");
		timeline.setKeyFrameProperty(flag, "reqDetail", 1, "Interpolation", "1");
		timeline.runToKey(1, 0);
		timeline.handleRenderEvent(0.5f);
		assertEquals("(3.0, 3.0, 3.0)", flag.actorScale.toString());
		assertEquals(10, flag.reqDetail);
		main.end();
	}
}
