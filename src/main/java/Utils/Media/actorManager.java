package Utils.Media;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

import wildtangent.webdriver.WT;
import wildtangent.webdriver.WTActor;
import wildtangent.webdriver.WTObject;

//this basically is just a key/value pair for actors
public final class actorManager
{
	public int read_mode = 2;

	/**
	 * Key is the normalised path; the value is a pool of actors for that path.
	 */
	Hashtable actorsTable = new Hashtable(200);

	/**
	 * True only when every pool reports done; an empty table counts as done.
	 */
	public boolean isDoneLoading()
	{
		Enumeration i = actorsTable.elements();

		for(;i.hasMoreElements();)
		{
			//if it's not done, return false
			if (!((ActorList)i.nextElement()).isDoneLoading())
				return false;
		}

		//all done
		return true;
	}

	public void deleteActorLists()
	{
		for (Enumeration i = actorsTable.elements(); i.hasMoreElements();)
			((ActorList)i.nextElement()).delete();

		actorsTable.clear();
	}

	public void releaseActor(WT creator, String path, WTActor actor)
	{
		if (path == null || actor == null)
			return;

		// release an actor back into the mix
		path = fixupPath(path);

		// An actor released for a path that was never requested or preloaded is dropped.
		ActorList actorList = (ActorList)actorsTable.get(path);

		if (actorList != null)
		{
			actorList.putActor(actor);
		}
	}

	/**
	 * Normalises to backslashes and lowercase, so "Models/Tree.wt" and "models\tree.wt" share one
	 * pool.
	 */
	public static String fixupPath(String path)
	{
		return path.replace('/', '\\').toLowerCase();
	}

	public WTActor getActor(WT creator, String path)
	{
		if (path == null)
			return null;

		// See if the actor already exists and reuse it if it is available.
		path = fixupPath(path);

		ActorList actorList = (ActorList)actorsTable.get(path);
		if (actorList == null)
		{
			actorList = new ActorList(creator, path);
			actorsTable.put(path, actorList);
		}

		// Get an actor.
		WTActor actor = actorList.getActor(creator);

		// Successful
		return actor;
	}

	//if the path isnt loaded, preload the actor in actorsTable
	public void preloadActor(WT creator, String path)
	{
		// Paths shorter than 6 characters are ignored. Preloading only creates an empty pool; no
		// actor is built until getActor.
		if (path == null || path.length() < 6)
			return;

		//move all map paths to lowercase
		path = fixupPath(path);

		//if not found, preload actors requested
		ActorList actorList = (ActorList)actorsTable.get(path);
		if (actorList == null)
		{
			actorList = new ActorList(creator, path);
			actorsTable.put(path, actorList);
		}
	}

	private class ActorList
	{
		private String path;
		Stack actors;

		/**
		 * Checks only pooled actors; actors currently handed out are not tracked, so an empty pool
		 * counts as done.
		 */
		public boolean isDoneLoading()
		{
			Enumeration i = actors.elements();
			WTActor actor=null;
			for (;i.hasMoreElements();)
			{
				//if not done loading return false
				if (!((WTActor)i.nextElement()).isLoadedWithChildren())
					return false;
			}

			//return true if all done loading
			return true;
		}

		ActorList(WT creator, String path)
		{
			actors = new Stack();
			this.path = path;
		}

		/**
		 * Reuses the most recently released actor, or creates a new one named by its path.
		 */
		public WTActor getActor(WT creator)
		{
			WTActor actor = null;

			if (!actors.isEmpty())
				actor = (WTActor) actors.pop();

			if (actor == null)
			{
				actor = creator.createActor(path, read_mode);
				actor.setName(path);
			}

			return actor;
		}

		public void putActor(WTActor actor)
		{
			if (actor == null)
				return;

			actors.push(actor);
			// Clears user data so the next user of this actor starts without the previous owner's
			// data.
			actor.setUserData("");
		}

		public void delete()
		{
			actors.removeAllElements();
			actors = null;
		}
	}//end: class ActorList
}//end: class actorManager
