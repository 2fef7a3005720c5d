/*
 * Lets an editor object switch levels: getMethods names the one callable method, and each
 * loadLevel overload unloads the current level on the shared game before loading the requested
 * level at a waypoint.
 */
package Objects;

import Adapters.BaseEditorObject;

import BaseClasses.GameObject;

import java.util.Hashtable;

public final class GameRef extends BaseEditorObject {

	public GameRef() { }
	
	public GameRef(Hashtable properties) { initObject(properties, "GameRef");    	   	
}
	
	public String[] getMethods()
   {
      return new String[] { "loadLevel" };
   }
   
   public void loadLevel(String level, String waypointName)
   {   
	    GameObject.game.unloadLevel();
	    // Passes null where the three-argument overload passes the caller's current level.
	    GameObject.game.loadLevel(level, null, waypointName);
   }
   
   public void loadLevel(String level, String currentLevel, String waypointName)
   {   	   
   		GameObject.game.unloadLevel();
   		GameObject.game.loadLevel(level, currentLevel, waypointName);
   }
}
