package BaseClasses;

import static org.junit.jupiter.api.Assertions.assertEquals;

import Game.Main;

import Objects.NPC;
import Objects.Region;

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
		main.beginEdit(new Engine(), null);
		Vector classes = new Vector();
		classes.addElement("Objects.Region");
		classes.addElement("Objects.NPC");
		WorldGroup group = new WorldGroup("g1", "Common", classes);

		Region region = (Region) group.createObject("Objects.Region");
		group.addObject(region);
		region.init();
		Hashtable state = (Hashtable) region.getCurrentState();
		state.put("name", "Oak Street");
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

		WorldGroup loaded = new WorldGroup("g1", "Common", new Vector());
		loaded.loadData(group.getBytes());

		assertEquals(2, loaded.group_objects.size());
		Region r = (Region) loaded.getObject(region.getKey());
		assertEquals("Oak Street", r.getName());
		assertEquals(6, r.getType());
		assertEquals("(10.0, 0.0, 20.0)", r.getPosition().toString());
		NPC n = (NPC) loaded.getObject(npc.getKey());
		assertEquals(3, n.npcType.getType());
		assertEquals(Float.valueOf(250), ((Hashtable) n.getCurrentState()).get("hp"));
		main.end();
	}
}
